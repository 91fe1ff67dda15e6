/*
 * Runs one fingerprint check through the support-library fingerprint manager, showing a dialog
 * while it waits. Missing hardware or no enrolled fingerprints are reported at once with
 * CODE_UNAVAILABLE. Otherwise results arrive through the authentication callbacks, and the
 * dialog's cancel button and the scan share one CancellationSignal.
 */
package creator.eamp.cc.finger.lock;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.support.v7.app.AlertDialog;

/**
 * 指纹认证：用系统指纹服务验证，结果交给 FingerCallBack
 */
public class FingerPrintUtil {

    /**
     * Result codes passed to FingerCallBack.printCallBack, with 0 meaning success.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NOT_MATCH = 1;
    public static final int CODE_ERROR = 2;
    public static final int CODE_UNAVAILABLE = 3;

    public static void startFingerPrint(Activity activity, final FingerCallBack callBack) {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(activity);
        // Both availability checks report synchronously, before any dialog is shown.
        if (!manager.isHardwareDetected()) {
            callBack.printCallBack(CODE_UNAVAILABLE, "设备不支持指纹识别");
            return;
        }
        if (!manager.hasEnrolledFingerprints()) {
            callBack.printCallBack(CODE_UNAVAILABLE, "请先在系统设置中录入指纹");
            return;
        }
        final CancellationSignal cancel = new CancellationSignal();
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("指纹验证").setMessage("请按压指纹")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling stops the scan; the system then reports a cancel error, which
                        // arrives in onAuthenticationError as CODE_ERROR.
                        cancel.cancel();
                    }
                }).show();
        // No crypto object, flags 0 and a null handler: this is a plain presence check, with
        // callbacks on the main thread.
        manager.authenticate(null, 0, cancel, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                dialog.dismiss();
                callBack.printCallBack(CODE_SUCCESS, "验证成功");
            }

            @Override
            public void onAuthenticationFailed() {
                // A failed attempt does not end the scan or close the dialog, so this may fire
                // several times before success or error.
                callBack.printCallBack(CODE_NOT_MATCH, "指纹不匹配");
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                dialog.dismiss();
                callBack.printCallBack(CODE_ERROR, String.valueOf(errString));
            }
        }, null);
    }
}
