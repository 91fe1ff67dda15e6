/*
 * Hosts the app's five tab pages (home, messages, contacts, workstation, personal) in one
 * container and switches between them by hiding and showing, so each page keeps its state.
 * onCreate builds the bottom bar and the fragments, then starts push and local services and
 * launches the version, device, C2 token and customer id checks. contentFragment is the shared
 * record of the visible page: switchFragment reads it and updates it. destoryLogin is the common
 * exit path, reached from the token-failure broadcast and from a failed C2 token refresh.
 */
package eamp.cc.com.eamp.ui.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import c2.C2AuthUtils;
import c2.ReqCallBack;

import com.ashokvarma.bottomnavigation.BadgeItem;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;

import core.eamp.cc.base.application.BaseApplication;
import core.eamp.cc.base.constant.Constant;
import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;
import core.eamp.cc.net.http.TokenHelper;
import core.eamp.cc.push.EampServiceSDK;
import core.eamp.cc.push.NotificationUtils;

import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.entity.LoginUser;
import creator.eamp.cc.contact.ui.contacts.ContactBrowser;
import creator.eamp.cc.contact.ui.contacts.c2version.ContactFragment;
import creator.eamp.cc.im.ui.controller.MessagesFragment;

import eamp.cc.com.eamp.R;
import eamp.cc.com.eamp.application.EAMPApplication;
import eamp.cc.com.eamp.service.EmapLocalService;
import eamp.cc.com.eamp.ui.activity.im.MySessionFragment;
import eamp.cc.com.eamp.ui.activity.login.LoginActivity;
import eamp.cc.com.eamp.ui.activity.setting.LoginForceActivity;
import eamp.cc.com.eamp.ui.activity.setting.VersionCheckActivity;
import eamp.cc.com.eamp.ui.fragment.HomeFragment;
import eamp.cc.com.eamp.ui.fragment.PersonFragment;
import eamp.cc.com.eamp.ui.fragment.PubAccountFragment;
import eamp.cc.com.eamp.ui.utils.DeviceCheckHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 主页面控制，五个界面填充框：首页，消息，通讯录，工作台，我的
 */
public class MainActivity extends BaseActivity {
    /**
     * Each page is created once in intView and reused for the activity's lifetime; switching tabs
     * never recreates them.
     */
    private HomeFragment homeFragment;
    private ContactFragment contactsFragment;
    private PubAccountFragment workStationFragment;
    private PersonFragment personFragment;
    private MySessionFragment chatFragment;
    /**
     * The page currently shown; set to homeFragment in intView and passed as the page to hide on
     * every switchFragment call.
     */
    private Fragment contentFragment;
    private DeviceCheckHelper deviceCheckHelper;
    /**
     * Message code sent to mHandler by the checkVersion callback when the server reports a newer
     * version.
     */
    private final int CHECK_VERSION_HAS = 1006;
    /**
     * Request code whose results are forwarded to contactsFragment in onActivityResult.
     */
    private final int REFRESH_CONTACT = 1000;
    BottomNavigationBar bottomNavigation;
    private BadgeItem messageBageItem;
    /**
     * Tab positions follow the addItem order in intView: 0 home, 1 messages, 2 contacts, 3
     * workstation, 4 person. Reordering the bar items means updating this switch, and positions
     * outside 0..4 do nothing.
     */
    private BottomNavigationBar.OnTabSelectedListener navigationItemSelectedListener  = new BottomNavigationBar.OnTabSelectedListener() {
        @Override
        public void onTabSelected(int position) {
            switch (position){
                case 0:
                    switchFragment(homeFragment,contentFragment);
                    break;
                case 1:
                    switchFragment(chatFragment,contentFragment);
                    break;
                case 2:
                    switchFragment(contactsFragment,contentFragment);
                    break;
                case 3:
                    switchFragment(workStationFragment,contentFragment);
                    break;
                case 4:
                    switchFragment(personFragment,contentFragment);
                    break;
            }
        }

        @Override
        public void onTabUnselected(int position) {

        }

        // Reselecting the visible tab does nothing, so the page is not hidden and shown again.
        @Override
        public void onTabReselected(int position) {

        }
    };

    /**
     * intView must run first, because it creates the fragments that
     * workStationFragment.refreshApps and the receiver's chatFragment checks depend on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 初始化控件
        intView();
        //启动推送服务
        EampServiceSDK.startAllService(this);
        //检查更新时间
        DE.getGlobalVar("update_version_time");
        // Asynchronous; a newer version opens VersionCheckActivity later through mHandler.
        checkVersion();
        deviceCheckHelper = new DeviceCheckHelper(this);
        deviceCheckHelper.loginDeviceCheck();
        c2AuthCheck();
        Intent intent = new Intent();
        intent.setClass(this, EmapLocalService.class);
        startService(intent);
        // Runs only while the customerId global is blank; see queryCustomerId.
        queryCustomerId();
        IntentFilter intentFilter = new IntentFilter(Constant.C2_BROADCAST_TOKEN_FAILUER);
        intentFilter.addAction(Constant.BROADCAST_LOGIN_OUT_FORCE);
        intentFilter.addAction(Constant.BROADCAST_NEW_MSG_COME);
        // Only senders holding BROADCAST_PERMISSION can reach this receiver; onDestroy unregisters
        // it.
        registerReceiver(broadcastReceiver, intentFilter, Constant.BROADCAST_PERMISSION, null);
        //检查刷新token
        TokenHelper.getInstance().loginRefreshToken("MainActivity");
        //同步通讯录、加载应用：发消息人、审批人和应用会话在打开各页之前就要用到
        ContactBrowser.sync(null);
        // Called while only homeFragment is in the container, so the workstation fragment loads
        // its apps before it is ever added.
        workStationFragment.refreshApps();
    }

    /**
     * 初始化控件
     */
    private void intView() {
        // The badge starts hidden (after initialise below) and is shown only once a session
        // refresh reports at least one unread message.
        messageBageItem = new BadgeItem();
        messageBageItem.setBorderColorResource(R.color.white);
        messageBageItem.setBackgroundColorResource(R.color.colorAccentEdit);
        messageBageItem.setGravity(Gravity.TOP|Gravity.RIGHT);
        bottomNavigation = (BottomNavigationBar)findViewById(R.id.bnv_main);
        bottomNavigation.setTabSelectedListener(navigationItemSelectedListener);
        bottomNavigation.setMode(1);
        bottomNavigation.setActiveColor(R.color.colorPrimaryEdit);
        bottomNavigation.setInActiveColor(R.color.colorTabLowKey);
        bottomNavigation.addItem(new BottomNavigationItem(R.drawable.ic_main_bottombar_home,"首页")
                .setInactiveIconResource(R.drawable.ic_main_bottombar_home_un))
                .addItem(new BottomNavigationItem(R.drawable.ic_main_bottombar_messages,"消息")
                        .setInactiveIconResource(R.drawable.ic_main_bottombar_messages_un).setBadgeItem(messageBageItem))
                .addItem(new BottomNavigationItem(R.drawable.ic_main_bottombar_contacts,"通讯录")
                        .setInactiveIconResource(R.drawable.ic_main_bottombar_contacts_un))
                .addItem(new BottomNavigationItem(R.drawable.ic_main_bottombar_app,"工作台")
                        .setInactiveIconResource(R.drawable.ic_main_bottombar_app_un))
                .addItem(new BottomNavigationItem(R.drawable.ic_main_bottombar_person,"我的")
                        .setInactiveIconResource(R.drawable.ic_main_bottombar_person_un))
                .initialise();
        messageBageItem.hide(false);

        bottomNavigation.setBackgroundStyle(1);
        homeFragment = new HomeFragment();
        personFragment = new PersonFragment();
        chatFragment = new MySessionFragment();
        contactsFragment = new ContactFragment();
        workStationFragment = new PubAccountFragment();

        //消息传递到聊天页面 显示未读消息数量
        chatFragment.setOnSessionRefreshListener(new MessagesFragment.OnSessionRefreshListener() {
            @Override
            public void onSessionRefresh(int count) {
                // Example: count 5 shows "5", count 120 shows "99+", count 0 sets "0" but hides
                // the badge; any count below 1 hides it.
                messageBageItem.setText(count <=99 ? String.valueOf(count) : "99+");
                if(count < 1){
                    messageBageItem.hide(false);
                }else{
                    messageBageItem.show(false);
                }
            }
        });

        // The first page goes in with replace; later tab switches only add, hide and show over it.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.main_content, homeFragment);
        ft.commit();
        contentFragment = homeFragment;
    }

    /**
     * 隐藏当前页面，显示目标页面（未添加时先添加）
     */
    private void switchFragment(Fragment ft, Fragment fromFt) {
        // Example: the first tap on contacts from home hides home, adds contacts to main_content
        // and shows it; later taps just hide and show already added pages. A null target still
        // becomes contentFragment, so the next switch hides nothing. The commit is asynchronous,
        // so isAdded can stay false until the transaction runs.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fromFt != null && fromFt.isAdded()) {
            fragmentTransaction.hide(fromFt);
        }
        if (ft != null) {
            if (ft.isAdded()) {
                fragmentTransaction.show(ft);
            } else {
                fragmentTransaction.add(R.id.main_content, ft);
                fragmentTransaction.show(ft);
            }
        }
        contentFragment = ft;
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REFRESH_CONTACT results are forwarded; all other codes go to super alone.
        if (requestCode == REFRESH_CONTACT){
            if(contactsFragment!=null){
                contactsFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes sessions each time the activity returns to the foreground, which updates the
        // badge through the listener set in intView.
        if(chatFragment != null){
            chatFragment.refreshSessionNet();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Token failure logs out. A new message refreshes sessions only while the messages
            // page has not been added yet, so the badge still updates. A forced logout opens a
            // prompt.
            if (Constant.C2_BROADCAST_TOKEN_FAILUER.equals(intent.getAction())) {
                // token过期 跳转登录页面
                destoryLogin();
            } else if (Constant.BROADCAST_NEW_MSG_COME.equals(intent.getAction()) && !chatFragment.isAdded()) {
                // 消息页还没打开时由主页刷新会话和未读数
                chatFragment.refreshSessionNet();
            } else if (Constant.BROADCAST_LOGIN_OUT_FORCE.equals(intent.getAction())) {
                // 强制登出广播
                String terminalId = intent.getStringExtra("terminalId");
                 //本端操作则不弹框
                if(!StrUtils.isBlank(terminalId) && !terminalId.equals(BaseApplication.getInstance().getUUID())){
                    // The prompt appears only when terminalId is non-blank and differs from this
                    // device's UUID, so a logout started on this device, or one without an id,
                    // shows nothing.
                    String hint = intent.getStringExtra("hint");
                    //弹出提示框
                    Intent forceIntent = new Intent();
                    forceIntent.putExtra("hint",hint);
                    forceIntent.setClass(MainActivity.this, LoginForceActivity.class);
                    startActivity(forceIntent);
                }
            }
        }
    };

    /***连续点击 退出 操作***/
    private long exitTime = 0; // 退出时间

    /**
     * Back is always consumed, so the activity is never finished here. If more than 2000 ms have
     * passed since the recorded time, a toast is shown and the time is recorded. Otherwise the
     * home screen is launched and the app goes to the background. Example: press at t shows the
     * toast, t+1500 goes home, t+2500 shows the toast again. exitTime starts at 0, so the first
     * press always shows the toast.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastManager.getInstance(this.getApplicationContext()).showToast("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    /***主线程handler 更新界面***/
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Runs for every message before the switch, so any progress dialog is closed even for
            // unknown codes.
            closeProgress();
            switch (message.what) {
                case CHECK_VERSION_HAS:
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, VersionCheckActivity.class);
                    // Passes the server's version map from checkVersion to the update screen as
                    // the "version" extra.
                    intent.putExtra("version", (Serializable) message.obj);
                    startActivity(intent);
                    break;
            }
            return false;
        }
    });

    /***检查版本***/
    private void checkVersion() {
        // The server's data.data.versionCode is read as a Double and truncated. Example: 12.0
        // against an installed 11 posts CHECK_VERSION_HAS, while an equal or lower value does
        // nothing. Failure, null data or a missing data map also do nothing. The result goes
        // through mHandler so the screen starts on the handler's thread.
        Map<String, Object> paraMap = new HashMap<>();
        paraMap.put("versionCode", EAMPApplication.getInstance().getIntVersionCode());
        //当前请求为安卓过来的请求
        paraMap.put("terminaltype", "app_android");
        ServerEngine.serverCallRest("GET", "/app/v1/logins/version", paraMap, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                if (success) {
                    if (null == data) return false;
                    Map<String, Object> map = (Map<String, Object>) data.get("data");
                    if (null != map) {
                        //获取返回的版本号
                        int versionCode = ((Double) map.get("versionCode")).intValue();
                        //如果返回的版本号大于当前应用的版本号，更新
                        if (versionCode > EAMPApplication.getInstance().getIntVersionCode())
                            mHandler.sendMessage(mHandler.obtainMessage(CHECK_VERSION_HAS, map));
                    }
                }
                return false;
            }
        });
    }

    /***查询customerId***/
    private void queryCustomerId() {
        // Once the customerId global is set, later launches skip the wallet call. With no stored
        // login user nothing is sent.
        final String workNo = DE.getGlobalVar("customerId");
        if (StrUtils.isBlank(workNo)) {
            final LoginUser loginUser = LoginUserHelper.getLoginUser(DE.getUserId());
            if (loginUser != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("custId", StrUtils.o2s(loginUser.getValue("workno")));
                params.put("custName", StrUtils.o2s(loginUser.getValue("realname")));
                // Sex "2" maps to "0", and every other value, blank included, maps to "1".
                params.put("sex", "2".equals(StrUtils.o2s(loginUser.getValue("sex"))) ? "0" : "1");
                final String workNo2 = StrUtils.o2s(loginUser.getValue("workno"));
                ServerEngine.serverWalletCall("POST", "/unifieduser/unifiedUserAccountImprove", params, getString(R.string.wallet_trade_uri), new ServerCallback() {
                    @Override
                    public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                        if (success) {
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Stores the workno only after the call succeeds; a failure
                                    // leaves customerId blank, so the next onCreate tries again.
                                    DE.setGlobalVar("customerId", workNo2);
                                }
                            });
                        }
                        return false;
                    }
                }, false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Clears all pending push notifications and selects tab 1, the messages page.
        super.onNewIntent(intent);
        //清空所有推送消息
        NotificationUtils.cancelAllNotification(this);
        bottomNavigation.selectTab(1);
    }

    /***
     * C2授权验证
     */
    private void c2AuthCheck(){
        // An active token needs nothing more. An inactive one triggers an update, and only a
        // failed update logs out, on the UI thread. A failed check and a successful update both do
        // nothing.
        C2AuthUtils.getInstance(this).c2TokenCheck(new ReqCallBack() {
            @Override
            public void onReqSuccess(Map result) {
                boolean active = (boolean) result.get("active");
                if(!active){
                    //刷新token
                    C2AuthUtils.getInstance(MainActivity.this).c2UpdateToken(new ReqCallBack() {
                        @Override
                        public void onReqSuccess(Map result) {

                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //登出移除操作
                                    destoryLogin();
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {

            }
        });
    }

    /**
     * token过期 跳转登录页面
     */
    public void destoryLogin() {
        // 清除webview cookie
        CookieSyncManager.createInstance(this);
        // Clears WebView cookies first, then picks the HMS push token, falling back to the XIAOMI
        // one when it is blank, for the device DELETE.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        String hsmToken = DE.getGlobalVar("HMS_PUSH_TOKONE");
        if(StrUtils.isBlank(hsmToken)){
            hsmToken = DE.getGlobalVar("XIAOMI_PUSH_TOKONE");
        }
        //删除消息推送服务
        HashMap<String, Object> deviceMap = new HashMap<>();
        deviceMap.put("userId", DE.getUserId());
        deviceMap.put("deviceToken",hsmToken);
        // No callback is given, so the result of removing the device registration is ignored.
        ServerEngine.serverCallRest("DELETE", "/im/v1/device", deviceMap, null, null);
        // The user id is read for the DELETE above before it is cleared here. Clearing customerId
        // makes queryCustomerId run again after the next login.
        DE.setUserId("");
        DE.setGlobalVar("C2_ACCESS_TOKEN", "");
        DE.setGlobalVar("customerId", "");
        //停止推送服务
        EampServiceSDK.stopAllService(this);
        //登出清除登录信息操作
        C2AuthUtils.getInstance(this).c2LogOut(null);
        //跳转登录页面
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        // CLEAR_TOP together with finish below removes this activity, so back cannot return to the
        // main page after logout.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // 结束
        this.finish();
    }

}
