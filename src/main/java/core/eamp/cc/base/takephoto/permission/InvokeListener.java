/*
 * Hook that each TakePhoto call passes through so permission can be checked before the call runs.
 */
package core.eamp.cc.base.takephoto.permission;

import core.eamp.cc.base.takephoto.model.InvokeParam;

/**
 * TakePhoto 的每次调用先经它检查权限
 */
public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
