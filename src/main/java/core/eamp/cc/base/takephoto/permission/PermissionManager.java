/*
 * Handles runtime permissions for image picking. checkPermission decides what a TakePhoto method
 * needs and requests only what is missing. The answer, read by onRequestPermissionsResult, is
 * turned into GRANTED or DENIED. handlePermissionsResult then replays the held InvokeParam or
 * reports the denial to the listener, so the calls must happen in that order.
 */
package core.eamp.cc.base.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import core.eamp.cc.base.takephoto.app.TakePhoto;
import core.eamp.cc.base.takephoto.model.InvokeParam;
import core.eamp.cc.base.takephoto.model.TContextWrap;
import core.eamp.cc.base.takephoto.model.TExceptionType;

/**
 * 取图前的权限：相册要存储权限，拍照还要相机权限
 */
public class PermissionManager {

    /**
     * Shared request code; onRequestPermissionsResult ignores answers that carry a different code.
     */
    public static final int REQUEST_CODE_PERMISSION = 2000 + 'T';

    public enum TPermissionType {
        GRANTED, DENIED, WAIT, NOT_NEED
    }

    /**
     * 缺少权限时向用户申请并返回 WAIT，申请结果到 onRequestPermissionsResult
     */
    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        List<String> needed = new ArrayList<>();
        // Capture needs the camera and storage, a gallery pick only storage, and any other method
        // needs nothing.
        if (method.getName().equals("onPickFromCapture")) {
            needed.add(Manifest.permission.CAMERA);
        } else if (!method.getName().equals("onPickFromGallery")) {
            return TPermissionType.NOT_NEED;
        }
        needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = contextWrap.getActivity();
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            // Only permissions not yet granted are requested.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return TPermissionType.GRANTED;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE_PERMISSION);
        // The caller must hold its call until the result arrives.
        return TPermissionType.WAIT;
    }

    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_PERMISSION) {
            return TPermissionType.NOT_NEED;
        }
        // One refused permission makes the whole answer DENIED.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return TPermissionType.DENIED;
            }
        }
        // An empty result array, as when the request is interrupted, also counts as denied.
        return grantResults.length > 0 ? TPermissionType.GRANTED : TPermissionType.DENIED;
    }

    /**
     * 授权后重放被拦下的调用；被拒时告诉监听者
     */
    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam,
                                               TakePhoto.TakeResultListener listener) {
        // Without a held call there is nothing to replay or report.
        if (invokeParam == null) {
            return;
        }
        if (type == TPermissionType.GRANTED) {
            try {
                // Replays the held call by reflection; any exception is reported as a failure with
                // its text.
                invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
            } catch (Exception e) {
                listener.takeFail(null, e.toString());
            }
        } else if (type == TPermissionType.DENIED) {
            // WAIT and NOT_NEED fall through with no action.
            listener.takeFail(null, TExceptionType.TYPE_NO_PERMISSION.getStringValue());
        }
    }
}
