/*
 * Robolectric tests run the approvals list and detail screens against a gateway whose approvals
 * are reset before each test, with u1001 signed in. rows finds a tab's list fragment by its start
 * type and reports its row count only once loading has finished. detail opens a detail screen for
 * an approval id and creator id, and waits until it shows either the approval or the no-access
 * text. Tests pass, reject or transfer an approval through the detail buttons and accept the
 * dialogs that follow with confirm. They then check what the lists, or another signed-in user,
 * see.
 */
package creator.eamp.cc.creator_approval;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.creator_approval.ui.activity.ApprovalActivity;
import creator.eamp.cc.creator_approval.ui.activity.ApprovalDetailActivity;
import creator.eamp.cc.creator_approval.ui.fragment.ApprovalListFragment;
import gateway.GatewayServer;
import testutil.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class ApprovalsTest {

    private static GatewayServer gateway;

    @BeforeClass
    public static void startServers() {
        gateway = GatewayServer.start();
    }

    @Before
    public void signIn() throws Exception {
        // The reset comes first because a pass or transfer in one test changes what later tests
        // list.
        gateway.approvals.reset();
        AppTestSupport.signIn("zhangsan", "u1001");
    }

    /** The rows one tab of the approvals screen shows once its list has come (an empty one shows its no-data text), or -1 before. */
    private static int rows(ApprovalActivity approvals, int startType) {
        // Every fragment is cast to ApprovalListFragment, so the activity must hold only list
        // fragments or the cast throws.
        for (Fragment fragment : approvals.getSupportFragmentManager().getFragments()) {
            if (((ApprovalListFragment) fragment).getStartType() == startType) {
                int count = ((ListView) fragment.getView().findViewById(R.id.approvla_recyclerview)).getCount();
                // A count of 0 while the no-data text is hidden means the list is still loading,
                // so -1 is returned; for example count 0 with the text visible gives 0, and count
                // 2 gives 2 whatever the text shows.
                return count > 0 || fragment.getView().findViewById(R.id.no_data_text).getVisibility() == View.VISIBLE ? count : -1;
            }
        }
        // Thrown when no fragment has that start type.
        throw new AssertionError("no tab " + startType);
    }

    private static ApprovalDetailActivity detail(String spId, String createUserId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApprovalDetailActivity.class)
                .putExtra("spId", spId).putExtra("createUserId", createUserId);
        ApprovalDetailActivity detail = Robolectric.buildActivity(ApprovalDetailActivity.class, intent).setup().get();
        // The second wait also requires the phone number text to be filled unless access was
        // refused, so callers get a fully populated screen.
        waitFor(() -> detail.findViewById(R.id.detail_recyclerview).getVisibility() == View.VISIBLE
                || detail.findViewById(R.id.no_power_text).getVisibility() == View.VISIBLE);
        waitFor(() -> ((TextView) detail.findViewById(R.id.my_phone_number)).getText().length() > 0
                || detail.findViewById(R.id.no_power_text).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theWaitingListShowsTheExaminersApplicationsAndAPassMovesOne() {
        ApprovalActivity approvals = Robolectric.buildActivity(ApprovalActivity.class).setup().get();
        // Both tabs must have finished loading before either count is asserted.
        waitFor(() -> rows(approvals, 0) >= 0 && rows(approvals, 1) >= 0);
        // At the start, tab 0 lists two approvals and tab 1 none.
        assertEquals(2, rows(approvals, 0));
        assertEquals(0, rows(approvals, 1));

        // u1001 is an examiner of sp2, so the examine controls are shown.
        ApprovalDetailActivity detail = detail("sp2", "u1003");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.is_examine_user).getVisibility());
        detail.findViewById(R.id.agree_rl).performClick();
        confirm();
        // The controls hide once the pass has been accepted.
        waitFor(() -> detail.findViewById(R.id.is_examine_user).getVisibility() == View.GONE);

        // A fresh activity is built so that both lists are loaded again after the pass.
        ApprovalActivity after = Robolectric.buildActivity(ApprovalActivity.class).setup().get();
        waitFor(() -> rows(after, 0) >= 0 && rows(after, 1) >= 0);
        // The passed approval moved from tab 0 to tab 1: the counts 2 and 0 become 1 and 1.
        assertEquals(1, rows(after, 1));
        assertEquals(1, rows(after, 0));
    }

    @Test
    public void aRejectWithoutAReasonIsRefused() {
        ApprovalDetailActivity detail = detail("sp1", "u1002");
        detail.findViewById(R.id.refuse_rl).performClick();
        // Advancing the clock 200 ms lets the reason dialog appear and give focus to its text
        // field.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertTrue(ShadowDialog.getLatestDialog().getCurrentFocus() instanceof EditText);
        // Confirming with the field left empty must show the toast and leave the approval
        // undecided, with the examine controls still visible.
        confirm();
        assertEquals("请输入拒绝理由", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.is_examine_user).getVisibility());
    }

    @Test
    public void aTransferReachesThePickedPerson() throws Exception {
        ApprovalDetailActivity detail = detail("sp2", "u1003");
        detail.findViewById(R.id.transfer_rl).performClick();
        // The transfer button starts a contact picker for a result; the test answers it directly
        // instead of running the picker.
        ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
        // Only the employee id is set on the picked contact.
        Contact wangwu = new Contact();
        wangwu.setEmp_id("u1003");
        Bundle picked = new Bundle();
        picked.putSerializable("data", new ArrayList<>(java.util.Arrays.asList(wangwu)));
        shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtras(picked));
        // After the transfer u1001 is no longer an examiner of sp2, so the controls hide.
        waitFor(() -> detail.findViewById(R.id.is_examine_user).getVisibility() == View.GONE);

        // Signing in as u1003 checks the transfer from the receiver's side, where the controls
        // must appear.
        AppTestSupport.signIn("wangwu", "u1003");
        assertEquals(View.VISIBLE, detail("sp2", "u1003").findViewById(R.id.is_examine_user).getVisibility());
    }

    @Test
    public void someoneOutsideTheFlowSeesTheNoAccessText() throws Exception {
        // Signed in as u1002, whom this test expects to be outside sp2's flow.
        AppTestSupport.signIn("lisi", "u1002");
        ApprovalDetailActivity detail = detail("sp2", "u1003");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.no_power_text).getVisibility());
        // The approval list stays hidden when access is refused.
        assertEquals(View.GONE, detail.findViewById(R.id.detail_recyclerview).getVisibility());
    }
}
