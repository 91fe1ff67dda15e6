/*
 * Robolectric tests that drive the chat screens against an in-process gateway. Each test seeds
 * sessions and messages through gateway.im, hosts the sessions fragment in a bare
 * FragmentActivity, and opens chat screens from intents. It then checks the rendered rows, the
 * intents that were started and the local session store. The tests share the static gateway, the
 * badge field that the fragment's refresh listener writes, and the user signed in before each
 * test. Rows are read only after layout() runs inside a waitFor poll, so the RecyclerView has
 * attached children for the latest adapter data.
 */
package eamp.cc.com.eamp.ui.activity.im;

import eamp.cc.com.eamp.ui.fragment.PubAccountFragment;
import creator.eamp.cc.contact.db.dbhelper.PublicAccountHelper;
import creator.eamp.cc.creator_approval.ui.activity.ApprovalActivity;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.creator_approval.ui.activity.ApprovalDetailActivity;
import creator.eamp.cc.im.R;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import creator.eamp.cc.notice.ui.actvity.NoticeDetailActivity;
import gateway.GatewayServer;
import testutil.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class MessagesTest {

    /**
     * Started once for the class. Tests seed data through its im part and its files part.
     */
    private static GatewayServer gateway;
    /**
     * Last unread count reported by the sessions fragment, where -1 means nothing has been
     * reported yet. Tests reset it to -1 before opening a tab for another user, so a count left
     * over from the previous user cannot satisfy a wait.
     */
    private int badge = -1;

    @BeforeClass
    public static void startServers() {
        gateway = GatewayServer.start();
    }

    @Before
    public void signIn() throws Exception {
        // Each test starts as u1001. The first test later switches to u1002.
        AppTestSupport.signIn("zhangsan", "u1001");
    }

    /**
     * Builds the body passed to the gateway's send, a type plus a content map. For example,
     * message("text", {text: t}) gives {type: "text", content: {text: t}}.
     */
    private static Map<String, Object> message(String type, Map<String, Object> content) {
        Map<String, Object> body = new HashMap<>();
        body.put("type", type);
        body.put("content", content);
        return body;
    }

    /**
     * Runs a measure and layout pass at a fixed 1080x1920 so that views such as RecyclerView
     * attach child views for their current data. Without it, getChildCount and getChildAt can lag
     * behind the adapter.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private MySessionFragment messagesTab() {
        // The listener is set before the fragment attaches, so the first count it reports after
        // loading reaches badge. commitNow attaches the fragment synchronously, which means
        // getView is non-null once this returns.
        MySessionFragment tab = new MySessionFragment();
        tab.setOnSessionRefreshListener(count -> badge = count);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    private static MyMessageDetailsActivity chat(String sessionId) {
        // Opens the chat straight from a session id in the sessionId extra, without clicking a row
        // in the session list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMessageDetailsActivity.class).putExtra("sessionId", sessionId);
        MyMessageDetailsActivity chat = Robolectric.buildActivity(MyMessageDetailsActivity.class, intent).setup().get();
        return chat;
    }

    private static RecyclerView messageList(Activity chat) {
        return (RecyclerView) chat.findViewById(R.id.message_list);
    }

    @Test
    public void theListShowsTheSessionsWithTheirUnreadCountAndASentTextArrivesUnread() throws Exception {
        // u1002 sends u1001 a text before the tab opens, so the list loads one session that has an
        // unread message.
        Map<String, Object> session = gateway.im.p2p("u1002", "u1001");
        gateway.im.send(session, "u1002", message("text", Collections.singletonMap("text", "下午开会")));
        MySessionFragment tab = messagesTab();
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.session_list);
        // Polls until at least one row is laid out and the listener has reported a positive unread
        // count.
        waitFor(() -> {
            layout(tab.getView());
            return list.getChildCount() > 0 && badge > 0;
        });
        assertEquals("李四", ((TextView) list.getChildAt(0).findViewById(R.id.session_title)).getText().toString());
        assertEquals("下午开会", ((TextView) list.getChildAt(0).findViewById(R.id.session_content)).getText().toString());

        // The click should start the chat screen. The test builds that activity itself from the
        // captured intent.
        list.getChildAt(0).performClick();
        Intent open = shadowOf(tab.getActivity()).getNextStartedActivity();
        MyMessageDetailsActivity chat = Robolectric.buildActivity(MyMessageDetailsActivity.class, open).setup().get();
        // The only item is the text from u1002.
        waitFor(() -> messageList(chat).getAdapter().getItemCount() == 1);
        ((EditText) chat.findViewById(R.id.message_input)).setText("收到");
        chat.findViewById(R.id.message_send).performClick();
        // Waits for a second row whose sender label no longer shows the pending-send text, meaning
        // the reply has gone through.
        waitFor(() -> {
            layout(chat.getWindow().getDecorView());
            return messageList(chat).getChildCount() == 2
                    && !((TextView) messageList(chat).getChildAt(1).findViewById(R.id.message_sender)).getText().toString().contains("发送中");
        });

        // Switches to u1002 and clears badge so the wait below passes only on a count for this
        // user. The reply from u1001 must show as exactly one unread.
        AppTestSupport.signIn("lisi", "u1002");
        badge = -1;
        MySessionFragment hisTab = messagesTab();
        RecyclerView hisList = (RecyclerView) hisTab.getView().findViewById(R.id.session_list);
        waitFor(() -> {
            layout(hisTab.getView());
            return hisList.getChildCount() > 0 && badge == 1;
        });
        assertEquals("收到", ((TextView) hisList.getChildAt(0).findViewById(R.id.session_content)).getText().toString());
        assertEquals("1", ((TextView) hisList.getChildAt(0).findViewById(R.id.session_badge)).getText().toString());
    }

    @Test
    public void aGroupMadeFromPickedContactsOpens() {
        MySessionFragment tab = messagesTab();
        Toolbar toolbar = (Toolbar) tab.getView().findViewById(R.id.toolbar);
        // The create_group id comes from the app module's R, not from the im module's R imported
        // above.
        toolbar.getMenu().performIdentifierAction(eamp.cc.com.eamp.R.id.create_group, 0);
        // The contact picker is started for a result. The test answers it directly with two
        // contacts through receiveResult, skipping the picker screen.
        ShadowActivity.IntentForResult picker = shadowOf(tab.getActivity()).getNextStartedActivityForResult();
        Contact lisi = new Contact();
        lisi.setEmp_id("u1002");
        lisi.setEmp_name("李四");
        Contact wangwu = new Contact();
        wangwu.setEmp_id("u1003");
        wangwu.setEmp_name("王五");
        Bundle picked = new Bundle();
        // The picked contacts travel as a serializable ArrayList under the key "data".
        picked.putSerializable("data", new ArrayList<>(Arrays.asList(lisi, wangwu)));
        shadowOf(tab.getActivity()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtras(picked));
        // Creating the group finishes asynchronously, so the test waits until the chat screen is
        // started.
        waitFor(() -> shadowOf(tab.getActivity()).peekNextStartedActivity() != null);
        Intent open = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(MyMessageDetailsActivity.class.getName(), open.getComponent().getClassName());
        // The group title joins the picked names in pick order, separated by "、".
        assertEquals("李四、王五", SessionDaoHelper.querySessionById(open.getStringExtra("sessionId")).getTitle());
    }

    @Test
    public void aCardLinkOpensItsScreenAndAQrCodeInAPictureIsRouted() throws Exception {
        // u1003 sends into this u1001–u1003 session, first a card whose attachment links to notice
        // n9 and then a picture that holds a QR code.
        Map<String, Object> session = gateway.im.p2p("u1001", "u1003");
        Map<String, Object> card = message("card", new HashMap<>());
        Map<String, Object> attachment = new HashMap<>();
        attachment.put("title", "通知");
        attachment.put("title_link_mobile", "qijia://qijiaclient/open/notice/detail?id=n9");
        card.put("attachments", Collections.singletonList(attachment));
        gateway.im.send(session, "u1003", card);
        // Encodes an approval deep link as a 300x300 QR matrix. Each set module becomes a black
        // pixel (0xFF000000) and each unset one a white pixel. The PNG is uploaded to gateway
        // files, so the picture message carries a URL that the app downloads.
        BitMatrix matrix = new QRCodeWriter().encode("qijia://qijiaclient/open/approval/detail?spId=sp1&createUserId=u1002", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap code = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                code.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        code.compress(Bitmap.CompressFormat.PNG, 100, png);
        String url = (String) gateway.files.store("code.png", png.toByteArray()).get("fileUrl");
        gateway.im.send(session, "u1003", message("picture", Collections.singletonMap("url", url)));

        MySessionFragment tab = messagesTab();
        // Opening the tab syncs sessions. The chat opens only once this session is stored locally.
        waitFor(() -> SessionDaoHelper.querySessionById((String) session.get("sessionId")) != null);
        MyMessageDetailsActivity chat = chat((String) session.get("sessionId"));
        RecyclerView list = messageList(chat);
        // Two items, the card first and then the picture.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout(chat.getWindow().getDecorView());
        // Clicking the card follows its title_link_mobile. The noticeId extra n9 comes from the
        // link's id parameter.
        list.getChildAt(0).performClick();
        Intent notice = shadowOf(chat).getNextStartedActivity();
        assertEquals(NoticeDetailActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("n9", notice.getStringExtra("noticeId"));

        // A long press on the image should offer a dialog with three entries. The wait checks both
        // that the dialog exists and that its list holds three items.
        list.getChildAt(1).findViewById(R.id.message_image).performLongClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() == 3);
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Lays out the list so that getChildAt(2) returns a row to pass to performItemClick for
        // the third entry.
        layout(choices.getListView());
        choices.getListView().performItemClick(choices.getListView().getChildAt(2), 2, 2);
        // The QR code is decoded and routed asynchronously. The expected target is the approval
        // detail for spId sp1 taken from the encoded link.
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent approval = shadowOf(chat).getNextStartedActivity();
        assertEquals(ApprovalDetailActivity.class.getName(), approval.getComponent().getClassName());
        assertEquals("sp1", approval.getStringExtra("spId"));
    }

    @Test
    public void anAppsPageFromItsChatSavesItsSwitchesAndOpensTheApp() {
        FragmentActivity workbench = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Hosting the apps fragment loads the app accounts, so a2 exists locally before its
        // session is used.
        workbench.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PubAccountFragment()).commitNow();
        waitFor(() -> PublicAccountHelper.getPublicById("a2") != null);
        // Id of the u1001–a2 app session. The send below addresses the same pair.
        String sessionId = (String) gateway.im.appSession("u1001", "a2").get("sessionId");
        gateway.im.send(gateway.im.appSession("u1001", "a2"), "a2", message("text", Collections.singletonMap("text", "您有一条待审批")));
        // The tab is opened only for its session sync into the local store.
        messagesTab();
        waitFor(() -> SessionDaoHelper.querySessionById(sessionId) != null);
        MyMessageDetailsActivity chat = chat(sessionId);
        Toolbar toolbar = (Toolbar) chat.findViewById(R.id.toolbar);
        // In an app chat, the first toolbar menu item opens the app's detail page.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals(MyPublicAppDetialActivity.class.getName(), page.getComponent().getClassName());

        MyPublicAppDetialActivity detail = Robolectric.buildActivity(MyPublicAppDetialActivity.class, page).setup().get();
        assertEquals("审批", ((TextView) detail.findViewById(R.id.application_name)).getText().toString());
        // The name is set at once, while the introduction text arrives asynchronously.
        waitFor(() -> "发起和处理审批".equals(((TextView) detail.findViewById(R.id.application_introduce_text)).getText().toString()));
        ((SwitchCompat) detail.findViewById(R.id.set_notice_switch)).setChecked(true);
        // Turning the switch on is saved in the session's otherInfo JSON as the string "true".
        waitFor(() -> SessionDaoHelper.querySessionById(sessionId).getOtherInfo().contains("\"isNodisturb\":\"true\""));
        assertEquals("true", SessionDaoHelper.querySessionById(sessionId).getContent().get("isNodisturb")); // as push hands it to the notifier
        // A second detail page built from the same intent has to read the saved state back.
        MyPublicAppDetialActivity again = Robolectric.buildActivity(MyPublicAppDetialActivity.class, page).setup().get();
        assertTrue(((SwitchCompat) again.findViewById(R.id.set_notice_switch)).isChecked());
        // application_btn opens the app itself, which for a2 is the approval screen.
        again.findViewById(R.id.application_btn).performClick();
        assertEquals(ApprovalActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // pinned, it stays above a session with a newer message
        ((SwitchCompat) again.findViewById(R.id.set_is_top_switch)).setChecked(true);
        // Waits until isTop is saved as "true".
        waitFor(() -> "true".equals(SessionDaoHelper.querySessionById(sessionId).getSetting("isTop")));
        // A newer message arrives in a different session, from u1004.
        gateway.im.send(gateway.im.p2p("u1004", "u1001"), "u1004", message("text", Collections.singletonMap("text", "新消息")));
        MySessionFragment tab = messagesTab();
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.session_list);
        // Polls until the row carrying the new message is shown. At that point the pinned app
        // session must still be the first row.
        waitFor(() -> {
            layout(tab.getView());
            for (int i = 0; i < list.getChildCount(); i++) {
                if ("新消息".equals(((TextView) list.getChildAt(i).findViewById(R.id.session_content)).getText().toString())) {
                    return true;
                }
            }
            return false;
        });
        assertEquals("审批", ((TextView) list.getChildAt(0).findViewById(R.id.session_title)).getText().toString());
        ((SwitchCompat) again.findViewById(R.id.set_is_top_switch)).setChecked(false); // the gateway keeps it for the other tests
        // Waits for the unpin to be saved before the test ends.
        waitFor(() -> "false".equals(SessionDaoHelper.querySessionById(sessionId).getSetting("isTop")));
    }
}
