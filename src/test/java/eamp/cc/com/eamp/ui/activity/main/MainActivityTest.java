/*
 * Tests MainActivity with u1001 signed in against the gateway. It covers tab switching, leaving
 * with the back key, background loading of the unread count, contacts and apps, the version check,
 * token refresh and both logout paths. Every screen is opened through open(), which records its
 * controller. destroy() and the @After use those controllers to pause, stop and destroy
 * activities. The @After also puts the gateway's versionCode back to 1, because one test raises
 * it. started() drains the queue of started intents, so each check sees only intents that were not
 * read before.
 */
package eamp.cc.com.eamp.ui.activity.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import core.eamp.cc.base.constant.Constant;
import core.eamp.cc.base.engine.DE;
import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.dbhelper.PublicAccountHelper;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import eamp.cc.com.eamp.R;
import eamp.cc.com.eamp.ui.activity.login.LoginActivity;
import eamp.cc.com.eamp.ui.activity.setting.EditPersonInfoActivity;
import eamp.cc.com.eamp.ui.activity.setting.VersionCheckActivity;
import gateway.GatewayServer;
import testutil.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static GatewayServer gateway;

    @BeforeClass
    public static void startServers() {
        gateway = GatewayServer.start();
    }

    @Before
    public void signIn() throws Exception {
        AppTestSupport.signIn("zhangsan", "u1001");
    }

    /**
     * Controllers for every MainActivity this test opened, in opening order.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    /** Opens the main screen; the system destroys it after the test, which unregisters its receiver. */
    private MainActivity open() {
        // setup() takes the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        return controller.get();
    }

    private void destroy(MainActivity main) {
        // Matches by identity and destroys early. The @After then skips that activity because
        // isDestroyed is true.
        for (ActivityController<MainActivity> controller : opened) {
            if (controller.get() == main) {
                controller.pause().stop().destroy();
            }
        }
    }

    @After
    public void closeAndSameVersion() {
        for (ActivityController<MainActivity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        gateway.accounts.version.put("versionCode", 1);
    }

    private static String shownTab(MainActivity main) {
        // Runs pending main-looper tasks so fragment transactions are applied first. Only a
        // fragment in main_content that is added and not hidden counts, and the method returns
        // null if there is none.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden() && fragment.getId() == R.id.main_content) {
                return fragment.getClass().getSimpleName();
            }
        }
        return null;
    }

    /** The activities the screen started, by class name, leaving none behind. */
    private static List<String> started(MainActivity main) {
        List<String> names = new ArrayList<>();
        // Pops intents until none are left. An intent without a component, such as the home
        // intent, is recorded by its action.
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void theTabsSwitchAndBackTwiceLeavesToTheHomeScreen() {
        MainActivity main = open();
        BottomNavigationBar bar = (BottomNavigationBar) main.findViewById(R.id.bnv_main);
        assertEquals("HomeFragment", shownTab(main));
        String[] tabs = {"HomeFragment", "MySessionFragment", "ContactFragment", "PubAccountFragment", "PersonFragment"};
        // Goes from the last tab to the first. Tab 0 is already selected, so every selection
        // changes the shown fragment and the walk ends back at HomeFragment.
        for (int i = tabs.length - 1; i >= 0; i--) {
            bar.selectTab(i);
            assertEquals(tabs[i], shownTab(main));
        }
        bar.selectTab(4);
        ShadowLooper.idleMainLooper();
        assertEquals("张三", ((TextView) main.findViewById(R.id.person_name)).getText().toString());
        main.findViewById(R.id.person_info).performClick();
        assertEquals(EditPersonInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The first back press only shows a toast and starts nothing. The second starts an
        // ACTION_MAIN intent, which is the only intent recorded.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(started(main).isEmpty());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("[" + Intent.ACTION_MAIN + "]", started(main).toString());
    }

    @Test
    public void withoutOpeningTheirTabsTheUnreadCountShowsAndTheContactBookAndAppsAreLoaded() {
        Map<String, Object> text = new HashMap<>();
        text.put("type", "text");
        text.put("content", Collections.singletonMap("text", "在吗"));
        // The message arrives before the screen opens, so the count must come without the messages
        // tab ever being opened.
        gateway.im.send(gateway.im.p2p("u1002", "u1001"), "u1002", text);
        MainActivity main = open();
        TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar_item_container)).getChildAt(1)
                .findViewById(R.id.fixed_bottom_navigation_badge);
        // Waits for the badge text, contact u1002 and app a2 to be present, although none of their
        // tabs is opened.
        waitFor(() -> badge.length() > 0 && ContactDaoHelper.queryContactById("u1002") != null && PublicAccountHelper.getPublicById("a2") != null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the clock goes on, as on a device
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge shows the sum of badgeNumber over all locally stored sessions.
        assertEquals(String.valueOf(SessionDaoHelper.queryAllSessions().stream().mapToInt(session -> session.badgeNumber).sum()), badge.getText().toString());
    }

    @Test
    public void aNewerVersionOpensTheVersionScreenAndAnEqualOneDoesNot() throws Exception {
        MainActivity same = open();
        // Gives the first screen time to get the version answer. At versionCode 1 the version
        // screen must not start.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertFalse(started(same).contains(VersionCheckActivity.class.getName()));

        // Raising the server's versionCode to 2 makes the next screen open VersionCheckActivity.
        gateway.accounts.version.put("versionCode", 2);
        gateway.accounts.version.put("versionName", "2.0");
        MainActivity main = open();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent check = shadowOf(main).getNextStartedActivity();
        assertEquals(VersionCheckActivity.class.getName(), check.getComponent().getClassName());
        VersionCheckActivity page = Robolectric.buildActivity(VersionCheckActivity.class, check).setup().get();
        waitFor(() -> "新版本 2.0".equals(((TextView) page.findViewById(R.id.version_name)).getText().toString()));
        page.findViewById(R.id.version_download).performClick();
        Intent download = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download opens the gateway base URI followed by /files/eamp.apk.
        assertEquals(gateway.baseUri() + "/files/eamp.apk", download.getDataString());
    }

    @Test
    public void anInactiveTokenIsRefreshedAndARefusedRefreshLogsOut() {
        // With a stored token the server does not accept, opening the screen must refresh it while
        // staying signed in and starting nothing.
        DE.setGlobalVar(Constant.C2_ACCESS_TOKEN, "expired");
        MainActivity main = open();
        waitFor(() -> !"expired".equals(DE.getGlobalVar(Constant.C2_ACCESS_TOKEN)));
        assertTrue(DE.isLogin());
        assertTrue(started(main).isEmpty());
        destroy(main);

        gateway.revokeTokens("u1001"); // at the server, so that no refresh still on its way undoes it
        MainActivity refused = open();
        // Once the refresh is refused, the screen finishes, signs out and starts the sign-in
        // screen.
        waitFor(refused::isFinishing);
        destroy(refused);
        assertFalse(DE.isLogin());
        assertTrue(started(refused).contains(LoginActivity.class.getName()));
    }

    @Test
    public void logOutClearsTheLoginAndTheDeviceAndShowsSignIn() {
        MainActivity main = open();
        ((BottomNavigationBar) main.findViewById(R.id.bnv_main)).selectTab(4);
        ShadowLooper.idleMainLooper();
        // Sets customerId so that logout clearing it to "" can be seen.
        DE.setGlobalVar("customerId", "1001");
        main.findViewById(R.id.person_logout).performClick();
        assertFalse(DE.isLogin());
        assertEquals("", DE.getGlobalVar("customerId"));
        assertTrue(started(main).contains(LoginActivity.class.getName()));
        // The device is removed from the gateway's push registry asynchronously.
        waitFor(() -> !gateway.push.devices.containsKey("u1001"));
    }

    @Test
    public void aForcedLogoutAtWakeUpAsksAndLogsOut() {
        // With u1001 marked as forced out, opening the screen shows a dialog whose positive button
        // signs out and starts the sign-in screen.
        gateway.accounts.forcedOut.add("u1001");
        MainActivity main = open();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(DE.isLogin());
        assertTrue(started(main).contains(LoginActivity.class.getName()));
    }
}
