/*
 * Robolectric tests that drive the mail screens end to end against a gateway started once for the
 * class, whose mail side is a GreenMail server. Before each test the mailboxes are emptied and the
 * app user is signed in. deliver puts mail into the inbox over SMTP, and logInToMailbox passes the
 * mail login screen. The layout helpers measure views at 1080×1920 so recycler lists actually
 * create rows. Assertions read either those laid-out views or the server's folders directly, and
 * every mailbox opened through mailbox is destroyed after its test.
 */
package com.meltano.eamp.mail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.meltano.eamp.mail.bean.MailResponse;

import jakarta.activation.DataHandler;
import jakarta.mail.Message;
import jakarta.mail.Part;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import com.icegreen.greenmail.store.StoredMessage;
import jakarta.mail.Flags;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import android.support.v7.widget.Toolbar;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.utils.StorageEngine;
import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.entity.LoginUser;
import eamp.cc.com.eamp.ui.activity.email.EampMailLoginActivity;
import gateway.GatewayServer;
import testutil.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class MailTest {

    /**
     * Address of the signed-in app user. It receives every delivered mail, is the expected sender
     * of outgoing mail, and is the GreenMail account whose folders the assertions read.
     */
    private static final String ME = "zhangsan@corp.example";
    /**
     * Static, so one gateway serves all tests and state left on it carries over; hence the purge
     * before each test and the password restore in the failed-reply test.
     */
    private static GatewayServer gateway;

    @BeforeClass
    public static void startServers() {
        gateway = GatewayServer.start();
    }

    @Before
    public void signIn() throws Exception {
        // Row-count waits such as getChildCount() == 3 rely on each test starting with empty
        // mailboxes.
        gateway.mail.greenMail.purgeEmailFromAllMailboxes();
        // The id given here is the sender id the forwarding test expects on its chat sessions.
        AppTestSupport.signIn("zhangsan", "u1001");
    }

    private static void deliver(String subject, String body) throws Exception {
        // Plain mail: a single HTML part, with neither attachment nor footer.
        deliver(subject, body, null, null);
    }

    /** Sends an HTML mail from lisi to zhangsan through GreenMail's SMTP, with an attachment when named, then an unnamed inline footer. */
    private static void deliver(String subject, String html, String attachName, byte[] attach) throws Exception {
        // A session on GreenMail's SMTP setup, so sendMimeMessage hands the message to the test
        // server.
        MimeMessage message = new MimeMessage(GreenMailUtil.getSession(gateway.mail.greenMail.getSmtp().getServerSetup()));
        message.setFrom(new InternetAddress("lisi@corp.example", "李四"));
        message.setRecipients(Message.RecipientType.TO, ME);
        // UTF-8 keeps non-ASCII subjects intact, and the tests compare subjects exactly.
        message.setSubject(subject, "UTF-8");
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart body = new MimeBodyPart();
        body.setContent(html, "text/html; charset=utf-8");
        multipart.addBodyPart(body);
        // The inline footer is added only alongside an attachment, so mail without one carries
        // just the body part.
        if (attachName != null) {
            MimeBodyPart part = new MimeBodyPart();
            // Attachment bytes are typed text/plain; the download and forward tests decode them as
            // UTF-8 and compare them with the original text.
            part.setDataHandler(new DataHandler(new ByteArrayDataSource(attach, "text/plain")));
            part.setFileName(attachName);
            part.setDisposition(Part.ATTACHMENT);
            multipart.addBodyPart(part);
            MimeBodyPart footer = new MimeBodyPart();
            footer.setText("发自手机", "UTF-8");
            // An inline part with no file name. The tests expect exactly one attachment row, so
            // this part must not be listed as an attachment.
            footer.setDisposition(Part.INLINE);
            multipart.addBodyPart(footer);
        }
        message.setContent(multipart);
        GreenMailUtil.sendMimeMessage(message);
    }

    /** Signs in to the mailbox through the mail login screen; returns the mailbox that opens. */
    private SystemMailActivity logInToMailbox(String password) {
        // Opening the mailbox without stored mail credentials starts the mail login screen, as the
        // next lines assert.
        SystemMailActivity first = Robolectric.buildActivity(SystemMailActivity.class).setup().get();
        Intent login = shadowOf(first).getNextStartedActivity();
        assertEquals(EampMailLoginActivity.class.getName(), login.getComponent().getClassName());
        EampMailLoginActivity page = Robolectric.buildActivity(EampMailLoginActivity.class, login).setup().get();
        ((TextView) page.findViewById(R.id.email_number)).setText("zhangsan");
        ((TextView) page.findViewById(R.id.email_password)).setText(password);
        // Both a right and a wrong password start the mailbox. With a wrong one, that mailbox then
        // finishes and returns to the login, as the wrong-password test shows.
        page.findViewById(R.id.btn_login).performClick();
        Intent mailbox = shadowOf(page).getNextStartedActivity();
        // Built through mailbox so it is destroyed after the test.
        return mailbox(mailbox);
    }

    /**
     * JUnit makes a new instance for each test method, so this list starts empty every time.
     */
    private final List<ActivityController<SystemMailActivity>> mailboxes = new ArrayList<>();

    /** Opens a mailbox; the system destroys it after the test, so no load still under way reaches its list then. */
    private SystemMailActivity mailbox(Intent intent) {
        ActivityController<SystemMailActivity> controller = Robolectric.buildActivity(SystemMailActivity.class, intent).setup();
        mailboxes.add(controller);
        return controller.get();
    }

    @After
    public void closeMailboxes() {
        for (ActivityController<SystemMailActivity> controller : mailboxes) {
            // After recreate, a controller returns the new instance, so that instance is the one
            // torn down.
            if (!controller.get().isDestroyed()) {
                // setup left the activity resumed, so its lifecycle is walked back in order.
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * Robolectric lays nothing out by itself. Measuring and laying out the whole window at
     * 1080×1920 makes the RecyclerView bind rows, so waits call this on each poll to pick up data
     * that arrived in the meantime.
     */
    private static RecyclerView list(SystemMailActivity mailbox) {
        View root = mailbox.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return (RecyclerView) mailbox.findViewById(R.id.recycle_view);
    }

    private static String subjectAt(RecyclerView list, int position) {
        // Children are the laid-out rows, so positions count from the top of what is shown; they
        // match the list order only while the list is not scrolled.
        return ((TextView) list.getChildAt(position).findViewById(R.id.mail_title)).getText().toString();
    }

    @Test
    public void logInSeeTheInboxNewestFirstAndPullForNewMail() throws Exception {
        // A mail with no From header, to check that such mail is still listed.
        MimeMessage noSender = new MimeMessage(GreenMailUtil.getSession(gateway.mail.greenMail.getSmtp().getServerSetup()));
        noSender.setRecipients(Message.RecipientType.TO, ME);
        noSender.setSubject("无发件人", "UTF-8");
        noSender.setContent("<p>系统通知</p>", "text/html; charset=utf-8");
        GreenMailUtil.sendMimeMessage(noSender);
        deliver("周报", "本周工作");
        deliver("会议通知", "周五开会");
        SystemMailActivity mailbox = logInToMailbox("123456");
        LoginUser user = LoginUserHelper.getLoginUser(DE.getUserId());
        assertEquals(ME, user.getValue("emailAddress"));
        // The mail login screen stores the address and the receive port in the user's record.
        assertEquals("18143", user.getValue("emailReveivePort"));
        RecyclerView list = list(mailbox);
        waitFor(() -> list(mailbox).getChildCount() == 3);
        // Newest first: the last delivered mail is on top, and the one without a sender, delivered
        // first, comes last.
        assertEquals("会议通知", subjectAt(list, 0));
        assertEquals("周报", subjectAt(list, 1));
        assertEquals("无发件人", subjectAt(list, 2));

        deliver("新邮件", "<p>刚到</p>");
        // Reflection reaches the private listener so the refresh runs without simulating the drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener"); // as the pull gesture calls it
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(mailbox.findViewById(R.id.mail_reciver_pull_push_layout))).onRefresh();
        waitFor(() -> list(mailbox).getChildCount() == 4);
        // After the refresh, the mail delivered after login appears on top.
        assertEquals("新邮件", subjectAt(list(mailbox), 0));

        mailboxes.get(0).recreate(); // turned, say: one inbox list again
        // A second fragment here would mean the restored inbox list and a freshly added one both
        // exist.
        assertEquals(1, mailboxes.get(0).get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void scrollingToTheEndLoadsOlderMailDownToTheOldest() throws Exception {
        // 32 mails, two more than the first page holds.
        for (int i = 1; i <= 32; i++) {
            deliver("邮件" + i, "<p>" + i + "</p>");
        }
        SystemMailActivity mailbox = logInToMailbox("123456");
        // The check uses the adapter count, not the row count, because 30 rows do not all fit on
        // the 1920-pixel screen.
        waitFor(() -> list(mailbox).getAdapter().getItemCount() == 30);
        // Scrolling far past the end reaches the last row, which loads the next page holding the
        // remaining two mails.
        list(mailbox).scrollBy(0, 100000);
        waitFor(() -> list(mailbox).getAdapter().getItemCount() == 32);
    }

    /** A finger from (x, fromY) to (x, toY) on the screen, in ten moves; a tap where both are the same. */
    private static void swipe(SystemMailActivity mailbox, float x, float fromY, float toY) {
        View window = mailbox.getWindow().getDecorView();
        // All events share this down time, which makes them one gesture.
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            // Step k puts the finger at fromY + (toY − fromY)·k/10, with steps 10 ms apart; from
            // 100 to 900, step 5 is at 500.
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * step / 10, 0));
        }
        // The finger lifts 10 ms after the last move, at the target point.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void theAttachmentFilterShowsOnlyMailWithAttachments() throws Exception {
        deliver("周报", "<p>本周工作</p>");
        SystemMailActivity mailbox = logInToMailbox("123456");
        waitFor(() -> list(mailbox).getChildCount() == 1);
        // Window coordinates of the row, so later taps and drags land where it sat even after the
        // list empties.
        int[] at = new int[2];
        list(mailbox).getChildAt(0).getLocationInWindow(at);
        mailbox.findViewById(R.id.iv_filter).performClick();
        // The filter choices sit in a popup window, which is found through the application's
        // shadow.
        shadowOf(mailbox.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rb_attach).performClick();
        assertEquals("含附件", ((TextView) mailbox.findViewById(R.id.tv_filter)).getText().toString());

        // without a match the list shows its no-data view: a tap where the row was opens nothing
        waitFor(() -> mailbox.findViewById(R.id.no_data_rl).getVisibility() == View.VISIBLE
                && mailbox.findViewById(R.id.mail_smooth_bar).getVisibility() == View.GONE); // loaded
        // A tap inside the former row area, 10 pixels in from its corner.
        swipe(mailbox, at[0] + 10, at[1] + 10, at[1] + 10);
        // Runs any posted click handling before checking that nothing started.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(mailbox).getNextStartedActivity());

        // a pull over it brings the mail with an attachment that has since come
        deliver("合同", "<p>请查收合同</p>", "合同.txt", "合同正文".getBytes(StandardCharsets.UTF_8));
        // An 800-pixel downward drag from the same spot, dispatched through the window so
        // SwipeRefreshLayout handles it as a real pull.
        swipe(mailbox, at[0] + 10, at[1] + 10, at[1] + 810);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) mailbox.findViewById(R.id.mail_reciver_pull_push_layout);
        assertTrue(pull.isRefreshing());
        // the spinner's settling ends in its view's onAnimationEnd, which Robolectric leaves uncalled; it starts the refresh
        Field circle = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        circle.setAccessible(true);
        Method settled = View.class.getDeclaredMethod("onAnimationEnd");
        settled.setAccessible(true);
        settled.invoke(circle.get(pull));
        // The filter still applies, so only the newly arrived mail with an attachment is listed.
        waitFor(() -> list(mailbox).getChildCount() == 1);
        assertEquals("合同", subjectAt(list(mailbox), 0));
    }

    @Test
    public void aWrongPasswordGoesBackToTheMailLogin() throws Exception {
        deliver("周报", "本周工作");
        SystemMailActivity mailbox = logInToMailbox("wrong");
        // A failed mail login finishes the mailbox, and the wait polls until it does.
        waitFor(mailbox::isFinishing);
        assertEquals(EampMailLoginActivity.class.getName(), shadowOf(mailbox).getNextStartedActivity().getComponent().getClassName());
        // Also checks the toast shown on that failure.
        assertEquals("连接邮箱服务器失败,用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the first mail of the inbox. */
    private static NewReciveMailDetailActivity openFirst(SystemMailActivity mailbox) {
        // Rows load asynchronously, and list() is what lays them out during the wait.
        waitFor(() -> list(mailbox).getChildCount() > 0);
        list(mailbox).getChildAt(0).performClick();
        Intent detail = shadowOf(mailbox).getNextStartedActivity();
        NewReciveMailDetailActivity page = Robolectric.buildActivity(NewReciveMailDetailActivity.class, detail).setup().get();
        View root = page.getWindow().getDecorView();
        // Lays out the detail screen so its attachment list creates rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return page;
    }

    @Test
    public void openAMailAndDownloadItsAttachment() throws Exception {
        deliver("合同", "<p>请查收合同</p>", "合同.txt", "合同正文".getBytes(StandardCharsets.UTF_8));
        NewReciveMailDetailActivity page = openFirst(logInToMailbox("123456"));
        WebView body = (WebView) page.findViewById(R.id.recive_mail_content);
        waitFor(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        // The HTML body is handed to the WebView through loadDataWithBaseURL.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("请查收合同"));
        // a link in the body opens in the browser, not in the body's page with its bridge
        assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "https://example.com/contract"));
        assertEquals("https://example.com/contract", shadowOf(page).getNextStartedActivity().getDataString());
        RecyclerView attachments = (RecyclerView) page.findViewById(R.id.attachname_recycler);
        // Attachments arrive after the page opens, so the window is laid out again on each poll.
        waitFor(() -> { page.getWindow().getDecorView().layout(0, 0, 1080, 1920); return attachments.getChildCount() == 1; });
        attachments.getChildAt(0).performClick();
        // Tapping the row shows a dialog; its positive button, pressed next, downloads the
        // attachment and opens it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The saved file lives in the attach folder under the external storage path, named after
        // the last segment of the URI that was opened.
        File file = new File(StorageEngine.getExternalPath() + "attach/" + open.getData().getLastPathSegment());
        assertEquals("合同正文", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** The messages of a folder of a mailbox at the server. */
    private static List<StoredMessage> messages(String email, String folder) {
        // Reads a folder straight from GreenMail's IMAP side, so assertions see what reached the
        // server rather than what the app shows.
        return gateway.mail.greenMail.getManagers().getImapHostManager()
                .getFolder(gateway.mail.greenMail.getUserManager().getUser(email), folder).getMessages();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void starAndDeleteReachTheServer() throws Exception {
        deliver("周报", "<p>本周工作</p>");
        NewReciveMailDetailActivity page = openFirst(logInToMailbox("123456"));
        page.findViewById(R.id.iv_mark).performClick();
        // Starring reaches the server asynchronously, so the test polls for the FLAGGED flag.
        waitFor(() -> messages(ME, "INBOX").get(0).isSet(Flags.Flag.FLAGGED));
        page.findViewById(R.id.rl_delete).performClick();
        confirm();
        // After the confirmation, deletion removes the message from the server inbox.
        waitFor(() -> messages(ME, "INBOX").isEmpty());
    }

    @Test
    public void batchStarAndDeleteFromALongPress() throws Exception {
        deliver("周报", "<p>本周工作</p>");
        deliver("会议通知", "<p>周五开会</p>");
        SystemMailActivity mailbox = logInToMailbox("123456");
        waitFor(() -> list(mailbox).getChildCount() == 2);
        // A long press and then a tap on the top row leave the mailbox in its batch mode.
        list(mailbox).getChildAt(0).performLongClick();
        list(mailbox).getChildAt(0).performClick();
        assertTrue(mailbox.getDeleteMode());
        clickText(mailbox.getWindow().getDecorView(), "标记");
        // The top row is the newest mail, which is the second one stored on the server; so index 1
        // is flagged and index 0 stays unflagged.
        waitFor(() -> messages(ME, "INBOX").get(1).isSet(Flags.Flag.FLAGGED));
        assertFalse(messages(ME, "INBOX").get(0).isSet(Flags.Flag.FLAGGED));
        // Row 1 is the older mail, index 0 on the server, so deleting it leaves only the newer
        // one.
        list(mailbox).getChildAt(1).performLongClick();
        list(mailbox).getChildAt(1).performClick();
        clickText(mailbox.getWindow().getDecorView(), "删除");
        confirm();
        waitFor(() -> messages(ME, "INBOX").size() == 1);
        assertEquals("会议通知", messages(ME, "INBOX").get(0).getMimeMessage().getSubject());
    }

    /** Taps the shown view with this text, as the action mode's menu shows its items. */
    private static void clickText(View root, String text) {
        // Lets the action mode build its menu before the search for the item.
        ShadowLooper.idleMainLooper();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text contains the string, ignoring case, and the first match is
        // tapped.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text + " not shown", found.isEmpty());
        found.get(0).performClick();
    }

    /** Opens the compose screen the intent names, fills it and taps the menu item. */
    private static NewSendMailActivity compose(Intent intent, String recipient, String subject, String text, int menuItem) {
        NewSendMailActivity page = Robolectric.buildActivity(NewSendMailActivity.class, intent).setup().get();
        // A null recipient or subject leaves the prefilled values in place, as for a reply.
        if (recipient != null) {
            ((TextView) page.findViewById(R.id.recv_mail_input)).append(recipient + " ");
        }
        if (subject != null) {
            ((TextView) page.findViewById(R.id.send_mail_subject)).setText(subject);
        }
        ((TextView) page.findViewById(R.id.send_mail_content)).setText(text);
        Toolbar toolbar = (Toolbar) page.findViewById(R.id.toolbar);
        // Fires the toolbar menu item as a tap on it would.
        toolbar.getMenu().performIdentifierAction(menuItem, 0);
        // Both sending and saving close the compose screen, so its finishing shows the action was
        // taken.
        waitFor(page::isFinishing);
        return page;
    }

    private static StoredMessage lastOf(String email, String folder) {
        // Callers wait for the folder to be non-empty first; on an empty folder, get(-1) throws.
        List<StoredMessage> all = messages(email, folder);
        return all.get(all.size() - 1);
    }

    @Test
    public void sendANewMailAndAReply() throws Exception {
        deliver("周报", "<p>本周工作</p>");
        SystemMailActivity mailbox = logInToMailbox("123456");
        mailbox.findViewById(R.id.fab).performClick();
        // The mail goes to a third address on the same GreenMail server.
        compose(shadowOf(mailbox).getNextStartedActivity(), "wangwu@corp.example", "午饭", "一起吃饭", R.id.menu_mail_send);
        waitFor(() -> messages("wangwu@corp.example", "INBOX").size() == 1);
        MimeMessage sent = lastOf("wangwu@corp.example", "INBOX").getMimeMessage();
        assertEquals("午饭", sent.getSubject());
        // The sender is the signed-in user's mail address.
        assertEquals(ME, ((InternetAddress) sent.getFrom()[0]).getAddress());

        NewReciveMailDetailActivity page = openFirst(mailbox);
        page.findViewById(R.id.rl_reply).performClick();
        // The reply screen prefills the recipient and subject from the opened mail, so only the
        // text is given.
        compose(shadowOf(page).getNextStartedActivity(), null, null, "收到", R.id.menu_mail_send);
        waitFor(() -> messages("lisi@corp.example", "INBOX").size() == 1);
        MimeMessage reply = lastOf("lisi@corp.example", "INBOX").getMimeMessage();
        // The reply subject is the original subject behind the Chinese reply prefix.
        assertEquals("回复：周报", reply.getSubject());
        String body = (String) ((MimeMultipart) reply.getContent()).getBodyPart(0).getContent();
        // The first body part holds both the reply text and the quoted original body.
        assertTrue(body.contains("收到") && body.contains("本周工作"));
    }

    @Test
    public void aReplyTheMailboxNoLongerAcceptsSaysItFailed() throws Exception {
        deliver("周报", "<p>本周工作</p>");
        NewReciveMailDetailActivity page = openFirst(logInToMailbox("123456"));
        page.findViewById(R.id.rl_reply).performClick();
        NewSendMailActivity reply = Robolectric.buildActivity(NewSendMailActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ((TextView) reply.findViewById(R.id.send_mail_content)).setText("收到");
        // The server password changes after the reply screen has opened, so sending fails to
        // authenticate.
        gateway.mail.greenMail.getManagers().getUserManager().getUser(ME).setPassword("changed"); // changed meanwhile
        try {
            ((Toolbar) reply.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_mail_send, 0);
            waitFor(() -> MailResponse.MAIL_SEND_ERR_DESC.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored because the gateway is shared and later tests log in with the original
            // password.
            gateway.mail.greenMail.getManagers().getUserManager().getUser(ME).setPassword("123456");
        }
    }

    @Test
    public void saveAReplyAsADraftKeepsTheOriginal() throws Exception {
        deliver("周报", "<p>本周工作</p>");
        NewReciveMailDetailActivity page = openFirst(logInToMailbox("123456"));
        WebView body = (WebView) page.findViewById(R.id.recive_mail_content);
        // The reply is started only after the mail body has loaded.
        waitFor(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        page.findViewById(R.id.rl_reply).performClick();
        compose(shadowOf(page).getNextStartedActivity(), null, null, "稍后回复", R.id.menu_mail_save);
        // "草稿箱" is the name of the drafts folder on the server.
        waitFor(() -> messages(ME, "草稿箱").size() == 1);
        assertEquals("回复：周报", lastOf(ME, "草稿箱").getMimeMessage().getSubject());
        // The inbox still holds the original mail.
        assertEquals(1, messages(ME, "INBOX").size());
    }

    @Test
    public void aSavedDraftOpensForEditingAndIsSent() throws Exception {
        SystemMailActivity mailbox = logInToMailbox("123456");
        mailbox.findViewById(R.id.fab).performClick();
        compose(shadowOf(mailbox).getNextStartedActivity(), "wangwu@corp.example", "草稿主题", "草稿正文", R.id.menu_mail_save);
        waitFor(() -> messages(ME, "草稿箱").size() == 1);
        // Tapping the toolbar opens the folder popup, and tv_drafter switches the mailbox to the
        // drafts list.
        mailbox.findViewById(R.id.toolbar).performClick();
        shadowOf(mailbox.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_drafter).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView drafts = null;
        for (Fragment fragment : mailbox.getSupportFragmentManager().getFragments()) {
            // Every fragment is cast to the list fragment type, and the one whose folder type is
            // drafts is used.
            if ("草稿箱".equals(((NewMailListFragment) fragment).getFolderType())) {
                drafts = (RecyclerView) fragment.getView().findViewById(R.id.recycle_view);
            }
        }
        // An effectively final copy for the lambda, since drafts is reassigned in the loop.
        RecyclerView draftList = drafts;
        // list(mailbox) lays out the whole window, which also lays out the drafts fragment's list.
        waitFor(() -> { list(mailbox); return draftList.getChildCount() == 1; });
        draftList.getChildAt(0).performClick();
        NewReciveMailDetailActivity page = Robolectric.buildActivity(NewReciveMailDetailActivity.class,
                shadowOf(mailbox).getNextStartedActivity()).setup().get();
        WebView body = (WebView) page.findViewById(R.id.recive_mail_content);
        waitFor(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        // On a draft, text_right opens the draft in the compose screen for editing.
        page.findViewById(R.id.text_right).performClick();
        NewSendMailActivity edit = Robolectric.buildActivity(NewSendMailActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("草稿主题", ((TextView) edit.findViewById(R.id.send_mail_subject)).getText().toString());
        assertEquals("草稿正文", ((TextView) edit.findViewById(R.id.send_mail_content)).getText().toString()); // sending adds the signature
        ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_mail_send, 0);
        // Sending finishes the compose screen before the mail reaches the recipient.
        waitFor(edit::isFinishing);
        waitFor(() -> messages("wangwu@corp.example", "INBOX").size() == 1);
        assertEquals("草稿主题", lastOf("wangwu@corp.example", "INBOX").getMimeMessage().getSubject());
    }

    @Test
    public void searchFindsAMailAndOpensIt() throws Exception {
        deliver("周报", "<p>本周工作</p>");
        deliver("会议通知", "<p>周五开会</p>");
        SystemMailActivity mailbox = logInToMailbox("123456");
        waitFor(() -> list(mailbox).getChildCount() == 2);
        mailbox.findViewById(R.id.iv_search).performClick();
        NewEmailSearchActivity search = Robolectric.buildActivity(NewEmailSearchActivity.class,
                shadowOf(mailbox).getNextStartedActivity()).setup().get();
        ((TextView) search.findViewById(R.id.et_search)).setText("会议");
        // Only one of the two subjects contains the typed query, so one hit is expected.
        RecyclerView hits = (RecyclerView) search.findViewById(R.id.recyclerview);
        // Results appear asynchronously, so the window is measured and laid out on each poll.
        waitFor(() -> { search.getWindow().getDecorView().measure(1080, 1920); search.getWindow().getDecorView().layout(0, 0, 1080, 1920); return hits.getChildCount() == 1; });
        hits.getChildAt(0).performClick();
        NewReciveMailDetailActivity page = Robolectric.buildActivity(NewReciveMailDetailActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        // The search hit opens an ordinary detail page that stays open.
        assertFalse(page.isFinishing());
        assertEquals("会议通知", ((TextView) page.findViewById(R.id.send_mail_title)).getText().toString());
    }

    @Test
    public void settingsChangeTheServerUsed() throws Exception {
        // A second server on another port, serving only IMAP and holding a different mail.
        GreenMail other = new GreenMail(new ServerSetup(18144, "127.0.0.1", ServerSetup.PROTOCOL_IMAP));
        other.start();
        try {
            MimeMessage there = new MimeMessage(GreenMailUtil.getSession(other.getImap().getServerSetup()));
            there.setFrom("lisi@corp.example");
            there.setSubject("另一台服务器", "UTF-8");
            there.setContent("<p>迁移</p>", "text/html; charset=utf-8");
            // Creates the account with the same password and stores the mail directly, without
            // SMTP.
            other.setUser(ME, ME, "123456").deliver(there);
            SystemMailActivity mailbox = logInToMailbox("123456");
            // The settings screen is started for a result, so its intent is taken from that queue.
            shadowOf(mailbox).clickMenuItem(R.id.menu_mail_set);
            MailSetActivity settings = Robolectric.buildActivity(MailSetActivity.class,
                    shadowOf(mailbox).getNextStartedActivityForResult().intent).setup().get();
            RecyclerView rows = (RecyclerView) settings.findViewById(R.id.mail_set_list);
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 1920);
            ((TextView) rows.getChildAt(1).findViewById(R.id.mail_set_main_content)).setText("18144");
            ((Toolbar) settings.findViewById(R.id.mail_set_toolbar)).getMenu().performIdentifierAction(R.id.action_mult_select, 0);
            // Row 1 of the settings list was set to the second server's port. The toolbar action
            // saved that and started a new mailbox, which is opened here so it is torn down after
            // the test.
            SystemMailActivity moved = mailbox(shadowOf(settings).getNextStartedActivity());
            waitFor(() -> list(moved).getChildCount() == 1);
            // Only the second server's mail is listed, which shows the new port is the one in use.
            assertEquals("另一台服务器", subjectAt(list(moved), 0));
        } finally {
            // Stopping frees the port whatever the outcome.
            other.stop();
        }
    }

    /**
     * Polls until a laid-out row shows exactly this name, taps it and returns true to end the
     * wait; rows not on screen are not searched.
     */
    private static void tapContact(RecyclerView contacts, String name) {
        waitFor(() -> {
            contacts.measure(0, 0);
            contacts.layout(0, 0, 1080, 1920);
            for (int i = 0; i < contacts.getChildCount(); i++) {
                if (((TextView) contacts.getChildAt(i).findViewById(R.id.contact_name)).getText().toString().equals(name)) {
                    contacts.getChildAt(i).performClick();
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void forwardAnAttachmentToTwoColleagues() throws Exception {
        deliver("合同", "<p>请查收合同</p>", "合同.txt", "合同正文".getBytes(StandardCharsets.UTF_8));
        NewReciveMailDetailActivity page = openFirst(logInToMailbox("123456"));
        RecyclerView attachments = (RecyclerView) page.findViewById(R.id.attachname_recycler);
        waitFor(() -> { page.getWindow().getDecorView().layout(0, 0, 1080, 1920); return attachments.getChildCount() == 1; });
        attachments.getChildAt(0).performClick();
        // The attachment dialog's neutral button, pressed next, opens a contact picker for sending
        // the file in chat.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        SendMailAttach2IMActivity picker = Robolectric.buildActivity(SendMailAttach2IMActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView contacts = (RecyclerView) picker.findViewById(R.id.contact_list);
        // A department first, then a person within it.
        tapContact(contacts, "研发部");
        tapContact(contacts, "李四");
        // After the back press, the same list is searched for the second department and person.
        picker.onBackPressed();
        tapContact(contacts, "行政部");
        tapContact(contacts, "王五");
        // The one-to-one chat sessions between the app user and the two chosen colleagues.
        List<Map<String, Object>> sessions = Arrays.asList(gateway.im.p2p("u1001", "u1002"), gateway.im.p2p("u1001", "u1003"));
        // Counts taken before sending, so only the message this send adds is checked.
        int[] before = {gateway.im.messagesOf(sessions.get(0)).size(), gateway.im.messagesOf(sessions.get(1)).size()};
        ((Toolbar) picker.findViewById(R.id.create_toolbar)).getMenu().performIdentifierAction(R.id.action_mult_select, 0);
        for (int i = 0; i < 2; i++) {
            Map<String, Object> session = sessions.get(i);
            // sent is the expected size after one new message, and index sent − 1 is that message.
            int sent = before[i] + 1;
            waitFor(() -> gateway.im.messagesOf(session).size() == sent);
            Map<String, Object> message = gateway.im.messagesOf(session).get(sent - 1);
            assertEquals("file", message.get("type"));
            Map<String, Object> content = (Map<String, Object>) message.get("content");
            assertEquals("合同.txt", content.get("fileName"));
            String url = (String) content.get("fileUrl");
            // The file URL starts with the gateway's base URI, and the rest is the stored path,
            // whose bytes must equal the attachment.
            assertEquals("合同正文", new String(gateway.files.read(url.substring(gateway.baseUri().length())), StandardCharsets.UTF_8));
        }
    }
}
