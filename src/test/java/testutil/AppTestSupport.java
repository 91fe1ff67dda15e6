package testutil;

import android.os.Looper;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import c2.C2AuthUtils;
import core.eamp.cc.base.constant.Constant;
import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerEngine;
import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import gateway.GatewayServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plays the browser's part on the C2 sign-in page, and waits for the app's callbacks. */
public class AppTestSupport {

    /** Fills the stand-in's sign-in form; returns where the page redirects to, or null when it stays. */
    public static String submitSignInForm(String loginName, String password) throws IOException {
        HttpURLConnection page = (HttpURLConnection) new URL(C2AuthUtils.getAuthHtmlUrl()).openConnection();
        String html = new String(readAll(page), StandardCharsets.UTF_8);
        StringBuilder form = new StringBuilder("username=" + GatewayServer.encode(loginName) + "&password=" + GatewayServer.encode(password));
        Matcher hidden = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
        while (hidden.find()) {
            form.append('&').append(hidden.group(1)).append('=').append(GatewayServer.encode(hidden.group(2)));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(ServerEngine.getC2AuthUrl() + "oauth2/authorize").openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        post.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        return post.getResponseCode() == 302 ? post.getHeaderField("Location") : null;
    }

    /** Signs in at the stand-in without the sign-in screen; returns the token reply. */
    public static Map<String, Object> issueTokens(String loginName, String password) throws IOException {
        String code = submitSignInForm(loginName, password).replaceAll(".*code=", "");
        URL url = new URL(ServerEngine.getC2AuthUrl() + "oauth2/access_token?grant_type=authorization_code&code=" + code
                + "&client_id=" + ServerEngine.getC2AuthClientId() + "&client_secret=" + ServerEngine.getC2AuthClientSecret());
        return GatewayServer.gson.fromJson(new String(readAll((HttpURLConnection) url.openConnection()), StandardCharsets.UTF_8), Map.class);
    }

    /** Stores a login for the seeded user as the sign-in screen would, without the screen. */
    public static void signIn(String loginName, String userId) throws IOException {
        ToastManager.instance = null; // its toast belongs to the previous test's application
        Map<String, Object> tokens = issueTokens(loginName, "123456");
        DE.setUserId(userId);
        DE.setGlobalVar(Constant.C2_ACCESS_TOKEN, (String) tokens.get("access_token"));
        DE.setGlobalVar(Constant.C2_REFRESH_TOKEN, (String) tokens.get("refresh_token"));
        DE.setGlobalVar(Constant.C2_SSO_TOKEN, (String) tokens.get("sso_token"));
        DE.setGlobalVar(Constant.IS_NEW_VERSION, Constant.TRUE);
        DE.setGlobalVar(Constant.C2_COOKIE, "C2AT=" + tokens.get("access_token"));
        LoginUserHelper.initLoginInfo2DB(GatewayServer.publicUser(GatewayServer.start().users.get(userId)));
    }

    /** Runs the main looper until the condition holds (network callbacks arrive from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Taps a view guarded against double taps, a second after the last tap. */
    public static void tap(View view) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
    }

    private static byte[] readAll(HttpURLConnection connection) throws IOException {
        try (java.io.InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
