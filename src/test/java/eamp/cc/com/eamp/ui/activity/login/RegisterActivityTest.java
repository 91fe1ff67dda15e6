/*
 * Tests the register and reset-password pages, which are both RegisterActivity, opened from
 * different links on the sign-in screen. fill() enters a phone number and requests a code. It
 * waits for the gateway to record the code in smsCodes, types that code or a given one, and
 * submits. Success is proven by asking the gateway for tokens with the new credentials, and @After
 * removes users that tests created.
 */
package eamp.cc.com.eamp.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import eamp.cc.com.eamp.R;
import gateway.GatewayServer;
import testutil.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static GatewayServer gateway;
    /**
     * Ids of the users present when the gateway started. removeNewUsers trims the users map back
     * to this set.
     */
    private static Set<String> seeded;

    @BeforeClass
    public static void startServers() {
        gateway = GatewayServer.start();
        seeded = new HashSet<>(gateway.users.keySet());
    }

    /** Users made here leave the gateway, whose contact book other tests read. */
    @After
    public void removeNewUsers() {
        // retainAll on the key set removes the matching entries from the users map itself.
        gateway.users.keySet().retainAll(seeded);
    }

    /** Opens the register page from a link of the sign-in screen. */
    private static RegisterActivity open(int link) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(link).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        // The intent that the link started is passed on, so the page opens with whatever extras
        // the sign-in screen set.
        return Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
    }

    /** Fills the form, asking for a code that the phone gets; code null takes the one sent. */
    private static void fill(Activity page, String phone, String code, String password) {
        ((EditText) page.findViewById(R.id.register_phonenum)).setText(phone);
        page.findViewById(R.id.btnverify).performClick();
        // The code is recorded asynchronously. Once it exists, the verify button's label must be a
        // countdown ending in "秒".
        waitFor(() -> gateway.accounts.smsCodes.containsKey(phone));
        assertTrue(((TextView) page.findViewById(R.id.btnverify)).getText().toString().endsWith("秒"));
        ((EditText) page.findViewById(R.id.etCaptcha)).setText(code == null ? gateway.accounts.smsCodes.get(phone) : code);
        ((EditText) page.findViewById(R.id.etCaptchaSecond)).setText(password);
        ((EditText) page.findViewById(R.id.etCaptchaSecond_again)).setText(password);
        // The password goes into both password fields before submitting.
        page.findViewById(R.id.btnregister).performClick();
    }

    @Test
    public void aRegisteredPhoneSignsIn() throws Exception {
        RegisterActivity page = open(R.id.login_register);
        // A null code makes fill type the code that was actually sent.
        fill(page, "13900000001", null, "abc123");
        waitFor(page::isFinishing);
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(AppTestSupport.issueTokens("13900000001", "abc123").containsKey("access_token"));
    }

    @Test
    public void aWrongCodeIsRefused() {
        RegisterActivity page = open(R.id.login_register);
        // The typed code is not the one that was sent, so the page must show an error toast and
        // stay open.
        fill(page, "13900000002", "000000x", "abc123");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
    }

    @Test
    public void aResetPasswordSignsIn() throws Exception {
        Map<String, Object> user = new HashMap<>();
        user.put("userId", "u9001");
        user.put("loginName", "reset");
        user.put("password", "123456");
        user.put("phone", "13900000003");
        // Seeds an account with this phone so that a reset has something to change. u9001 was not
        // seeded, so removeNewUsers deletes it afterwards.
        gateway.users.put("u9001", user);
        RegisterActivity page = open(R.id.login_reset_password);
        fill(page, "13900000003", null, "newpw1");
        waitFor(page::isFinishing);
        // The reset page returns the phone in its result intent.
        assertEquals("13900000003", shadowOf(page).getResultIntent().getStringExtra("phone"));
        assertTrue(AppTestSupport.issueTokens("reset", "newpw1").containsKey("access_token"));
    }
}
