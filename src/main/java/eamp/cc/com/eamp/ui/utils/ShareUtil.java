/*
 * Sends a web link to WeChat through its SDK. The constructor creates the API object with the app
 * id from resources and registers it. setShareData stores the title, description and URL and
 * returns this for chaining. shareToWechat builds a webpage message from those fields, so it reads
 * whatever setShareData last stored.
 */
package eamp.cc.com.eamp.ui.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import core.eamp.cc.base.utils.ToastManager;
import eamp.cc.com.eamp.R;

/**
 * 分享网页链接到微信好友或朋友圈
 */
public class ShareUtil {
    private final Activity activity;
    private final IWXAPI api;
    private String title;
    private String desc;
    private String url;

    public ShareUtil(Activity activity) {
        this.activity = activity;
        String appId = activity.getString(R.string.wechat_app_id);
        api = WXAPIFactory.createWXAPI(activity, appId, true);
        api.registerApp(appId);
    }

    public ShareUtil setShareData(String title, String desc, String url) {
        this.title = title;
        this.desc = desc;
        this.url = url;
        return this;
    }

    /**
     * @param isShareTimeline true 分享到朋友圈，false 分享给好友
     * @param thumb           链接的缩略图，可为 null
     */
    public void shareToWechat(boolean isShareTimeline, Bitmap thumb) {
        // Without the WeChat client installed, a toast is shown and no request is sent.
        if (!api.isWXAppInstalled()) {
            ToastManager.getInstance(activity).showToast("您还未安装微信客户端");
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = desc;
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Calls made in different milliseconds get different transaction tags, so responses to
        // separate requests can be told apart.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // The timeline scene posts to the user's Moments feed; the session scene sends to a chat
        // the user picks.
        req.scene = isShareTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
