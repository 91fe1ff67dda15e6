/*
 * Records one intercepted call, the target object, the reflected method and its arguments, so
 * PermissionManager can invoke it again once permission is granted.
 */
package core.eamp.cc.base.takephoto.model;

import java.lang.reflect.Method;

/**
 * 一次被权限检查拦下的 TakePhoto 调用，授权后可重放
 */
public class InvokeParam {
    private final Object proxy;
    private final Method method;
    private final Object[] args;

    public InvokeParam(Object proxy, Method method, Object[] args) {
        this.proxy = proxy;
        this.method = method;
        this.args = args;
    }

    public Object getProxy() {
        return proxy;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }
}
