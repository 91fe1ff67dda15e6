/*
 * Extends the chat detail screen in three ways: long-pressed pictures are checked for a QR code
 * before the option dialog opens, a recognised QR image is routed to the matching screen, and
 * tapped card messages open approval, notice, leave, overtime, meeting, wallet or web screens.
 * Images are fetched through Glide on a plain background thread and decoded by CodeUtils, and
 * those threads hand every UI step back with runOnUiThread. A meeting QR code first signs the user
 * in through ServerEngine, whose callback posts a Message to mHandler. The handler then opens the
 * meeting detail or shows a toast.
 */
package eamp.cc.com.eamp.ui.activity.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;

import creator.eamp.cc.creator_approval.ui.activity.ApprovalDetailActivity;
import creator.eamp.cc.creator_extrawork.EampReactActivity;
import creator.eamp.cc.im.ui.controller.MessageDetailsActivity;
import creator.eamp.cc.notice.ui.actvity.NoticeDetailActivity;
import creator.eamp.cc.wallet.ui.activity.HybridPubNumActivity;
import creator.eamp.cc.wallet.ui.activity.WalletWebActivity;

import eamp.cc.com.eamp.ui.activity.webview.EampWebActivity;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class MyMessageDetailsActivity extends MessageDetailsActivity {
    /**
     * Message codes shared by signMeeting and mHandler: SIGN_SUCCESS carries a meeting id in obj,
     * and SIGN_FAIL carries the toast text.
     */
    private final int SIGN_SUCCESS = 3001;
    private final int SIGN_FAIL = 3002;
    /**
     * Built without an explicit Looper, so it is bound to the thread that constructs the activity.
     * signMeeting's server callback goes through it so that navigation and toasts run on that
     * thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SIGN_SUCCESS:
                    String meetingId = (String) msg.obj;
                    goToMeetingDetail(meetingId);
                    break;
                case SIGN_FAIL:
                    ToastManager.getInstance(MyMessageDetailsActivity.this).showToast(msg.obj);
                    break;
                // A Message whose what was never set stays at 0, lands here and does nothing.
                // signMeeting sends such a message when errorData holds an errorCode it does not
                // recognise.
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * On a long-press of a picture message, the option dialog is built only after the image has
     * been checked: three options when a QR code decodes, two otherwise.
     */
    @Override
    protected void dealOnLongClickPicMessage(final String imageUrl, final creator.eamp.cc.im.moudle.Message message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // downloadOnly(500, 500) fetches the image into a Glide cache file, and
                // future.get() blocks until it is ready, which is why this runs on a new Thread
                // and not on the UI thread.
                FutureTarget<File> future = Glide.with(MyMessageDetailsActivity.this)
                        .load(imageUrl)
                        .downloadOnly(500, 500);
                try {
                    File cacheFile = future.get();
                    String path = cacheFile.getAbsolutePath();
                    // Only which callback fires matters here: success adds the QR-recognition
                    // option to the dialog.
                    CodeUtils.analyzeBitmap(path, new CodeUtils.AnalyzeCallback() {
                        @Override
                        public void onAnalyzeSuccess(Bitmap mBitmap, final String result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Labels are forward, save image to the phone album, and
                                    // recognise the QR code in the image.
                                    showLongClickDialog(new String[]{"转发", "保存图片到手机相册", "识别图片中二维码"}, message);
                                }
                            });
                        }

                        @Override
                        public void onAnalyzeFailed() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLongClickDialog(new String[]{"转发", "保存图片到手机相册"}, message);
                                }
                            });

                        }
                    });
                } catch (InterruptedException e) {
                    // If the download is interrupted or fails, no dialog appears for this
                    // long-press.
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Handles the recognise-QR choice: downloads the image again, decodes it, then routes the
     * decoded text by its address.
     */
    @Override
    protected void dealAfterScanImageResult(final String imageUrl) {
        // The progress dialog opened here is closed on each outcome: decode success, decode
        // failure and download failure each call closeProgress.
        showProgress("二维码解析中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                FutureTarget<File> future = Glide.with(MyMessageDetailsActivity.this)
                        .load(imageUrl)
                        .downloadOnly(500, 500);
                try {
                    File cacheFile = future.get();
                    String path = cacheFile.getAbsolutePath();
                    CodeUtils.analyzeBitmap(path, new CodeUtils.AnalyzeCallback() {
                        @Override
                        public void onAnalyzeSuccess(Bitmap mBitmap, final String result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgress();
                                    // url is compared against the fixed app-link addresses below,
                                    // and map supplies their query parameters such as spId,
                                    // createUserId and id.
                                    String url = StrUtils.UrlPage(result);
                                    Map<String, String> map = StrUtils.URLRequest(result);
                                    if ("qijia://qijiaclient/open/approval/detail".equals(url)) {
                                        Intent intent = new Intent();
                                        intent.setClass(MyMessageDetailsActivity.this, ApprovalDetailActivity.class);
                                        intent.putExtra("spId", map.get("spId"));
                                        intent.putExtra("createUserId", map.get("createUserId"));
                                        startActivity(intent);
                                    } else if ("qijia://qijiaclient/open/notice/detail".equals(url)) {
                                        Intent intent = new Intent();
                                        intent.setClass(MyMessageDetailsActivity.this, NoticeDetailActivity.class);
                                        intent.putExtra("noticeId", map.get("id"));
                                        startActivity(intent);
                                    } else if ("qijia://qijiaclient/open/meeting/detail".equals(url)) {
                                        // Meeting codes sign in first; the detail screen opens
                                        // only after signMeeting's callback reports success or
                                        // operation_error.
                                        signMeeting(map.get("id"));
                                    } else if (result.startsWith("http")) {
                                        Intent intent = new Intent();
                                        intent.setClass(MyMessageDetailsActivity.this, EampWebActivity.class);
                                        intent.putExtra("url", StrUtils.o2s(result));
                                        startActivity(intent);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onAnalyzeFailed() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgress();
                                    ToastManager.getInstance(MyMessageDetailsActivity.this).showToast("解析二维码失败");
                                }
                            });
                        }
                    });
                } catch (InterruptedException | ExecutionException e) {
                    // No analyze callback will arrive after a failed download, so the progress
                    // dialog has to be closed here or it stays open.
                    e.printStackTrace();
                    // 图片下载失败：关掉进度框并提示
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            ToastManager.getInstance(MyMessageDetailsActivity.this).showToast("解析二维码失败");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Card messages are routed by the title_link_mobile of their first attachment. Every other
     * message type falls through to the base handling.
     */
    @Override
    protected void onChatItemClick(creator.eamp.cc.im.moudle.Message message) {
        if ("card".equals(message.getMessageType())) {
            // Assumes a card carries at least one attachment map; only index 0 is read.
            List<Map<String, Object>> attachments = (List) message.getValue("attachments");
            String result = StrUtils.o2s(attachments.get(0).get("title_link_mobile"));
            String url = StrUtils.UrlPage(result);
            Map<String, String> map = StrUtils.URLRequest(result);
            if ("qijia://qijiaclient/open/approval/detail".equals(url)) {
                Intent intent = new Intent();
                intent.setClass(MyMessageDetailsActivity.this, ApprovalDetailActivity.class);
                intent.putExtra("spId", map.get("spId"));
                intent.putExtra("createUserId", map.get("createUserId"));
                startActivity(intent);
            } else if ("qijia://qijiaclient/open/notice/detail".equals(url)) {
                Intent intent = new Intent();
                intent.setClass(MyMessageDetailsActivity.this, NoticeDetailActivity.class);
                intent.putExtra("noticeId", map.get("id"));
                startActivity(intent);
            } else if ("qijia://qijiaclient/open/leave/detail".equals(url)) {
                // Leave and overtime details open in EampReactActivity with the record id (qjId or
                // jbId) and the session picture as url.
                Intent intent = new Intent();
                intent.setClass(MyMessageDetailsActivity.this, EampReactActivity.class);
                intent.putExtra("appId", "PUB_LEAVE_DETAIL");
                intent.putExtra("id", map.get("qjId"));
                intent.putExtra("url", StrUtils.o2s(messageSession.getSessionPic()));
                startActivity(intent);
            } else if ("qijia://qijiaclient/open/meeting/detail".equals(url)) {
                // Unlike a scanned meeting code, a meeting card opens the detail directly, with no
                // sign-in call.
                goToMeetingDetail(map.get("id"));
            } else if ("qijia://qijiaclient/open/wallet".equals(url)) {
                Intent intent = new Intent();
                intent.setClass(MyMessageDetailsActivity.this, HybridPubNumActivity.class);
                startActivity(intent);
            } else if ("qijia://qijiaclient/open/extrawork/detail".equals(url)) {
                Intent intent = new Intent();
                intent.setClass(MyMessageDetailsActivity.this, EampReactActivity.class);
                intent.putExtra("appId", "PUB_WORK_DETAIL");
                intent.putExtra("id", map.get("jbId"));
                intent.putExtra("url", StrUtils.o2s(messageSession.getSessionPic()));
                startActivity(intent);
            } else if (result != null && result.startsWith("http")) {
                Intent intent = new Intent();
                intent.setClass(MyMessageDetailsActivity.this, WalletWebActivity.class);
                intent.putExtra("url", result);
                startActivity(intent);
            }

        } else {
            super.onChatItemClick(message);
        }
    }

    /**
     * 签到
     */
    private void signMeeting(final String meetingId) {
        // Calls PUT /app/v1/meetings/signin/{meetingId} and turns the reply into a Message for
        // mHandler.
        showProgress("会议签到中...");
        ServerEngine.serverCallRest("PUT", "/app/v1/meetings/signin/" + meetingId, null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc,
                    Map<String, Object> request_params) {
                Message msg = Message.obtain();
                // The progress dialog is closed before the reply is inspected, so it is dismissed
                // on every outcome.
                closeProgress();
                if (success) {
                    msg.obj = meetingId;
                    msg.what = SIGN_SUCCESS;
                } else if (data != null && data.get("errorData") instanceof Map) {
                    Map<String, Object> map = (Map) data.get("errorData");
                    String errCode = StrUtils.o2s(map.get("errorCode"));
                    if ("operation_error".equals(errCode)) {
                        msg.obj = meetingId;
                        msg.what = SIGN_SUCCESS;
                    } else if ("no_authority".equals(errCode)) {
                        msg.obj = StrUtils.o2s(map.get("errorMessage"));
                        msg.what = SIGN_FAIL;
                    }
                } else {
                    // Failures without an errorData map show the desc passed to the callback.
                    msg.obj = desc;
                    msg.what = SIGN_FAIL;
                }
                // Handing off to mHandler keeps startActivity and the toast on the handler's
                // thread rather than the callback's.
                mHandler.sendMessage(msg);
                return false;
            }
        });
    }

    /**
     * Opens the React-based meeting detail with appId PUB_MEETING_DETAIL and an empty url, unlike
     * leave and overtime, which pass the session picture.
     */
    private void goToMeetingDetail(String meetingId) {
        Intent intent = new Intent();
        intent.setClass(MyMessageDetailsActivity.this, EampReactActivity.class);
        intent.putExtra("appId", "PUB_MEETING_DETAIL");
        intent.putExtra("id", meetingId);
        intent.putExtra("url", "");
        startActivity(intent);
    }
}
