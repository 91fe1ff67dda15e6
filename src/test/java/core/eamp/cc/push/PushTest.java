/*
 * Tests the push path with one gateway shared by the class. Before each test the user signs in and
 * earlier device rows are dropped. MainActivity is started, which starts push, and is then sent to
 * the background. Services are then driven by hand until MessageService reports its MQTT link
 * alive. runServices builds the push services, registers their binders and delivers queued start
 * intents, and stopPush destroys them afterwards. receive sends a chat message and then a
 * session-update push and waits for the new-message broadcast. The tests cover registration,
 * notifications and quiet hours, do-not-disturb channels, unread badges, forced logout from
 * another terminal, and logout.
 */
package core.eamp.cc.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ccrnlib.IRemoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import core.eamp.cc.base.application.BaseApplication;
import core.eamp.cc.base.constant.Constant;
import core.eamp.cc.base.engine.DE;
import eamp.cc.com.eamp.R;
import eamp.cc.com.eamp.ui.activity.im.MyPublicAppDetialActivity;
import eamp.cc.com.eamp.ui.activity.setting.MessageSettingActivity;
import eamp.cc.com.eamp.ui.activity.main.MainActivity;
import eamp.cc.com.eamp.ui.activity.setting.LoginForceActivity;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import gateway.GatewayServer;
import testutil.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static GatewayServer gateway;
    private final Application app = RuntimeEnvironment.getApplication();
    /** The services the app started, by class, run as the system runs them. */
    private final Map<String, Service> running = new LinkedHashMap<>();
    /**
     * Kept so tests can bring the main screen back and tearDown can destroy it.
     */
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServers() {
        gateway = GatewayServer.start();
    }

    @Before
    public void signInAndStartPush() throws Exception {
        AppTestSupport.signIn("zhangsan", "u1001");
        gateway.push.devices.remove("u1001"); // rows of an earlier test's start
        main = Robolectric.buildActivity(MainActivity.class).setup(); // it starts push
        // Each test starts with the app in the background, and the badge test brings it back with
        // restart().resume().
        main.pause().stop();
        // Robolectric only records startService calls, so each poll builds any service not yet
        // running and feeds it the queued starts until MQTT is connected.
        waitFor(() -> {
            runServices();
            return connected();
        });
    }

    @After
    public void stopPush() {
        // The activity is destroyed first, then every service this test built.
        main.destroy();
        for (Service service : running.values()) {
            service.onDestroy();
        }
    }

    /** Creates each service that was started or will be bound, and hands it its start commands. */
    private void runServices() {
        // MessageService and the service named by MqttServiceHelp.mLocalService. Each is built
        // once and reused on later polls, so its state carries over.
        for (String name : new String[]{MessageService.class.getName(), MqttServiceHelp.mLocalService}) {
            if (!running.containsKey(name)) {
                Intent intent = new Intent().setClassName(app, name);
                Service service;
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                running.put(name, service);
                // Registers the built service's binder, so later bindService calls for this intent
                // connect to this same instance.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, name), service.onBind(intent));
            }
        }
        Intent started;
        // Delivers the recorded starts in order, each to the instance for its component class. It
        // assumes every started service is one of the two built above.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            running.get(started.getComponent().getClassName()).onStartCommand(started, 0, 1);
        }
    }

    private IRemoteService remote() {
        // Binds again on each call and wraps the binder as the AIDL interface. In the same process
        // asInterface returns the local object, so calls are direct.
        return IRemoteService.Stub.asInterface(running.get(MessageService.class.getName()).onBind(new Intent()));
    }

    private boolean connected() {
        try {
            // Reports false until MessageService exists, so an early poll does not fail before
            // runServices has built it.
            return running.containsKey(MessageService.class.getName()) && remote().isMqttAlive();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a text body: type "text" and content holding the text.
     */
    private static Map<String, Object> text(String text) {
        Map<String, Object> body = new HashMap<>();
        body.put("type", "text");
        body.put("content", Collections.singletonMap("text", text));
        return body;
    }

    private int notifications() {
        // Counts the notifications currently posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void afterSignInTheDeviceIsRegisteredOnceAndConnected() {
        // The connected broadcast and the device registration can arrive in either order, so both
        // are awaited together.
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Constant.BROADCAST_PUSH_CONNECTED.equals(i.getAction()))
                && gateway.push.devices.containsKey("u1001"));
        // Exactly one row for the user shows that registration is not repeated. setUp removed
        // earlier rows, so only this test's start counts.
        assertEquals(1, gateway.push.devices.get("u1001").size());
        assertEquals("u1001", gateway.push.devices.get("u1001").get(0).get("clientId"));
    }

    /** Sends a chat message from u1002 and waits until the app has handled it. */
    private void receive(String text) {
        // A person-to-person session from u1002 to u1001.
        receive(gateway.im.p2p("u1002", "u1001"), "u1002", text);
    }

    private void receive(Map<String, Object> session, String senderId, String text) {
        gateway.im.send(session, senderId, text(text));
        // A session update after it, on the same topic, is handled after it and always broadcast.
        shadowOf(app).clearBroadcastIntents();
        Map<String, Object> update = new HashMap<>();
        update.put("pushType", "sys");
        update.put("pushContent", Collections.singletonMap("operation", "updateSession"));
        gateway.push.publish("u1001", update);
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Constant.BROADCAST_NEW_MSG_COME.equals(i.getAction())));
    }

    private static void tapNoticeSwitch(MessageSettingActivity settings) {
        // Measures and lays out the page at 1080 × 1920 so the RecyclerView creates its rows.
        // Without that, getChildAt(0) would have nothing to return.
        View page = settings.getWindow().getDecorView();
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the double-tap guard
        ((RecyclerView) settings.findViewById(R.id.setting_list)).getChildAt(0).findViewById(R.id.set_main_switch).performClick();
    }

    @Test
    public void aMessageFromAnotherUserNotifiesInTheBackgroundOutsideQuietHours() {
        ActivityController<MessageSettingActivity> settings = Robolectric.buildActivity(MessageSettingActivity.class).setup();
        // One tap flips the main notice switch. In that position a message in the background posts
        // no notification.
        tapNoticeSwitch(settings.get());
        settings.pause().stop(); // the app goes to the background
        receive("一");
        assertEquals(0, notifications());

        settings = Robolectric.buildActivity(MessageSettingActivity.class).setup();
        // A second tap flips the switch back, so only the quiet hours set next keep the count at
        // zero.
        tapNoticeSwitch(settings.get());
        settings.pause().stop();
        DE.setGlobalVar("NOTICE_TIME_BUCKET_START", "00:00");
        // 00:00 to 23:59 spans the day, so this message falls inside the quiet window.
        DE.setGlobalVar("NOTICE_TIME_BUCKET_END", "23:59");
        receive("二");
        assertEquals(0, notifications());

        // An empty start is enough to lift the quiet window, so the third message posts a
        // notification.
        DE.setGlobalVar("NOTICE_TIME_BUCKET_START", "");
        receive("下午开会");
        assertEquals(1, notifications());
        // The posted notification shows the message text.
        assertEquals("下午开会", shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0)).getContentText());
    }

    /** The channel of the notification shown last. */
    private NotificationChannel lastChannel() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Sound and vibration are read from the channel the notification was posted on, not from
        // the notification itself.
        return manager.getNotificationChannel(shown.get(shown.size() - 1).getChannelId());
    }

    @Test
    public void aSessionWithDoNotDisturbOnNotifiesWithoutSoundOrVibration() {
        // An app session from a2 to u1001, whose do-not-disturb setting the test toggles.
        Map<String, Object> session = gateway.im.appSession("u1001", "a2");
        String sessionId = (String) session.get("sessionId");
        receive(session, "a2", "您有一条待审批");
        // The first message creates the local session row that the detail screen opens.
        waitFor(() -> SessionDaoHelper.querySessionById(sessionId) != null);
        ActivityController<MyPublicAppDetialActivity> detail = Robolectric.buildActivity(MyPublicAppDetialActivity.class,
                new Intent().putExtra("sessionId", sessionId)).setup();
        ((SwitchCompat) detail.get().findViewById(R.id.set_notice_switch)).setChecked(true);
        // Turning the switch on is saved asynchronously, so the test waits until the local row
        // reads "true".
        waitFor(() -> "true".equals(SessionDaoHelper.querySessionById(sessionId).getSetting("isNodisturb")));
        detail.pause().stop();
        receive(session, "a2", "免打扰");
        // With do-not-disturb on, the channel used has no sound and does not vibrate.
        assertNull(lastChannel().getSound());
        assertFalse(lastChannel().shouldVibrate());

        // Brings the detail screen back to the foreground so its switch can be turned off again.
        detail.restart().resume();
        ((SwitchCompat) detail.get().findViewById(R.id.set_notice_switch)).setChecked(false); // the gateway keeps it for the other tests
        waitFor(() -> "false".equals(SessionDaoHelper.querySessionById(sessionId).getSetting("isNodisturb")));
        detail.pause().stop();
        receive(session, "a2", "有声音");
        // With do-not-disturb off, the channel's sound is the app's beep raw resource URI, and it
        // vibrates.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.beep, String.valueOf(lastChannel().getSound()));
        assertTrue(lastChannel().shouldVibrate());
    }

    @Test
    public void onTheMainScreenAMessageRaisesItsSessionsUnreadCount() {
        String sessionId = (String) gateway.im.p2p("u1002", "u1001").get("sessionId");
        // Brings the main screen to the foreground, which loads the session list.
        main.restart().resume();
        waitFor(() -> SessionDaoHelper.querySessionById(sessionId) != null);
        // Records the count before the message, so the check holds whatever unread messages
        // earlier tests left.
        int before = SessionDaoHelper.querySessionById(sessionId).badgeNumber;
        receive("在吗");
        waitFor(() -> SessionDaoHelper.querySessionById(sessionId).badgeNumber == before + 1);
        // The session's stored content is now the new message text.
        assertEquals("在吗", SessionDaoHelper.querySessionById(sessionId).getContent().get("text"));
        // the 消息 tab, never opened, shows the new total
        TextView badge = (TextView) ((ViewGroup) main.get().findViewById(R.id.bottom_navigation_bar_item_container)).getChildAt(1)
                .findViewById(R.id.fixed_bottom_navigation_badge);
        // The tab badge must show the sum of badgeNumber over all sessions. It is polled because
        // the view updates after the database does.
        waitFor(() -> String.valueOf(SessionDaoHelper.queryAllSessions().stream().mapToInt(session -> session.badgeNumber).sum())
                .equals(badge.getText().toString()));
    }

    @Test
    public void aForcedLogoutFromAnotherTerminalOpensTheForcedLogoutScreenAndFromThisOneDoesNot() {
        // The terminal id of this device, which the gateway sends as the terminalId extra.
        String self = BaseApplication.getInstance().getUUID();
        gateway.push.logoutForce("u1001", self);
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Constant.BROADCAST_LOGIN_OUT_FORCE.equals(i.getAction())
                && self.equals(i.getStringExtra("terminalId"))));
        // Runs pending main-looper work, so any screen the broadcast would open has been started
        // before the check.
        ShadowLooper.idleMainLooper();
        // A forced logout naming this device's own terminal opens no screen.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        gateway.push.logoutForce("u1001", "other-phone");
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Constant.BROADCAST_LOGIN_OUT_FORCE.equals(i.getAction())
                && "other-phone".equals(i.getStringExtra("terminalId"))));
        // The forced-logout screen starts after the broadcast, so the test polls until it has been
        // started.
        waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent shown = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginForceActivity.class.getName(), shown.getComponent().getClassName());
        // The screen receives the hint text saying the account has signed in on another device.
        assertEquals("您的账号已在其他设备登录", shown.getStringExtra("hint"));
    }

    @Test
    public void aPushServiceThatWasNeverStartedIsDestroyedCleanly() {
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true); // as a device does for a connection never bound
        try {
            // Passes only if creating and then destroying a service that was never started throws
            // nothing while unbind is set to throw.
            Robolectric.buildService(MessageService.class).create().destroy();
        } finally {
            // Turned off again even on failure, so later unbind calls behave normally.
            shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(false);
        }
    }

    @Test
    public void logoutDisconnects() throws Exception {
        // Robolectric only records the stop requests, so they are drained below and each recorded
        // service is destroyed.
        EampServiceSDK.stopAllService(app);
        Intent stopped;
        while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
            Service service = running.remove(stopped.getComponent().getClassName());
            // Null for a stopped service that this test never built.
            if (service != null) {
                service.onDestroy();
            }
        }
        // Every service built during setUp was stopped by the logout.
        assertEquals(0, running.size());
        // The stored user id is now empty.
        assertEquals("", DE.getUserId());
        // A logout broadcast was sent.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Constant.BROADCAST_LOGIN_OUT.equals(i.getAction())));
    }
}
