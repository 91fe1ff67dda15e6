/*
 * Checks with the server whether a logged-in device has been forced out and, if it has, walks the
 * user through logout. loginDeviceCheck posts device details to the server. A failure response
 * carrying the forced-logout error code passes its message to showHitDialog on the UI thread. The
 * dialog's only button clears cookies, the push registration and stored identity, then returns to
 * the login screen. Both steps use the Activity in the activity field, so it must be set through
 * the constructor or initContext before loginDeviceCheck runs.
 */
package eamp.cc.com.eamp.ui.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import c2.C2AuthUtils;
import c2.ReqCallBack;

import core.eamp.cc.base.application.BaseApplication;
import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;
import core.eamp.cc.push.EampServiceSDK;

import eamp.cc.com.eamp.ui.activity.login.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class DeviceCheckHelper {

    /**
     * Used for the UI-thread hop, the dialog and navigation. It is null when the no-argument
     * constructor was used and initContext was never called.
     */
    private Activity activity;
    /**
     * Only the latest dialog is kept. showHitDialog dismisses the previous one before replacing
     * it, so repeated forced-logout responses do not stack dialogs.
     */
    private AlertDialog alertDialog;

    public DeviceCheckHelper(Activity _activity) {
        this.activity = _activity;
    }

    public DeviceCheckHelper() {

    }

    public void initContext(Activity _activity) {
        this.activity = _activity;
    }


    public void disMissDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Does nothing unless DE reports a logged-in user. The request always sends isLogin as the
     * string "false", along with the terminal id, the app version and the platform's brand, model
     * and release.
     */
    public void loginDeviceCheck() {
        if (DE.isLogin()) {
            Map<String, Object> params = new HashMap<>();
            params.put("terminalId", BaseApplication.getInstance().getUUID());
            params.put("terminalType", "android");
            params.put("appversion", BaseApplication.getInstance().getAppVersion());
            params.put("brand", android.os.Build.BRAND);
            params.put("model", android.os.Build.MODEL);
            params.put("osRelease", Build.VERSION.RELEASE);
            params.put("isLogin", "false");
            ServerEngine.serverCallRest("POST", "/app/v1/logins/awakenapp", null, params, new ServerCallback() {
                @Override
                public boolean serverCallback(String cmd, Map<String, Object> response, boolean isServerOK, int server_code, String jsonResponse, Map<String, Object> requestParams) {
                    // Only a failed call is inspected. The response must be non-null, errorData
                    // must be a Map and its errorCode must equal "logout_force"; any other failure
                    // is ignored.
                    if (!isServerOK) {
                        if (response != null) {
                            if (response.get("errorData") != null && response.get("errorData") instanceof  Map) {
                                Map<String, Object> errorDatas = (Map<String, Object>) response.get("errorData");
                                String errorMessage = "";
                                if ("logout_force".equals(errorDatas.get("errorCode"))) {
                                    errorMessage = StrUtils.o2s(errorDatas.get("errorMessage"));
                                    final String finalErrorMessage = errorMessage;
                                    // The dialog is posted through runOnUiThread rather than shown
                                    // directly from the server callback. When no activity is set,
                                    // the forced logout is dropped silently.
                                    if (activity != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showHitDialog(finalErrorMessage);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    public void showHitDialog(String tips) {
        try {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }

            // The dialog is not cancelable, so back or an outside tap cannot close it. The
            // positive button is the only way out, and it always logs out.
            alertDialog = new AlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage(tips)
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The sync manager is created before CookieManager is used, which
                            // older platform versions require. removeAllCookie then drops every
                            // WebView cookie, including session cookies.
                            CookieSyncManager.createInstance(activity);
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.removeAllCookie();

                            // Uses the first stored push token and falls back to the second only
                            // when the first is blank. If both are blank, the DELETE still goes
                            // out with that blank token.
                            String pushToken = DE.getGlobalVar("HMS_PUSH_TOKONE");
                            if (StrUtils.isBlank(pushToken)) {
                                pushToken = DE.getGlobalVar("XIAOMI_PUSH_TOKONE");
                            }
                            Map<String, Object> params = new HashMap<>();
                            params.put("userId", DE.getUserId());
                            params.put("deviceToken", pushToken);
                            // The server result is neither awaited nor checked, so logout proceeds
                            // even if unregistering the device fails.
                            ServerEngine.serverCallRest("DELETE", "/im/v1/device", params, null, new ServerCallback() {
                                @Override
                                public boolean serverCallback(String cmd, Map<String, Object> response, boolean isServerOK, int server_code, String jsonResponse, Map<String, Object> requestParams) {
                                    return false;
                                }
                            });

                            // Push stops and local identity is cleared before c2LogOut. Both of its
                            // callbacks are empty, so navigation does not wait for it.
                            EampServiceSDK.stopAllService(activity);
                            DE.setUserId("");
                            DE.setGlobalVar("customerId", "");
                            DE.setGlobalVar("C2_ACCESS_TOKEN", "");
                            C2AuthUtils.getInstance(activity).c2LogOut(new ReqCallBack() {
                                @Override
                                public void onReqSuccess(Map data) {

                                }

                                @Override
                                public void onReqFailed(String errorMsg) {

                                }
                            });
                            // CLEAR_TOP removes any activities above an existing login screen in
                            // the task. finish closes the current screen so that back does not
                            // return to it.
                            Intent intent = new Intent();
                            intent.setClass(activity, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    })
                    .create();
            alertDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
