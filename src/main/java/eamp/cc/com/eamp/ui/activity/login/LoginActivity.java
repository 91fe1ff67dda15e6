/*
 * Signs the user in through the C2 authorization page in a WebView, or goes straight to
 * MainActivity when already logged in. onRedirect catches the page's jump to the C2 redirect URI
 * and reads its code. signIn trades the code for tokens and then fetches the user. saveLogin
 * stores the tokens, user id and storage paths, saves the user, refreshes it from the contacts
 * service and opens the main screen. A failure along the way shows a toast and reloads the
 * authorization page.
 */
package eamp.cc.com.eamp.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import c2.C2AuthUtils;
import c2.ReqCallBack;
import core.eamp.cc.base.constant.Constant;
import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.utils.StorageEngine;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;
import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import eamp.cc.com.eamp.R;
import eamp.cc.com.eamp.ui.activity.main.MainActivity;

/**
 * 登录：C2 授权页登录，拿到授权码后换取口令与用户信息
 */
public class LoginActivity extends BaseActivity {

    private WebView loginWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.login_toolbar);
        toolbar.setTitle(R.string.login_title);
        // Returns before the WebView is set up, so loginWebView stays null on this path.
        if (DE.isLogin()) {
            openMain();
            return;
        }
        loginWebView = (WebView) findViewById(R.id.login_webview);
        loginWebView.getSettings().setJavaScriptEnabled(true);
        // Both overloads are overridden because older systems call the String one and newer ones
        // the request one; both end in onRedirect.
        loginWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onRedirect(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return onRedirect(request.getUrl().toString());
            }
        });
        loginWebView.loadUrl(C2AuthUtils.getAuthHtmlUrl());
        findViewById(R.id.login_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        findViewById(R.id.login_reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class).putExtra("reSetPwd", "1"));
            }
        });
    }

    /**
     * 授权页跳回回调地址时带着授权码
     */
    private boolean onRedirect(String url) {
        // Any other URL is left to the WebView to load normally.
        if (!url.startsWith(ServerEngine.getC2RedictUri())) {
            return false;
        }
        String code = StrUtils.URLRequest(url).get("code");
        if (StrUtils.isBlank(code)) {
            loginFailed("授权失败");
        } else {
            signIn(code);
        }
        // true keeps the WebView from loading the redirect URI, whether or not a code was found.
        return true;
    }

    private void signIn(String code) {
        // The progress stays up until saveLogin's contact call returns or loginFailed closes it.
        showProgress("正在登录...");
        final C2AuthUtils c2AuthUtils = C2AuthUtils.getInstance(this);
        c2AuthUtils.c2GetAccessToken(code, new ReqCallBack() {
            @Override
            public void onReqSuccess(final Map token) {
                if (StrUtils.isBlank(token.get("access_token"))) {
                    loginFailed("授权失败");
                    return;
                }
                // 取用户信息要用这个口令
                DE.setGlobalVar(Constant.C2_ACCESS_TOKEN, StrUtils.o2s(token.get("access_token")));
                c2AuthUtils.c2GetUserInfo(new ReqCallBack() {
                    @Override
                    public void onReqSuccess(Map user) {
                        saveLogin(token, user);
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // Clears the token stored above, so a half-finished login leaves none
                        // behind.
                        DE.setGlobalVar(Constant.C2_ACCESS_TOKEN, "");
                        loginFailed(errorMsg);
                    }
                });
            }

            @Override
            public void onReqFailed(String errorMsg) {
                loginFailed(errorMsg);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void saveLogin(Map token, Map user) {
        DE.setGlobalVar(Constant.C2_REFRESH_TOKEN, StrUtils.o2s(token.get("refresh_token")));
        DE.setGlobalVar(Constant.C2_SSO_TOKEN, StrUtils.o2s(token.get("sso_token")));
        // The access token is also kept as a cookie string of the form C2AT=<token>.
        DE.setGlobalVar(Constant.C2_COOKIE, "C2AT=" + token.get("access_token"));
        DE.setGlobalVar(Constant.IS_NEW_VERSION, Constant.TRUE);
        // Set before the contact request below, whose path is built from DE.getUserId().
        DE.setUserId(StrUtils.o2s(user.get("userId")));
        StorageEngine.initPath();
        LoginUserHelper.initLoginInfo2DB(user);
        ServerEngine.serverCallRest("GET", "/cp/v2/contacts/" + DE.getUserId(), null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> params) {
                // The contact record overwrites the saved login info only when the reply carries a
                // map under data. A failed or different reply still ends in the main screen, with
                // the C2 user info kept.
                if (success && data.get("data") instanceof Map) {
                    LoginUserHelper.initLoginInfo2DB((Map<String, Object>) data.get("data"));
                }
                closeProgress();
                openMain();
                return false;
            }
        });
    }

    private void loginFailed(String errorMsg) {
        closeProgress();
        ToastManager.getInstance(this).showToast(errorMsg);
        // Reloads the authorization page so the user can try again.
        loginWebView.loadUrl(C2AuthUtils.getAuthHtmlUrl());
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish keeps the login screen out of the back stack.
        finish();
    }
}
