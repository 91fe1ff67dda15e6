/*
 * A singleton that refreshes the C2 token, but only while a user is logged in.
 */
package core.eamp.cc.net.http;

import android.util.Log;

import c2.C2AuthUtils;
import core.eamp.cc.base.application.BaseApplication;
import core.eamp.cc.base.engine.DE;

/**
 * 登录后刷新C2口令
 */
public class TokenHelper {

    private static final TokenHelper instance = new TokenHelper();

    public static TokenHelper getInstance() {
        return instance;
    }

    /**
     * The caller name is used only in the debug log. A null callback is passed, so no result comes
     * back.
     */
    public void loginRefreshToken(String caller) {
        if (DE.isLogin()) {
            Log.d("TokenHelper", "refresh token for " + caller);
            C2AuthUtils.getInstance(BaseApplication.getInstance()).c2UpdateToken(null);
        }
    }
}
