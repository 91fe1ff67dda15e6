/*
 * Tests the sign-in flow against the gateway. launch() resolves the manifest's launcher activity
 * and starts it as a launcher would. The sign-in WebView should load the OAuth authorize page.
 * Redirects are handed straight to the WebView client's shouldOverrideUrlLoading, standing in for
 * the page navigating after the sign-in form is posted. Each test then checks what the app stored
 * and which screen it started.
 */
package eamp.cc.com.eamp.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import c2.C2AuthUtils;
import core.eamp.cc.base.constant.Constant;
import core.eamp.cc.base.engine.DE;
import core.eamp.cc.net.http.ServerEngine;
import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.entity.LoginUser;
import eamp.cc.com.eamp.R;
import eamp.cc.com.eamp.ui.activity.main.MainActivity;
import gateway.GatewayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppTestSupport.submitSignInForm;
import static testutil.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startServers() {
        // No user is signed in up front, because these tests drive sign-in themselves.
        GatewayServer.start();
    }

    /** The activity the manifest marks MAIN/LAUNCHER, started as the launcher would. */
    private static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity that matches MAIN/LAUNCHER in this package.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, main).setup().get();
    }

    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.login_webview);
    }

    private static void followRedirect(Activity activity, String location) {
        WebView webView = webView(activity);
        // The assertion requires the client to take over the redirect rather than let the WebView
        // load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location));
    }

    @Test
    public void launchShowsTheSignInPage() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof LoginActivity);
        assertEquals(C2AuthUtils.getAuthHtmlUrl(), shadowOf(webView(activity)).getLastLoadedUrl());
        // The authorize URL is the auth server base followed by oauth2/authorize and a client_id
        // query.
        assertTrue(C2AuthUtils.getAuthHtmlUrl().startsWith(ServerEngine.getC2AuthUrl() + "oauth2/authorize?client_id="));
    }

    @Test
    public void signingInStoresALogin() throws Exception {
        Activity activity = launch();
        // submitSignInForm posts the credentials and returns the redirect location that carries
        // the authorization code.
        followRedirect(activity, submitSignInForm("zhangsan", "123456"));
        // The code is exchanged for tokens in the background.
        waitFor(DE::isLogin);
        assertEquals("u1001", DE.getUserId());
        // The stored cookie is the access token with "C2AT=" in front of it.
        assertEquals("C2AT=" + DE.getGlobalVar(Constant.C2_ACCESS_TOKEN), DE.getGlobalVar(Constant.C2_COOKIE));
        assertFalse(DE.getGlobalVar(Constant.C2_REFRESH_TOKEN).isEmpty());
        // Profile fields such as workno appear only after a later load, so the test waits for
        // workno and not just for the user record.
        waitFor(() -> LoginUserHelper.getLoginUser("u1001") != null && LoginUserHelper.getLoginUser("u1001").getValue("workno") != null);
        LoginUser user = LoginUserHelper.getLoginUser("u1001");
        assertEquals("张三", user.getUserName());
        assertEquals("1001", user.getValue("workno"));
        assertEquals("13800000001", user.getValue("phone"));
        assertEquals("研发部", user.getValue("dept"));
        // After sign-in, the main screen is started and the sign-in screen finishes.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordOrARefusedCodeStoresNone() throws Exception {
        // With a wrong password the form yields no redirect, so submitSignInForm returns null.
        assertNull(submitSignInForm("zhangsan", "wrong"));

        Activity activity = launch();
        // A code the server never issued makes the exchange fail. The app shows a toast, stores no
        // user and reloads the authorize page.
        followRedirect(activity, ServerEngine.getC2RedictUri() + "?code=not-issued");
        waitFor(() -> "授权过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DE.isLogin());
        assertTrue(DE.getGlobalVar("userId") == null || DE.getGlobalVar("userId").isEmpty());
        assertEquals(C2AuthUtils.getAuthHtmlUrl(), shadowOf(webView(activity)).getLastLoadedUrl());
    }
}
