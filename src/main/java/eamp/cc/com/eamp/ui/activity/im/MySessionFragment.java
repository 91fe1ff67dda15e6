/*
 * Customises the session list's toolbar and the handling of QR scan results. The toolbar menu
 * offers search and group creation, with scan and feedback hidden. A scan result arriving through
 * dealAfterScanResult is routed by its content to approval or notice details, meeting sign-in,
 * wallet collection pages, desktop-login authorisation or a web page. Meeting sign-in goes through
 * ServerEngine, whose callback posts a Message to mHandler, and the handler then opens the meeting
 * detail or shows a toast.
 */
package eamp.cc.com.eamp.ui.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;

import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.entity.LoginUser;
import creator.eamp.cc.contact.ui.contacts.activity.MultiSelectActivity;
import creator.eamp.cc.creator_approval.ui.activity.ApprovalDetailActivity;
import creator.eamp.cc.creator_extrawork.EampReactActivity;
import creator.eamp.cc.im.ui.controller.MessagesFragment;
import creator.eamp.cc.notice.ui.actvity.NoticeDetailActivity;
import creator.eamp.cc.wallet.ui.activity.WalletWebActivity;

import eamp.cc.com.eamp.R;
import eamp.cc.com.eamp.ui.activity.capture.CaptureActivity;
import eamp.cc.com.eamp.ui.activity.login.AuthToPCLoginActivity;
import eamp.cc.com.eamp.ui.activity.setting.FeedBackActivity;
import eamp.cc.com.eamp.ui.activity.webview.EampWebActivity;

import java.util.List;
import java.util.Map;

public class MySessionFragment extends MessagesFragment {
    /**
     * SIGN_SUCCESS carries the meeting id in obj, and SIGN_FAIL carries the toast text, both
     * produced by signMeeting.
     */
    private final int SIGN_SUCCESS = 3001;
    private final int SIGN_FAIL = 3002;
    /**
     * Created with the fragment, so it runs on the thread that constructed it. signMeeting relies
     * on it to move navigation and toasts off the server callback.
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
                    ToastManager.getInstance(getContext()).showToast(msg.obj);
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    @Override
    protected void initToobarMenu() {
        toolbar.inflateMenu(R.menu.session_bar_menu);
        // Scan and feedback are hidden here, though the click listener still has branches for
        // both.
        toolbar.getMenu().findItem(R.id.scan).setVisible(false);
        toolbar.getMenu().findItem(R.id.feed_back).setVisible(false);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.serach_item) {

                    searchView.show();

                    searchView.requestFocus(); //获取焦点

                } else if (item.getItemId() == R.id.create_group) {
                    // Opens contact multi-select with the previous selection lastSelect under
                    // "data"; the result returns with request code 20001.
                    Intent intent = new Intent(getContext(), MultiSelectActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", lastSelect);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 20001);

                } else if(item.getItemId() == R.id.feed_back){
                    Intent intent = new Intent();
                    intent.setClass(getContext(), FeedBackActivity.class);
                    startActivity(intent);
                }else if (item.getItemId() == R.id.scan) {//扫一扫
                    // The camera permission is requested through AndPermission before
                    // CaptureActivity starts. The scan returns with request code 2000, and a
                    // refusal only shows a toast.
                    AndPermission.with(MySessionFragment.this.getActivity())
                            .permission(Permission.CAMERA)
                            .callback(new PermissionListener() {
                                @Override
                                public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                    Intent intent = new Intent(getContext(), CaptureActivity.class);
                                    startActivityForResult(intent, 2000);

                                }

                                @Override
                                public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                    ToastManager.getInstance(getContext()).showToast("未获取到照相机权限,请去设置里面授予！");
                                }
                            }).start();
                }
                return false;
            }
        });
    }

    @Override
    protected void dealAfterScanResult(Bundle bundle) {
        // With result_type 1 the text is read from result_string; 2 shows a decode-failure toast;
        // any other value is ignored.
        if (bundle.getInt("result_type") == 1) {
            String result = bundle.getString("result_string");
            String url = StrUtils.UrlPage(result);
            // Marks a collection code: the text after this prefix is handed to decodeCmd.
            String collectMac = "ccpay|merCollectMoneyQrCode|";
            Map<String, String> map = StrUtils.URLRequest(result);
            if ("qijia://qijiaclient/open/approval/detail".equals(url)) {
                Intent intent = new Intent();
                intent.setClass(getContext(), ApprovalDetailActivity.class);
                intent.putExtra("spId", map.get("spId"));
                intent.putExtra("createUserId", map.get("createUserId"));
                startActivity(intent);
            } else if ("qijia://qijiaclient/open/notice/detail".equals(url)) {
                Intent intent = new Intent();
                intent.setClass(getContext(), NoticeDetailActivity.class);
                intent.putExtra("noticeId", map.get("id"));
                startActivity(intent);
            } else if ("qijia://qijiaclient/open/meeting/detail".equals(url)) {// 跳转到会议详情，并签到
                // A meeting code signs in before the detail opens; the detail follows only through
                // mHandler.
                signMeeting(map.get("id"));
            }else if (!StrUtils.isBlank(result) && result.indexOf(collectMac) != -1) {// 收款码
                // Example: "ccpay|merCollectMoneyQrCode|ABC" yields json "ABC".
                String json = result.substring(collectMac.length(), result.length());
                try {
                    Map<String, Object> collectMap = ServerEngine.decodeCmd(json, "DECODE_KEY_PLACEHOLDER");
                    if (collectMap != null) {
                        // busi_data in the decoded map is itself a JSON string, parsed again with
                        // Gson into a Map.
                        String busiDataStr = StrUtils.o2s(collectMap.get("busi_data"));
                        Gson gson = new Gson();
                        Map<String, Object> busiData = gson.fromJson(busiDataStr, Map.class);
                        if (busiData != null) {
                            // The page opens only when a login user record exists and isWalletPage
                            // accepts payerScanUrl; the user's workno is then appended as
                            // customerId.
                            LoginUser loginUser = LoginUserHelper.getLoginUser(DE.getUserId());
                            // 只打开钱包自己的页面
                            if (loginUser != null && WalletWebActivity.isWalletPage(getContext(), StrUtils.o2s(busiData.get("payerScanUrl")))) {
                                String collectUrl = StrUtils.o2s(busiData.get("payerScanUrl"))
                                        + "&customerId=" + loginUser.getValue("workno");
                                Intent intent = new Intent(MySessionFragment.this.getActivity(), WalletWebActivity.class);
                                intent.putExtra("url", collectUrl);
                                startActivity(intent);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A decode or JSON failure is printed, and the scan is otherwise ignored.
                    e.printStackTrace();
                }
            } else if(!StrUtils.isBlank(result) && result.contains("qrCodeLogin.jsp")){//电脑客户端扫码登录
                // The uuid query parameter of the login link is passed on to
                // AuthToPCLoginActivity.
                String uuid = map.get("uuid");
                Intent intent = new Intent();
                intent.setClass(MySessionFragment.this.getActivity(), AuthToPCLoginActivity.class);
                intent.putExtra("uuid", uuid);
                startActivity(intent);
            }else if (result.startsWith("http")) {
                Intent intent = new Intent();
                intent.setClass(getContext(), EampWebActivity.class);
                intent.putExtra("url", StrUtils.o2s(result));
                startActivity(intent);
            }
        } else if (bundle.getInt("result_type") == 2) {
            ToastManager.getInstance(getContext()).showToast("解析二维码失败");
        }
    }

    /**
     * 签到
     */
    private void signMeeting(final String meetingId) {
        // Sends PUT /app/v1/meetings/signin/{meetingId} and closes the progress dialog first.
        // operation_error counts as success, no_authority shows its errorMessage, and other
        // failures show desc.
        showProgress("会议签到中...");
        ServerEngine.serverCallRest("PUT", "/app/v1/meetings/signin/" + meetingId, null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc,
                    Map<String, Object> request_params) {
                Message msg = Message.obtain();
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
                    msg.obj = desc;
                    msg.what = SIGN_FAIL;
                }
                mHandler.sendMessage(msg);
                return false;
            }
        });
    }

    /**
     * Opens the React meeting detail with appId PUB_MEETING_DETAIL, the meeting id and an empty
     * url.
     */
    private void goToMeetingDetail(String meetingId) {
        Intent intent = new Intent();
        intent.setClass(getContext(), EampReactActivity.class);
        intent.putExtra("appId", "PUB_MEETING_DETAIL");
        intent.putExtra("id", meetingId);
        intent.putExtra("url", "");
        startActivity(intent);
    }
}
