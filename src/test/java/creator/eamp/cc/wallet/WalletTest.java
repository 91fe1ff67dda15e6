/*
 * Exercises the wallet's native screen and its web-page bridge under Robolectric, against a
 * locally started gateway whose wallet state the tests read and set. Web tests open
 * WalletWebActivity on a cashier URL and call the page's ecloud JavaScript interface by
 * reflection, as the page's script would. They then watch the WebView's last loaded URL for the
 * javascript: callback and check the gateway's account map for the effect. The password keypad is
 * driven by clicking buttons labelled with each digit in the latest popup window.
 */
package creator.eamp.cc.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.wallet.ui.activity.HybridPubNumActivity;
import creator.eamp.cc.wallet.ui.activity.WalletWebActivity;
import gateway.GatewayServer;
import testutil.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Kept across tests. Its wallet.paid flag is reset before each test because the balance-pay
     * test sets it.
     */
    private static GatewayServer gateway;

    @BeforeClass
    public static void startServers() {
        gateway = GatewayServer.start();
    }

    @Before
    public void signIn() throws Exception {
        // Reset first, so a test that left paid set cannot make a later payment succeed.
        gateway.wallet.paid = false;
        AppTestSupport.signIn("zhangsan", "u1001");
    }

    private static String walletPage(String path) {
        // Appends a path to the configured wallet base URI, so expected URLs follow that resource.
        return RuntimeEnvironment.getApplication().getString(R.string.wallet_web_uri) + path;
    }

    private static WalletWebActivity page() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletWebActivity.class).putExtra("url", walletPage("/cashier/1001"));
        WalletWebActivity page = Robolectric.buildActivity(WalletWebActivity.class, intent).setup().get();
        shadowOf(webView(page)).pushEntryToHistory(intent.getStringExtra("url")); // the page has loaded
        return page;
    }

    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.wallet_webview);
    }

    /** The page's part: a call on the "ecloud" bridge. */
    private static void bridge(Activity activity, String method, String argument) throws Exception {
        Object ecloud = shadowOf(webView(activity)).getJavascriptInterface("ecloud");
        // Looks up a public one-String method by name. setAccessible lets it be invoked even when
        // the interface class itself is not public.
        Method call = ecloud.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(ecloud, argument);
        // Idles the main looper, so work that the bridge posts there runs before the test
        // continues.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void typePassword(String digits) {
        // Takes the latest popup, which must be the keypad opened by the balance-pay call.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (char digit : digits.toCharArray()) {
            press(popup.getContentView(), String.valueOf(digit));
        }
    }

    private static void press(View view, String label) {
        // Depth-first search that clicks every Button labelled label, so each digit is pressed
        // once per matching key.
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                press(((ViewGroup) view).getChildAt(i), label);
            }
        }
    }

    @Test
    public void theWalletShowsTheBalanceAndAGridItemOpensItsPage() {
        ActivityController<HybridPubNumActivity> controller = Robolectric.buildActivity(HybridPubNumActivity.class).setup();
        HybridPubNumActivity wallet = controller.get();
        TextView balance = (TextView) wallet.findViewById(R.id.wallet_balance_tv);
        // The balance arrives asynchronously from the gateway, so its text is polled.
        waitFor(() -> "¥100.00".contentEquals(balance.getText()));

        RecyclerView grid = (RecyclerView) wallet.findViewById(R.id.pay_pub_recycler);
        // Lays the grid out so child 1 exists. Clicking it must start the trade-list page for the
        // same account.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(1).performClick();
        assertEquals(walletPage("/tradeListqueryPage/1001"), shadowOf(wallet).getNextStartedActivity().getStringExtra("url"));
        // After recreation, exactly one fragment must remain, not a duplicate.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void settingAPayPasswordReachesTheServiceAndThePage() throws Exception {
        WalletWebActivity page = page();
        // The JSON carries both passwords, mobile, code, and the name of the page function to call
        // back.
        bridge(page, "and_oc_setingPayPwd", "{\"pwd\":\"123456\",\"pwdagain\":\"123456\",\"mobile\":\"13800000001\",\"inputCode\":\"1234\",\"callback\":\"onPwd\"}");
        waitFor(() -> shadowOf(webView(page)).getLastLoadedUrl().startsWith("javascript:onPwd("));
        // The page is answered by loading a javascript: URL that calls onPwd with a result code
        // and message.
        assertEquals("javascript:onPwd('0','设置成功')", shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals("123456", gateway.wallet.account("1001").get("payPwd"));
    }

    @Test
    public void aBalancePayAsksForThePasswordAndEndsUnpaidUnlessTheServicePays() throws Exception {
        // Seeds the account's pay password, which typePassword then enters.
        gateway.wallet.account("1001").put("payPwd", "654321");
        WalletWebActivity page = page();
        String pay = "{\"payParam\":{\"totalFee\":500.0,\"orderNo\":\"o1\"}}";
        bridge(page, "and_oc_balancePay", pay);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        typePassword("654321");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // With paid false, the correct password still ends in an alert with this message.
        assertEquals("支付未完成", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Second round: once the service pays, the page moves to its payResult URL and the stored
        // balance drops.
        gateway.wallet.paid = true;
        bridge(page, "and_oc_balancePay", pay);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        typePassword("654321");
        waitFor(() -> shadowOf(webView(page)).getLastLoadedUrl().startsWith(walletPage("/payResult?tradeNo=")));
        // The balance is stored as a long; 9500 is the value required after this single order.
        assertEquals(9500L, gateway.wallet.account("1001").get("balance"));
    }

    @Test
    public void aPickedContactReachesThePage() throws Exception {
        WalletWebActivity page = page();
        bridge(page, "and_oc_getContact", "{\"callback\":\"onContact\"}");
        // The bridge call starts a contact picker for result, whose reply is built by hand.
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        Contact lisi = new Contact();
        lisi.setEmp_id("u1002");
        lisi.setEmp_name("李四");
        Bundle picked = new Bundle();
        // Contacts go under the data key as a Serializable ArrayList.
        picked.putSerializable("data", new ArrayList<>(Arrays.asList(lisi)));
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtras(picked));
        String script = shadowOf(webView(page)).getLastLoadedUrl();
        // The callback receives a JSON array in which the contact's emp id appears as userId and
        // the name is carried along.
        assertTrue(script, script.startsWith("javascript:onContact([{") && script.contains("\"userId\":\"u1002\"") && script.contains("李四"));
    }
}
