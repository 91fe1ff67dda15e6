/*
 * Hosts a wallet web page in a WebView and lets that page drive native payment flows through a
 * JavaScript bridge registered as "ecloud". Bridge calls from the page run on the UI thread and
 * are checked against the wallet origins. They then become POST requests through ServerEngine,
 * whose callbacks post Messages to mHandler; mHandler updates dialogs, loads result pages or runs
 * the page's JavaScript callback. A second WebView overlays a local error page when the main frame
 * fails and is hidden again once a refreshed URL commits. onCreate must run initData before
 * initView, because initView loads the URL that initData reads from the intent.
 */
package creator.eamp.cc.wallet.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;

import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.base.utils.VerificateUtil;
import core.eamp.cc.net.http.OLDDES;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;

import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.db.entity.LoginUser;
import creator.eamp.cc.contact.ui.contacts.activity.MultiSelectActivity;
import creator.eamp.cc.wallet.R;
import creator.eamp.cc.wallet.ui.views.PasswordView;
import creator.eamp.cc.wallet.ui.views.PopEnterPassword;
import creator.eamp.cc.wallet.utils.DeviceIdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于支付的WebView界面
 */
public class WalletWebActivity extends BaseActivity {

    /**
     * Links and_oc_getContact to onActivityResult; the page's callback for that round trip is kept
     * in contactInfoCallback until the picker returns.
     */
    public static final int REQUESTCODE_FROM_JS_CHOOSE_CONTACT = 1239;
    private WebView walletWebView; //钱包的WebView
    private WebView errorWebView;//异常情况的显示
    private String url;
    private Toolbar toolbar;
    private TextView titleText; //标题
    private ProgressBar progressBar;//进度
    private PopEnterPassword popEnterPassword;
    /**
     * Posted by and_oc_baronload with the page's JSON toolbar configuration; mHandler passes it to
     * abilittBaronloadMenu.
     */
    private final int MSG_JS_ABILITY_INIT_BAR = 1004;
    /**
     * Maps a menu item id, stored as a string, to the JavaScript run when that item is clicked.
     * Right buttons use ids 200+i and overflow items use 2000+i, so "201" holds the script of the
     * second right button. The key "backfun" is also written here.
     */
    private HashMap<String, String> barAbiliyFunMap = new HashMap<>();
    /**
     * Each server request gets an OK and an ERR code, and mHandler branches on them: DEAL_BALANCE
     * for password-free balance pay, PAY_ORDER for password pay, SET_PWD for setting the pay
     * password.
     */
    private final int DEAL_BALANCE_OK = 1010;
    private final int DEAL_BALANCE_ERR = 1011;
    private final int PAY_ORDER_OK = 1012;
    private final int PAY_ORDER_ERR = 1013;
    private final int SET_PWD_OK = 1014;
    private final int SET_PWD_ERR = 1015;
    /**
     * Set by mHandler once a balance or order payment reply reaches an OK branch. Every finish
     * path that sets a result turns it into RESULT_OK, so the caller can tell money may have
     * moved.
     */
    private boolean balanceCha = false;
    private boolean isError = false;//是否发生WEBViewClient错误回调
    /**
     * Holds the URL being reloaded by and_oc_refreshUrl. When that URL commits, the error overlay
     * is hidden and this is cleared. Each load error resets it to empty, so a reload that fails
     * again keeps the overlay visible.
     */
    private String errorUrl = "";//错误的时候，要刷新的链接
    /**
     * The JSON that and_oc_getContact received, kept until onActivityResult reads its "callback"
     * field.
     */
    private String contactInfoCallback;//选择联系人时页面给的回调信息

    //WebViewClient事件回调
    private WebViewClient mWebViewClient = new WebViewClient() {

        /*页面开始加载时*/
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /*页面完成加载时*/
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        // Fires when the new page's content is about to be drawn. The progress dialog is closed on
        // every commit, and that is what ends the payment spinner once a payResult page appears.
        // The overlay is hidden only for the URL stored by a refresh: after refreshing from the
        // error page for page A, the commit of A hides the overlay and clears errorUrl.
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            if (url != null && url.equals(errorUrl)) {
                errorWebView.setVisibility(View.GONE);
                errorUrl = "";
            }
            closeProgress();
        }

        /*超过API23时执行以下方法
         * 拦截WebView错误*/
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Failures of images, scripts and other subresources leave the page as is; only a
            // failed main document swaps in the error page.
            if (request.isForMainFrame()) {//抛开页面引入的外部请求错误，只拦截主页面加载的错误
                errorUrl = "";
                errorWebView.setVisibility(View.VISIBLE);
                errorWebView.loadUrl("file:///android_asset/weberror.html");
            }
        }

        /*API23以下执行以下方法*/
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // From Android M on, errors arrive through the WebResourceRequest overload above, so
            // this older callback acts only on earlier versions and the error page is not loaded
            // twice.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                errorUrl = "";
                errorWebView.setVisibility(View.VISIBLE);
                errorWebView.loadUrl("file:///android_asset/weberror.html");
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            //默认处理：证书错误时取消加载
            super.onReceivedSslError(view, handler, error);
        }
    };

    //设置WenChromeClient
    private WebChromeClient errorWebChromeClient = new WebChromeClient() {
        // The error WebView reports its page title here, so the toolbar shows the error page's
        // title while the overlay is up.
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleText.setText(title);
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Below 100 a GONE bar is shown and any other state is left
            // alone. For example, 40 makes a hidden bar VISIBLE, and a later 100 sets it back to
            // GONE.
            progressBar.setVisibility((newProgress != 100) ? (progressBar.getVisibility() == View.GONE) ? View.VISIBLE : progressBar.getVisibility() : View.GONE);
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleText.setText(title);
        }

        // Replaces the WebView's default alert with the app's own dialog, which has a single
        // button that does nothing beyond closing it.
        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            WalletWebActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(WalletWebActivity.this)
                            .setTitle("提示")
                            .setMessage(message)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                }
            });
            // The alert is confirmed at once, so page script carries on without waiting for the
            // user to press the dialog button.
            result.confirm();
            return true;
        }

    };

    /**
     * Reads the intent, then builds the toolbar and the WebViews. initToolbar must precede
     * initView because the page's title and progress callbacks write to titleText and progressBar.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_web);
        initData();
        initToolbar();
        initView();
    }

    /*初始化数据*/
    private void initData() {
        // A missing "url" extra leaves this null, and initView still passes it to loadUrl.
        url = getIntent().getStringExtra("url");
    }

    /*初始化Toolbar*/
    private void initToolbar() {
        // The title is only the first value shown; onReceivedTitle and abilittBaronloadMenu
        // replace it later.
        String title = getIntent().getStringExtra("title");
        toolbar = (Toolbar) findViewById(R.id.toolbar_web);
        toolbar.setNavigationIcon(R.drawable.wallet_arrow_back);

        toolbar.setTitle(title);
        //网页可后退时后退，否则关闭当前界面
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back steps through the page history first, and the activity closes only when no
                // history is left.
                if (walletWebView.canGoBack()) {
                    walletWebView.goBack();
                } else {
                    // The result code tells the caller whether a payment reply was handled
                    // (balanceCha).
                    setResult(balanceCha ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                    finish();
                }
            }
        });
        //关闭当前界面
        findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            setResult(balanceCha ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            finish();
        }
        });
        titleText = (TextView) findViewById(R.id.title);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        //按钮与菜单执行页面给的方法
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Looks up the script by the clicked item's id, for example item 2001 runs the
                // function of the second overflow entry, and runs it in the wallet page.
                walletWebView.loadUrl("javascript:" + barAbiliyFunMap.get(String.valueOf(item.getItemId())));
                return true;
            }
        });
    }


    //初始化浏览的网页信息
    @SuppressLint("JavascriptInterface")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initView() {
        //异常的WebView
        errorWebView = (WebView) findViewById(R.id.error_webview);
        //正常的 WebView
        walletWebView = (WebView) findViewById(R.id.wallet_webview);
        // Settings below apply to the main WebView; the error WebView only gets JavaScript,
        // network images, the bridge and its own chrome client.
        walletWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        //开启缩放
        walletWebView.getSettings().setSupportZoom(true);
        //强制单列显示
        walletWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        walletWebView.getSettings().setBlockNetworkImage(true);
        //添加交互方法
        walletWebView.addJavascriptInterface(new JsToJava(), "ecloud");
        // The same bridge is registered on the error WebView, so scripts in the error page can
        // call methods such as and_oc_refreshUrl to reload the main page.
        errorWebView.addJavascriptInterface(new JsToJava(), "ecloud");
        //文件权限
        walletWebView.getSettings().setAllowFileAccess(true);
        walletWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        walletWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        walletWebView.getSettings().setDomStorageEnabled(true);
        //JavaScript的支持
        walletWebView.getSettings().setJavaScriptEnabled(true);
        errorWebView.getSettings().setJavaScriptEnabled(true);
        //允许加载网络图片
        walletWebView.getSettings().setBlockNetworkImage(false);
        errorWebView.getSettings().setBlockNetworkImage(false);
        // Only the main WebView gets mWebViewClient, so load errors and commits are tracked for it
        // alone.
        walletWebView.setWebViewClient(mWebViewClient);
        walletWebView.setWebChromeClient(mWebChromeClient);
        errorWebView.setWebChromeClient(errorWebChromeClient);
        //处理cookies
        CookieSyncManager.createInstance(this);
        // Session cookies are removed before the stored C2_COOKIE value is set for the wallet API
        // host. The sync that follows makes the cookie available before the first loadUrl below.
        CookieManager cookieManager = CookieManager.getInstance(); //实例化cookie管理器
        cookieManager.setAcceptCookie(true);
        //清除会话cookie
        cookieManager.removeSessionCookie();
        cookieManager.setCookie("http://api.wallet.example/",DE.getGlobalVar("C2_COOKIE"));
        CookieSyncManager.getInstance().sync(); //使用同步方法
        // Starts the first load; errors, progress and title from this load flow through the
        // clients set above.
        walletWebView.loadUrl(url);
    }


    /*进行余额支付*/
    private void dealBalancePay(final String infoCallback) {
        // Parses the page's JSON, takes its "payParam" object as the request body and adds the
        // user's work number, the current payToken and a whole-number totalFee. Malformed JSON or
        // a missing payParam still leads to a request, made with whatever keys could be assembled.
        Gson gson = new Gson();
        Map<String, Object> payData = null;
        try {
            payData = gson.fromJson(infoCallback, Map.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (payData == null) {
            payData = new HashMap<>();
        }
        // The payParam map is filled in place, so the added keys also appear inside payData.
        Map<String, Object> params = (Map<String, Object>) payData.get("payParam");
        if (params == null) {
            params = new HashMap<>();
        }

        LoginUser loginUser = LoginUserHelper.getLoginUser(DE.getUserId());
        if (loginUser != null) {
            params.put("customerId", StrUtils.o2s(loginUser.getValue("workno")));
        }
        // A blank stored token is sent as an empty string instead of being left out.
        params.put("payToken", StrUtils.isBlank(DE.getGlobalVar("payToken")) ? "" : DE.getGlobalVar("payToken"));

        // Gson reads JSON numbers in an untyped Map as Double, so 100 arrives as 100.0. longValue
        // turns it back into 100 and drops any fraction, so 12.9 becomes 12.
        if (params.get("totalFee") != null && params.get("totalFee") instanceof Double) {
            Double totalFee = (Double) params.get("totalFee");
            params.put("totalFee", totalFee.longValue());
        }
        // The spinner is opened in payment mode, so cancelling it warns about paying twice; it is
        // closed by mHandler or by the next page commit.
        showWebProgress("数据提交中...", true);
        // The reply is handed to mHandler as a Message, so all view work runs on the main looper
        // where the handler was created.
        ServerEngine.serverWalletCall("POST", "/pay/transfernosecretbalance", params, getString(R.string.wallet_trade_uri), new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int status, String reason, Map<String, Object> requestParams) {
                Message message = Message.obtain();
                // A reply counts as OK only when it succeeded and its "data" is a Map. Every other
                // case, including success with non-map data, falls through to DEAL_BALANCE_ERR
                // carrying the request params, whose requestId and customerId later build the
                // result-page query.
                if (success && data != null && data.get("data") != null) {
                    message.what = DEAL_BALANCE_OK;
                    if (data.get("data") instanceof Map) {
                        Map detail = (Map) data.get("data");
                        // The original page JSON travels with the reply. This lets the handler
                        // pass it to the password keyboard when the server asks for a password.
                        detail.put("infoCallback", infoCallback);
                        message.obj = detail;
                        mHandler.sendMessage(message);
                        return false;
                    }
                }
                message.what = DEAL_BALANCE_ERR;
                message.obj = requestParams;
                mHandler.sendMessage(message);
                return false;
            }
        }, false);

    }

    /*进行重置密码*/
    @SuppressLint("MissingPermission")
    private void resetPwd(final String infoCallback) {
        // Unlike the payment calls, the body is built from scratch. Both password fields are
        // DES-encrypted with the wallet key, and the page's "mobile" is sent as "phone". The
        // device id goes under the key "imei".
        Map<String, Object> payData = null;
        Gson gson = new Gson();
        try {
            payData = gson.fromJson(infoCallback, Map.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, Object> params = new HashMap<>();
        LoginUser loginUser = LoginUserHelper.getLoginUser(DE.getUserId());
        if (loginUser != null) {
            params.put("customerId", StrUtils.o2s(loginUser.getValue("workno")));
        }
        if (payData != null) {
            // Each entry is encrypted on its own with the same key, so matching plain passwords
            // produce matching ciphertexts.
            String pwd = OLDDES.encryptDES(StrUtils.o2s(payData.get("pwd")), VerificateUtil.getWalletKey());
            String pwdagain = OLDDES.encryptDES(StrUtils.o2s(payData.get("pwdagain")), VerificateUtil.getWalletKey());
            params.put("pwd", pwd);
            params.put("pwdagain", pwdagain);
            params.put("phone", StrUtils.o2s(payData.get("mobile")));
            params.put("inputCode", StrUtils.o2s(payData.get("inputCode")));
        }
        params.put("imei",new DeviceIdUtil().getClientID(this));
        ServerEngine.serverWalletCall("POST", "/account/setingPayPwd", params, getString(R.string.wallet_trade_uri), new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int status, String reason, Map<String, Object> requestParams) {
                Message message = Message.obtain();
                // Success with map data goes to SET_PWD_OK with that map. Anything else goes to
                // SET_PWD_ERR with a fixed message string, which the handler shows as a toast.
                if (success && data != null) {
                    message.what = SET_PWD_OK;
                    if (data.get("data") != null && data.get("data") instanceof Map) {
                        Map detail = (Map) data.get("data");
                        detail.put("infoCallback", infoCallback);
                        message.obj = detail;
                        mHandler.sendMessage(message);
                        return false;
                    }
                }
                message.what = SET_PWD_ERR;
                message.obj = "密码修改失败";
                mHandler.sendMessage(message);
                return false;
            }
        }, false);

    }

    /*支付密码验证，并且进行订单支付*/
    @SuppressLint("MissingPermission")
    private void payPwdForOrder(String pwd, final String infoCallback) {
        // Pays with a password: the same body as dealBalancePay, plus the DES-encrypted password
        // and the device id under "IMEI", posted to the password endpoint. It is reached from the
        // keyboard opened when a balance-pay reply carries errorCode "88888".
        Gson gson = new Gson();
        Map<String, Object> payData = null;
        try {
            payData = gson.fromJson(infoCallback, Map.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (payData == null) {
            payData = new HashMap<>();
        }
        Map<String, Object> params = (Map<String, Object>) payData.get("payParam");
        if (params == null) {
            params = new HashMap<>();
        }
        // The typed password is encrypted with the wallet key before it is put in the request.
        String enPwd = OLDDES.encryptDES(pwd, VerificateUtil.getWalletKey());
        params.put("payPwd", enPwd);
        params.put("payToken", StrUtils.isBlank(DE.getGlobalVar("payToken")) ? "" : DE.getGlobalVar("payToken"));
        LoginUser loginUser = LoginUserHelper.getLoginUser(DE.getUserId());
        if (loginUser != null) {
            params.put("customerId", StrUtils.o2s(loginUser.getValue("workno")));
        }
        params.put("IMEI",new DeviceIdUtil().getClientID(this));
        if (params.get("totalFee") != null && params.get("totalFee") instanceof Double) {
            Double totalFee = (Double) params.get("totalFee");
            params.put("totalFee", totalFee.longValue());
        }
        showWebProgress("数据提交中...", true);
        ServerEngine.serverWalletCall("POST", "/pay/transferbalance", params, getString(R.string.wallet_trade_uri), new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int status, String reason, Map<String, Object> requestParams) {
                Message message = Message.obtain();
                if (success && data != null && data.get("data") != null) {
                    message.what = PAY_ORDER_OK;
                    if (data.get("data") instanceof Map) {
                        Map detail = (Map) data.get("data");
                        detail.put("infoCallback", infoCallback);
                        message.obj = detail;
                        mHandler.sendMessage(message);
                        return false;
                    }
                }
                message.what = PAY_ORDER_ERR;
                message.obj = requestParams;
                mHandler.sendMessage(message);
                return false;
            }
        }, false);

    }


    /*显示输入支付密码的键盘*/
    public void showPayKeyBoard(final String infoCallback) {
        // The popup is created once and reused. A call made while it is showing is ignored, so the
        // infoCallback of the first open request is the one that gets paid.
        if (popEnterPassword == null) {
            popEnterPassword = new PopEnterPassword(this);
        }
        if (!popEnterPassword.isShowing()) {
            popEnterPassword.initData();
            popEnterPassword.showAtLocation((View) findViewById(R.id.wallet_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // The listener is replaced on each opening, so the finished input pays with the
            // infoCallback of this call.
            popEnterPassword.setOnPasswordInputFinishListener(new PasswordView.OnPasswordInputFinish() {
                @Override
                public void inputFinish(final int result, final String password) {
                    runOnUiThread(new Runnable() { // 输入完了关闭软键盘
                        @Override
                        public void run() {
                            if (popEnterPassword != null) {
                                popEnterPassword.dismiss();
                            }
                            // The popup is dismissed in every case; only a result of zero or more
                            // goes on to payment.
                            if (result >= 0) {
                                payPwdForOrder(password, infoCallback);
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * 根据连接里面配置加载menu
     */
    private void abilittBaronloadMenu(final String param) {
        // Rebuilds the toolbar from page JSON with the keys title, backfun, rightbutton (iconurl,
        // fundesc, fun) and morebutton.menu (meunname, meunfun). Right item i gets group 300+i, id
        // 200+i and order 100+i. Overflow item i gets group 3000+i, id 2000+i and order 1000+i, so
        // the third right button has id 202 and its script is stored under "202".
        toolbar.getMenu().clear();
        Gson gson = new Gson();
        // Invalid JSON throws here; the MSG_JS_ABILITY_INIT_BAR branch catches and logs it.
        Map<String, Object> conetMap = gson.fromJson(param, HashMap.class);
        if (!StrUtils.isBlank(conetMap.get("title"))) {
            toolbar.setTitle(conetMap.get("title").toString());
        }
        if (!StrUtils.isBlank(conetMap.get("backfun"))) {
            barAbiliyFunMap.put("backfun", conetMap.get("backfun").toString());
        }
        if (!StrUtils.isBlank(conetMap.get("rightbutton")) && conetMap.get("rightbutton") instanceof List) {
            final List rightMapList = (List) conetMap.get("rightbutton");
            for (int i = 0; i < rightMapList.size(); i++) {
                if (i >= rightMapList.size()) {
                    break;
                }
                // Null or non-object entries are skipped but still use up their index, so later
                // items keep ids that match their list position.
                if (rightMapList.get(i) == null || !(rightMapList.get(i) instanceof Map)) {
                    continue;
                }
                final Map rightItem = (Map) rightMapList.get(i);
                final int menuIndex = i;
                // An item without an icon is added at once as text.
                if (StrUtils.isBlank(rightItem.get("iconurl"))) {
                    // The item is removed before being added, so writing the same id again
                    // replaces it instead of duplicating it.
                    toolbar.getMenu().removeItem(i + 200);
                    toolbar.getMenu().add(i + 300, i + 200, i + 100, StrUtils.o2s(rightItem.get("fundesc"))).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    //正常加载没有icon的
                    barAbiliyFunMap.put(String.valueOf(i + 200), rightItem.get("fun").toString());
                    continue;
                }
                // An item with an icon appears only when Glide delivers the bitmap to
                // onResourceReady, so it can show up after items that come later in the list.
                Glide.with(WalletWebActivity.this).load(rightItem.get("iconurl")).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Drawable drawable = new BitmapDrawable(getResources(), resource);
                        // Both the removal and the map entry use the captured menuIndex, because
                        // the loop has moved on by the time the image arrives.
                        toolbar.getMenu().removeItem(menuIndex + 200);
                        toolbar.getMenu().add(menuIndex + 300, menuIndex + 200, menuIndex + 100, StrUtils.o2s(rightItem.get("fundesc"))).setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                        barAbiliyFunMap.put(String.valueOf(menuIndex + 200), rightItem.get("fun").toString());
                    }
                });
            }
        }
        if (!StrUtils.isBlank(conetMap.get("morebutton")) && conetMap.get("morebutton") instanceof Map) {
            Map<String, Object> moreMap = (Map<String, Object>) conetMap.get("morebutton");
            if (!StrUtils.isBlank(moreMap.get("menu")) && moreMap.get("menu") instanceof List) {
                List<Object> menuList = (List<Object>) moreMap.get("menu");
                if (menuList.size() > 0) {
                    for (int i = 0; i < menuList.size(); i++) {
                        if (menuList.get(i) == null || !(menuList.get(i) instanceof Map)) {
                            continue;
                        }
                        Map menuMap = (Map) menuList.get(i);
                        toolbar.getMenu().removeItem(i + 2000);
                        // Entries from morebutton.menu never show as action buttons; they are
                        // listed in the overflow menu in list order.
                        toolbar.getMenu().add(i + 3000, i + 2000, i + 1000, menuMap.get("meunname").toString()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                        barAbiliyFunMap.put(String.valueOf(i + 2000), menuMap.get("meunfun").toString());
                    }
                }
            }
        }
    }

    /**
     * 进度条加载((环形的百分比对话框))
     *
     * @param isPay   是否是订单支付，订单支付切记不要进行重复支付
     */
    public void showWebProgress(String content, final boolean isPay) {
        // The dialog is built only on the first call, so the isPay value of that first call fixes
        // the cancel behaviour from then on; later calls only change the message and show it
        // again. When a payment spinner is cancelled with back, a dialog asks the user to confirm:
        // the confirm button finishes the activity and the cancel button reopens the spinner.
        try {
            if (myProgressDialog == null) {
                myProgressDialog = new ProgressDialog(this, 0);
                myProgressDialog
                        .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                myProgressDialog.setMessage(content);
                myProgressDialog.setCancelable(true);//返回键可取消
                myProgressDialog.setCanceledOnTouchOutside(false);//点击外部不取消
                myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (isPay) {
                            new AlertDialog.Builder(WalletWebActivity.this)
                                    .setTitle("提示")
                                    .setMessage("支付还在进行中是否关闭加载框，如关闭加载框，请关闭当前页或查看交易记录以避免重复支付")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            finish(); //返回原来的界面
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    showWebProgress("数据提交中...", true);
                                }
                            }).setCancelable(false).show();
                        }
                    }
                });
            }
            // Showing is skipped while the dialog is already up, so repeated calls do not stack
            // dialogs.
            if (!myProgressDialog.isShowing()) {
                myProgressDialog.setMessage(content);
                myProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*消息处理*/
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Runs on the main thread for every server reply and bridge message. The return value
            // of false lets the Handler fall through to its own handleMessage, which does nothing
            // here.
            if (message.what == DEAL_BALANCE_OK) {
                if (message.obj != null && message.obj instanceof Map) {
                    Map data = (Map) message.obj;
                    //此处走支付密码的弹框，进行密码的验证处理,然后进行订单的支付处理
                    if ("88888".equals(data.get("errorCode"))) {
                        closeProgress();
                        showPayKeyBoard(String.valueOf(data.get("infoCallback")));
                    } else {
                        // On "0" the new payToken is stored for the next request and the result
                        // page for tradeNo is loaded. The spinner stays up until that page commits
                        // and onPageCommitVisible closes it.
                        if ("0".equals(StrUtils.o2s(data.get("errorCode")))) {
                            DE.setGlobalVar("payToken", StrUtils.o2s(data.get("payToken")));
                            walletWebView.loadUrl(getString(R.string.wallet_web_uri) + "/payResult?tradeNo=" + StrUtils.o2s(data.get("tradeNo")));
                            Log.i("ceshijj", getString(R.string.wallet_web_uri) + "/payResult?tradeNo=" + StrUtils.o2s(data.get("tradeNo")));
                        } else {
                            closeProgress();
                            new AlertDialog.Builder(WalletWebActivity.this)
                                    .setTitle("提示")
                                    .setMessage(StrUtils.o2s(data.get("errorMessage")))
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    }).show();
                        }
                        // Any final balance-pay answer, success or error, marks the balance as
                        // possibly changed for the caller.
                        balanceCha = true;
                    }
                }
            } else if (message.what == PAY_ORDER_OK) {
                if (message.obj != null && message.obj instanceof Map) {
                    Map data = (Map) message.obj;
                    if ("0".equals(StrUtils.o2s(data.get("errorCode")))) {
                        DE.setGlobalVar("payToken", StrUtils.o2s(data.get("payToken")));
                        walletWebView.loadUrl(getString(R.string.wallet_web_uri) + "/payResult?tradeNo=" + StrUtils.o2s(data.get("tradeNo")));
                        Log.i("ceshijj", getString(R.string.wallet_web_uri) + "/payResult?tradeNo=" + StrUtils.o2s(data.get("tradeNo")));
                    } else {
                        closeProgress();
                        new AlertDialog.Builder(WalletWebActivity.this)
                                .setTitle("提示")
                                .setMessage(StrUtils.o2s(data.get("errorMessage")))
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }).show();
                    }
                    balanceCha = true;
                }
            } else if (message.what == SET_PWD_OK) {
                // Builds the page callback as name('code','message'). For example, callback
                // "onPwd" with errorCode 0 and message "ok" runs javascript:onPwd('0','ok'). Both
                // branches build the same string; only success stores the new payToken.
                closeProgress();
                if (message.obj != null && message.obj instanceof Map) {
                    Map data = (Map) message.obj;
                    Gson gson = new Gson();
                    Map<String, Object> payData = null;
                    try {
                        payData = gson.fromJson(String.valueOf(data.get("infoCallback")), Map.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (payData == null) {
                        payData = new HashMap<>();
                    }
                    String callbackStr;
                    if ("0".equals(StrUtils.o2s(data.get("errorCode")))) {
                        DE.setGlobalVar("payToken", StrUtils.o2s(data.get("payToken")));
                        callbackStr = StrUtils.o2s(payData.get("callback")) + "('" + StrUtils.o2s(data.get("errorCode")) + "','" + StrUtils.o2s(data.get("errorMessage")) + "')";
                    } else {
                        callbackStr = StrUtils.o2s(payData.get("callback")) + "('" + StrUtils.o2s(data.get("errorCode")) + "','" + StrUtils.o2s(data.get("errorMessage")) + "')";
                    }
                    walletWebView.loadUrl("javascript:" + callbackStr);
                }
            } else if (message.what == MSG_JS_ABILITY_INIT_BAR) {
                try {
                    // Errors from malformed menu JSON are caught here, so a bad toolbar
                    // configuration leaves the page running.
                    abilittBaronloadMenu(message.obj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (message.what == SET_PWD_ERR) {
                closeProgress();
                if (message.obj != null && message.obj instanceof String) {
                    ToastManager.getInstance(WalletWebActivity.this).showToast(StrUtils.o2s(message.obj));
                }
            } else if (message.what == PAY_ORDER_ERR || message.what == DEAL_BALANCE_ERR) {
                // message.obj is the request params. After 4000 ms the result page is loaded and
                // queried by requestId, createAppId "1" and customerId. For example, requestId r1
                // and customerId c9 give
                // /payResult?createRequestId=r1&createAppId=1&createPayCustomerId=c9. The spinner
                // stays up until that page commits.
                if (message.obj != null) {
                    final Map resultMap = (Map) message.obj;
                    //4s之后加载支付结果页显示结果
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String url = String.format(getString(R.string.wallet_web_uri) + "/payResult?createRequestId=%s&createAppId=%s&createPayCustomerId=%s", StrUtils.o2s(resultMap.get("requestId")), "1", StrUtils.o2s(resultMap.get("customerId")));
                            Log.i("ceshijj", url);
                            walletWebView.loadUrl(url);
                        }
                    }, 4000);
                }

            }
            return false;
        }
    });

    /**
     * 是否钱包自己的页面：与钱包交易地址或钱包网页地址同源
     */
    public static boolean isWalletPage(Context context, String url) {
        // A blank URL is never a wallet page. Otherwise the URL must share its scheme and host
        // with either the trade base or the web base; ports and paths are not compared.
        return !StrUtils.isBlank(url) && (isSameOrigin(url, context.getString(R.string.wallet_trade_uri)) ||
                isSameOrigin(url, context.getString(R.string.wallet_web_uri)));
    }

    /**
     * Case-insensitive compare of scheme and host. A page URL without a scheme or host, such as
     * about:blank, gives false, and https against an http base gives false.
     */
    private static boolean isSameOrigin(String pageUrl, String baseUrl) {
        Uri page = Uri.parse(pageUrl);
        Uri base = Uri.parse(baseUrl);
        return page.getScheme() != null && page.getHost() != null
                && page.getScheme().equalsIgnoreCase(base.getScheme())
                && page.getHost().equalsIgnoreCase(base.getHost());
    }

    /*与web进行交互的类*/
    private class JsToJava {

        //该方法不做处理
        @JavascriptInterface
        public void and_oc_inputPayPwd(final String infoCallback) {
        }

        //调起进行余额支付的方法
        @JavascriptInterface
        public void and_oc_balancePay(final String infoCallback) {
            // Bridge methods are called by the WebView on a background thread, so the WebView is
            // read, and the request started, on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /*非当前加载的页面，与本次无关不作响应*/
                    WebBackForwardList list = walletWebView.copyBackForwardList();
                    // The check uses the page that is current when the runnable runs, not the
                    // frame that called the bridge, so a call from a page that is no longer
                    // current is ignored unless a wallet page is now showing.
                    String currentUrl = list.getCurrentItem().getUrl();
                    if (isWalletPage(WalletWebActivity.this, currentUrl)) {
                        dealBalancePay(infoCallback);
                    }
                }
            });
        }

        //调起设置支付密码的方法
        @JavascriptInterface
        public void and_oc_setingPayPwd(final String infoCallback) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /*与余额支付一样，只响应钱包自己的页面*/
                    String currentUrl = walletWebView.copyBackForwardList().getCurrentItem().getUrl();
                    // Setting the password is gated on the same wallet-origin check as balance
                    // payment.
                    if (isWalletPage(WalletWebActivity.this, currentUrl)) {
                        resetPwd(infoCallback);
                    }
                }
            });
        }

        /**
         * 进入选择联系人的界面
         */
        @JavascriptInterface
        public void and_oc_getContact(String infoCallback) {
            // Stores the callback and opens the contact picker with an empty preselection list;
            // the picker's result comes back through onActivityResult.
            contactInfoCallback = infoCallback;
            Intent personnelIntent = new Intent(WalletWebActivity.this, MultiSelectActivity.class);
            ArrayList<Contact> chosenContacts = new ArrayList<Contact>();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", chosenContacts);
            personnelIntent.putExtras(bundle);
            startActivityForResult(personnelIntent, REQUESTCODE_FROM_JS_CHOOSE_CONTACT);
        }


        //调起返回的的方法
        @JavascriptInterface
        public void and_oc_goBack(final String pager) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Takes "0" to step back in the history and "1" to finish with the balance
                    // result. Any other value, including "0" with no history left, brings
                    // HybridPubNumActivity to the front with flag "pay" and closes this page.
                    if ("0".equals(pager) && walletWebView.canGoBack()) {
                        walletWebView.goBack();
                    } else if ("1".equals(pager)) {
                        setResult(balanceCha ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                        finish(); //返回原来的界面
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(WalletWebActivity.this, HybridPubNumActivity.class);
                        intent.putExtra("flag", "pay");
                        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(intent);
                        finish(); //返回原来的界面
                    }
                }
            });
        }


        /*利用js的方法来进行数据的动态加载*/
        @JavascriptInterface
        public void and_oc_baronload(final String param) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The config goes through mHandler, whose branch wraps menu building in a
                    // try-catch.
                    Message msg = Message.obtain();
                    msg.what = MSG_JS_ABILITY_INIT_BAR;
                    msg.obj = param;
                    mHandler.sendMessage(msg);
                }
            });
        }

        /*刷新当前的界面*/
        @JavascriptInterface
        public void and_oc_refreshUrl(final String param) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebBackForwardList list = walletWebView.copyBackForwardList();
                    // Recording the URL before reloading lets onPageCommitVisible recognise the
                    // reload and hide the error overlay.
                    errorUrl = list.getCurrentItem().getUrl();
                    walletWebView.loadUrl(list.getCurrentItem().getUrl());
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择的联系人交给页面的回调
        if (requestCode == REQUESTCODE_FROM_JS_CHOOSE_CONTACT && resultCode == RESULT_OK && data != null) {
            List<Map<String, String>> contacts = new ArrayList<>();
            for (Contact contact : (List<Contact>) data.getExtras().getSerializable("data")) {
                Map<String, String> item = new HashMap<>();
                item.put("userId", contact.getEmp_id());
                item.put("name", contact.getEmp_name());
                item.put("workno", contact.getEmp_work_num());
                item.put("mobile", contact.getEmp_mob());
                contacts.add(item);
            }
            Gson gson = new Gson();
            Map<String, Object> info = null;
            try {
                info = gson.fromJson(contactInfoCallback, Map.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (info != null && !StrUtils.isBlank(info.get("callback"))) {
                walletWebView.loadUrl("javascript:" + info.get("callback") + "(" + gson.toJson(contacts) + ")");
            }
        }
    }


}
