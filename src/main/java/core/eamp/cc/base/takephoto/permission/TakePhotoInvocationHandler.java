/*
 * Wraps an object in a dynamic proxy over the interfaces its class declares, and asks an
 * InvokeListener before each call whether to go ahead. of builds the handler, bind stores the
 * target and returns the proxy, and invoke forwards each allowed call to that target.
 */
package core.eamp.cc.base.takephoto.permission;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import core.eamp.cc.base.takephoto.model.InvokeParam;

/**
 * 给 TakePhoto 套一层代理：每次调用先问 InvokeListener，权限未到（WAIT）或被拒时不执行
 */
public class TakePhotoInvocationHandler implements InvocationHandler {

    private final InvokeListener listener;
    /**
     * Target of forwarded calls, set by bind.
     */
    private Object delegate;

    private TakePhotoInvocationHandler(InvokeListener listener) {
        this.listener = listener;
    }

    public static TakePhotoInvocationHandler of(InvokeListener listener) {
        return new TakePhotoInvocationHandler(listener);
    }

    public Object bind(Object delegate) {
        this.delegate = delegate;
        // getInterfaces lists only interfaces declared by the delegate's own class, not ones
        // inherited from superclasses, so the proxy can be cast to those alone.
        return Proxy.newProxyInstance(delegate.getClass().getClassLoader(), delegate.getClass().getInterfaces(), this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        PermissionManager.TPermissionType type = listener.invoke(new InvokeParam(proxy, method, args));
        // WAIT or DENIED drops the call and returns null; any other answer, including null,
        // forwards it.
        if (type == PermissionManager.TPermissionType.WAIT || type == PermissionManager.TPermissionType.DENIED) {
            return null;
        }
        try {
            return method.invoke(delegate, args);
        } catch (InvocationTargetException e) {
            // Rethrows the target's own exception instead of the reflection wrapper, so callers
            // see what a direct call would raise.
            throw e.getCause();
        }
    }
}
