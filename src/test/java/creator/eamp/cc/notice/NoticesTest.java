/*
 * Robolectric tests create notices through the create screen, then, signed in as various users,
 * check how notices are listed, read, answered, revoked, shared as a QR code and refused.
 * createNotice drives the whole create flow: a refused empty submit, title and content, one
 * question through a dialog, recipients u1002 and u1003 from a faked picker result, and a submit
 * that finishes the screen. layout measures a view tree to 1080x1920, because Robolectric does not
 * lay views out itself and rows stay unreachable without it. detail waits until a detail screen
 * shows either its content or the no-access text. Each test starts signed in as u1001 and calls
 * createNotice while still signed in, so u1001 creates every notice.
 */
package creator.eamp.cc.notice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import com.uuzuche.lib_zxing.activity.CaptureActivity;

import core.eamp.cc.base.utils.StorageEngine;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.notice.ui.actvity.CreateNoticeActivity;
import creator.eamp.cc.notice.ui.actvity.FeedBackQuestionActivity;
import creator.eamp.cc.notice.ui.actvity.NoticeActivity;
import creator.eamp.cc.notice.ui.actvity.NoticeDetailActivity;
import creator.eamp.cc.notice.ui.fragment.NoticeListFragment;
import eamp.cc.com.eamp.ui.activity.im.MySessionFragment;
import gateway.GatewayServer;
import testutil.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppTestSupport.tap;
import static testutil.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    @BeforeClass
    public static void startServers() {
        // Its handle is not kept; these tests reach the gateway only through the app.
        GatewayServer.start();
    }

    @Before
    public void signIn() throws Exception {
        AppTestSupport.signIn("zhangsan", "u1001");
    }

    private static void idle() {
        // Runs every task already posted to the main looper without advancing the clock.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void layout(View view) {
        // EXACTLY specs force the given size, so rows get real bounds and become reachable through
        // getChildAt.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Only the id is set, which is all the picker result given to the screens here carries.
     */
    private static Contact contact(String id) {
        Contact contact = new Contact();
        contact.setEmp_id(id);
        return contact;
    }

    /** Creates a notice with one question for lisi and wangwu, through the create screen. */
    private static void createNotice(String title) {
        CreateNoticeActivity create = Robolectric.buildActivity(CreateNoticeActivity.class).setup().get();
        // Submitting before anything is filled in must be refused with the title toast.
        create.findViewById(R.id.submit_btn).performClick();
        assertEquals("请输入通知标题", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.text_feedback_title)).setText(title);
        ((EditText) create.findViewById(R.id.text_feedback_content)).setText("周五下午三点开会");

        // The add-question button opens an AlertDialog whose text field is found by walking its
        // decor view.
        create.findViewById(R.id.add_question_rl).performClick();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(question.getWindow().getDecorView()).setText("能否参加？");
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs what the positive button posted before the members list is used.
        idle();

        RecyclerView members = (RecyclerView) create.findViewById(R.id.notice_members_recyclerview);
        // The members list has no children until laid out, and its first row opens the contact
        // picker.
        layout(create.getWindow().getDecorView());
        members.getChildAt(0).performClick();
        // The picker is not run; its result is faked with two contacts in the "data" extra.
        ShadowActivity.IntentForResult picker = shadowOf(create).getNextStartedActivityForResult();
        Bundle picked = new Bundle();
        picked.putSerializable("data", new ArrayList<>(Arrays.asList(contact("u1002"), contact("u1003"))));
        shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtras(picked));

        // Advancing one second lets work posted after the picker result finish before the submit.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        create.findViewById(R.id.submit_btn).performClick();
        // The screen finishing marks a successful submit; the toast is checked after that.
        waitFor(create::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search that returns the first EditText found, or null when the tree has none.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText edit = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (edit != null) {
                    return edit;
                }
            }
        }
        return null;
    }

    private static NoticeDetailActivity detail(Intent intent) {
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, intent).setup().get();
        // Either visible view ends loading; which one is expected is left to the caller.
        waitFor(() -> detail.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE
                || detail.findViewById(R.id.no_power_text).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aNoticeReachesItsRecipientsWhoAnswerAndItsCreatorRevokesIt() throws Exception {
        createNotice("年终总结会");

        // Now signed in as u1002, one of the two recipients.
        AppTestSupport.signIn("lisi", "u1002");
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        // Fragment 0 is the received list; the other tests take created notices from fragment 1.
        NoticeListFragment received = (NoticeListFragment) notices.getSupportFragmentManager().getFragments().get(0);
        ListView list = (ListView) received.getView().findViewById(R.id.notice_recyclerview);
        waitFor(() -> list.getCount() > 0);
        // The ListView has no children until laid out, so getChildAt(0) needs this.
        layout(notices.getWindow().getDecorView());
        assertEquals("年终总结会", ((TextView) list.getChildAt(0).findViewById(R.id.notice_title)).getText().toString());
        // The unread flag shows before the notice is opened.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.unread_flag).getVisibility());
        list.performItemClick(list.getChildAt(0), 0, 0);
        NoticeDetailActivity detail = detail(shadowOf(notices).getNextStartedActivity());
        assertEquals("年终总结会", text(detail, R.id.notice_title));
        // One read, one unread: opening the notice counted u1002 as read, while u1003 has not
        // opened it.
        assertEquals("1人已读, 1人未读", text(detail, R.id.hasread_and_unread));
        // Polled because the sender's name can fill in after the screen itself is shown.
        waitFor(() -> "张三".equals(text(detail, R.id.my_name))); // its sender

        Button operate = (Button) detail.findViewById(R.id.operate_btn);
        // A recipient sees the feedback action on the operate button.
        assertEquals("反馈", operate.getText().toString());
        operate.performClick();
        // The feedback screen is started for a result; the test builds it from that intent, whose
        // noticeId is reused below.
        ShadowActivity.IntentForResult answerScreen = shadowOf(detail).getNextStartedActivityForResult();
        FeedBackQuestionActivity answering = Robolectric.buildActivity(FeedBackQuestionActivity.class, answerScreen.intent).setup().get();
        RecyclerView questions = (RecyclerView) answering.findViewById(R.id.question_recyclerview);
        layout(answering.getWindow().getDecorView());
        ((EditText) questions.getChildAt(0).findViewById(R.id.question_content)).setText("可以参加");
        // The single question's answer is entered above before submitting.
        answering.findViewById(R.id.submit_btn).performClick();
        // The answer counts as submitted once the screen finishes.
        waitFor(answering::isFinishing);

        AppTestSupport.signIn("zhangsan", "u1001");
        // The creator reopens the notice by its id alone.
        NoticeDetailActivity own = detail(new Intent(RuntimeEnvironment.getApplication(), NoticeDetailActivity.class)
                .putExtra("noticeId", answerScreen.intent.getStringExtra("noticeId")));
        RecyclerView progress = (RecyclerView) own.findViewById(R.id.notice_progress_recyclerview);
        layout(own.getWindow().getDecorView());
        // The first progress row must end with the fed-back state for the answer just given.
        assertTrue(((TextView) progress.getChildAt(0).findViewById(R.id.operate_state)).getText().toString().endsWith("已反馈"));
        // Clicking the row starts the feedback screen for a result, which the test builds from
        // that intent.
        progress.getChildAt(0).performClick();
        FeedBackQuestionActivity answers = Robolectric.buildActivity(FeedBackQuestionActivity.class,
                shadowOf(own).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView answered = (RecyclerView) answers.findViewById(R.id.question_recyclerview);
        waitFor(() -> {
            // Layout runs inside the poll because the answers may arrive later, and each check
            // needs rows laid out afresh.
            layout(answers.getWindow().getDecorView());
            return answered.getChildCount() == 1
                    && "可以参加".equals(((TextView) answered.getChildAt(0).findViewById(R.id.question_content)).getText().toString());
        });

        Button revoke = (Button) own.findViewById(R.id.operate_btn);
        // The creator sees the revoke action on the same button.
        assertEquals("撤回", revoke.getText().toString());
        revoke.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The label changes to the revoked text once the revoke has been accepted.
        waitFor(() -> "已撤回".contentEquals(revoke.getText()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the saved picture is read back for its code
    public void aQrCodeSavedToTheAlbumAndScannedOnTheMessagesTabOpensTheNotice() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as a device has it
        // Created by u1001, so it appears in the created list, fragment 1.
        createNotice("部门周会");
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ListView list = (ListView) notices.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.notice_recyclerview);
        waitFor(() -> list.getCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(notices).getNextStartedActivity();
        NoticeDetailActivity detail = detail(open);
        // Opens the QR dialog, whose save button writes the code picture into the image path.
        tap(detail.findViewById(R.id.see_qr_code));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.save_qr_code_btn));
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(StorageEngine.getImagePath()).listFiles();
        // Exactly one picture must be saved.
        assertEquals(1, saved.length);

        // A bare host runs the messages tab so the scan result can be handed to it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MySessionFragment messages = new MySessionFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, messages).commitNow();
        // cameraView is static, so the finally block clears it to keep later tests from seeing
        // this picture.
        CaptureActivity.cameraView = BitmapFactory.decodeFile(saved[0].getPath()); // what the camera sees
        try {
            Activity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
            // The scanner's result code and intent are passed on under request code 2000, as the
            // messages tab receives them from its own scan.
            messages.onActivityResult(2000, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        } finally {
            CaptureActivity.cameraView = null;
        }
        Intent shown = shadowOf(host).getNextStartedActivity();
        // The tab must open the notice detail for the scanned code, with the same noticeId as the
        // list opened.
        assertEquals(NoticeDetailActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(open.getStringExtra("noticeId"), shown.getStringExtra("noticeId"));
    }

    @Test
    public void someoneWhoIsNotARecipientGetsTheNoAccessText() throws Exception {
        createNotice("部门聚餐");
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        // Fragment 1 lists the notices u1001 created.
        NoticeListFragment created = (NoticeListFragment) notices.getSupportFragmentManager().getFragments().get(1);
        ListView list = (ListView) created.getView().findViewById(R.id.notice_recyclerview);
        waitFor(() -> list.getCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The intent is captured as the creator and replayed as u1004, who is neither u1002 nor
        // u1003.
        Intent open = shadowOf(notices).getNextStartedActivity();

        AppTestSupport.signIn("zhaoliu", "u1004");
        NoticeDetailActivity detail = detail(open);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.no_power_text).getVisibility());
    }
}
