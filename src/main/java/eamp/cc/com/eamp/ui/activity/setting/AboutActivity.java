/*
 * Shows the app version and a QR code image fetched from the server, and lets the user share an
 * invitation to WeChat. On creation it requests the QR code address. The network callback stores
 * it in url and posts a message to mHandler, which either loads the image into qcode or shows a
 * failure toast. Sharing downloads the same url with Glide on a worker thread, decodes the QR code
 * from the cached file, and passes the decoded text to ShareUtil on the UI thread as the shared
 * link. url stays null until the request succeeds.
 */
package eamp.cc.com.eamp.ui.activity.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.utils.GlideUtil;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;

import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.entity.LoginUser;

import eamp.cc.com.eamp.R;
import eamp.cc.com.eamp.ui.utils.ShareUtil;
import eamp.cc.com.eamp.ui.views.ShareBottomDialog;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class AboutActivity extends BaseActivity {
    private ImageView qcode;
    private ShareUtil shareUtil;
    /**
     * QR code image address from the server. The network callback writes it; the handler and the
     * share thread read it.
     */
    private String url;
    private TextView topTitleTextView;
    /**
     * Message codes for mHandler, so the network result reaches the views through the handler
     * instead of directly from the callback.
     */
    private static final int GET_DATA_SUCCESS = 1000;
    private static final int GET_DATA_FAIL = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);

        qcode = (ImageView) findViewById(R.id.qcode);
        TextView versionText = (TextView) findViewById(R.id.about_version_text);
        // getVersion returns an empty string when the lookup fails, so the label can read just
        // "v".
        versionText.setText("v" + getVersion());

        Toolbar toolbar = (Toolbar) findViewById(R.id.about_toolbar);
        toolbar.setNavigationIcon(R.drawable.top_return_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle(getResources().getString(R.string.about_title));
        toolbar.inflateMenu(R.menu.share_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // In the share dialog, position 0 shares to a WeChat chat and 1 to Moments; other
                // positions do nothing. Returning false does not mark the menu click as consumed.
                if (item.getItemId() == R.id.share_btn) {
                    ShareBottomDialog dialog = new ShareBottomDialog(AboutActivity.this);
                    dialog.setOnItemClickListener(new ShareBottomDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            switch (position) {
                                case 0: //分享微信
                                    shareWeChat(false);
                                    break;
                                case 1: //分享微信朋友圈
                                    shareWeChat(true);
                                    break;
                                default:
                            }
                        }
                    });
                    dialog.show();
                }
                return false;
            }
        });

        // 获取二维码地址
        initData();
    }

    private void initData() {
        // GET with no parameters and no body; the reply is expected to carry the address at
        // data.qrCodeUrl.
        ServerEngine.serverCallRest("GET", "/app/v1/logins/dlqrcode", null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                closeProgress();
                if (success) {
                    Map<String, Object> map = (Map<String, Object>) data.get("data");
                    // o2s turns the qrCodeUrl value into a String; url is only updated when the
                    // call succeeded.
                    url = StrUtils.o2s(map.get("qrCodeUrl"));
                }
                // Success and failure both go through the handler, so the image load and the toast
                // run on the handler's thread.
                mHandler.sendEmptyMessage(success ? GET_DATA_SUCCESS : GET_DATA_FAIL);
                return false;
            }
        });
    }


    /**
     * Created without a Looper argument during activity construction, so messages are handled on
     * the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    // Loads the QR code image at url into qcode through GlideUtil, also passing
                    // the launcher icon drawable.
                    GlideUtil.getInstance().loadImage(AboutActivity.this, R.drawable.ic_launcher, url, qcode);
                    break;
                case GET_DATA_FAIL:
                    ToastManager.getInstance(AboutActivity.this).showToast("获取二维码失败");
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    private String getVersion() {
        // Starts empty, so an exception in the lookup returns "" instead of null.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager packageManager = getPackageManager();
            // Flags 0 ask only for the basic package info, which includes versionName.
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * 分享微信
     *
     * @param isShareTimeline 是否是分享微信朋友圈 true 是 false否
     */

    private void shareWeChat(final boolean isShareTimeline) {
        // The progress indicator stays up until one of the three branches below closes it on the
        // UI thread.
        showProgress("分享准备中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // downloadOnly(500, 500) returns a future for the cached image file. get() blocks
                // until the download finishes, which is why this runs on a separate thread.
                FutureTarget<File> future = Glide.with(AboutActivity.this)
                        .load(url)
                        .downloadOnly(500, 500);
                try {
                    File cacheFile = future.get();
                    String path = cacheFile.getAbsolutePath();
                    // Decodes the QR code in the downloaded picture. result is the encoded text,
                    // and it is shared as the link.
                    CodeUtils.analyzeBitmap(path, new CodeUtils.AnalyzeCallback() {
                        @Override
                        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                            // The decode callbacks run off the UI thread, so the dialog and share
                            // work are posted with runOnUiThread.
                            AboutActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgress();
                                    shareUtil = new ShareUtil(AboutActivity.this);
                                    // The title uses the name of the logged-in user, found by the
                                    // current user id from DE.
                                    LoginUser loginUser = LoginUserHelper.getLoginUser(DE.getUserId());
                                    String title = loginUser.getUserName() + "邀请您加入科创企家！";
                                    String desc = "科创企家，科创人的家，欢迎回家~";
                                    shareUtil.setShareData(title, desc, result);
                                    shareUtil.shareToWechat(isShareTimeline, null);
                                }
                            });

                        }

                        @Override
                        public void onAnalyzeFailed() {
                            AboutActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgress();
                                    ToastManager.getInstance(AboutActivity.this).showToast("分享链接获取失败");
                                }
                            });
                        }
                    });
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    // The code picture could not be downloaded: the same notice as an unreadable code.
                    AboutActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            ToastManager.getInstance(AboutActivity.this).showToast("分享链接获取失败");
                        }
                    });
                }
            }
        }).start();
    }
}
