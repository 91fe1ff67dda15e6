/*
 * Sends a scanned QR link to the server and reports the resolved link back on the UI thread.
 * analyzeQrCode stores the caller's callback in a field and then starts the request. The response
 * handler reads that field when the reply arrives, so if a second call replaces the callback
 * first, the newest caller receives the earlier reply.
 */
package eamp.cc.com.eamp.ui.utils;

import android.app.Activity;

import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;

import java.util.HashMap;
import java.util.Map;

public class QrAnalyzeUtil {

    private Activity mContext;
    private AnalyzeResultCallBack mAnalyzeResultCallBack;
    /**
     * The shared instance is created on the first getInstance call. Later calls return it and
     * ignore their Activity argument, so UI-thread posts go to the first Activity passed in.
     */
    private static QrAnalyzeUtil mQrAnalyzeUtil;

    public QrAnalyzeUtil(Activity mContext) {
        this.mContext = mContext;
    }

    public static QrAnalyzeUtil getInstance(Activity _mContext) {
        if (mQrAnalyzeUtil == null) {
            mQrAnalyzeUtil = new QrAnalyzeUtil(_mContext);
        }
        return mQrAnalyzeUtil;
    }

    /**
     * 二维码解析
     * @param link
     */
    public void analyzeQrCode(String link, AnalyzeResultCallBack _mAnalyzeResultCallBack) {
        this.mAnalyzeResultCallBack = _mAnalyzeResultCallBack;
        qrScan(link);
    }

    private void qrScan(String link) {
        Map<String, Object> params = new HashMap<>();
        params.put("link", link);
        ServerEngine.serverCallRest("POST", "/app/v1/common/qrScan", params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String cmd, Map<String, Object> response, boolean isServerOK, int server_code, String jsonResponse, Map<String, Object> requestParams) {
                // On success, the link under data.link is reported with true, or "error" is
                // reported if that link is blank. A success response with no data map reports
                // nothing at all.
                if (isServerOK && response != null) {
                    Map<String, Object> loginData = (Map<String, Object>) response.get("data");
                    if (loginData != null) {
                        String scanLink = StrUtils.o2s(loginData.get("link"));

                        if (mAnalyzeResultCallBack != null) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAnalyzeResultCallBack.callBack(true, StrUtils.isBlank(scanLink) ? "error" : scanLink);
                                }
                            });

                        }
                    }
                } else {
                    // On failure, the link reported with false is the one originally sent, read
                    // back from the request parameters, or "error" if it is blank.
                    String failLink = StrUtils.o2s(requestParams.get("link"));
                    if (mAnalyzeResultCallBack != null) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAnalyzeResultCallBack.callBack(false, StrUtils.isBlank(failLink) ? "error" : failLink);
                            }
                        });

                    }
                }
                return false;
            }
        });
    }



    /**
     * Receives whether the server call succeeded and a link that is never blank: either a real
     * link or the literal "error".
     */
    public interface AnalyzeResultCallBack {
        void callBack(boolean isSuccess, String link);
    }


}
