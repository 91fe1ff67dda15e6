package creator.eamp.cc.sign;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;
import creator.eamp.cc.sign.ui.activity.SignHistoryActivity;
import creator.eamp.cc.sign.ui.activity.SignInDetailActivity;
import gateway.GatewayServer;
import testutil.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class CheckInTest {

    @BeforeClass
    public static void startServers() {
        GatewayServer.start();
    }

    @Before
    public void signIn() throws Exception {
        AppTestSupport.signIn("zhangsan", "u1001");
    }

    /** A check-in of today, sent as the check-in page sends it. */
    private static void checkIn(String reason) {
        Map<String, Object> params = new HashMap<>();
        params.put("longitude", "112.9949");
        params.put("latitude", "28.1417");
        params.put("signinAddress", "湖南省长沙市岳麓区");
        params.put("signinPosition", "企家大厦");
        params.put("pic", "");
        params.put("signinReason", reason);
        params.put("message", "");
        final boolean[] done = {false};
        ServerEngine.serverCall("userSignIn", params, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request) {
                done[0] = success;
                return true;
            }
        });
        waitFor(() -> done[0]);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    @Test
    public void theHistoryShowsTodaysCheckInAndTheCalendarMovesMonths() {
        checkIn("1");
        SignHistoryActivity history = Robolectric.buildActivity(SignHistoryActivity.class).setup().get();
        RecyclerView list = (RecyclerView) history.findViewById(R.id.sign_his_detail);
        waitFor(() -> {
            layout(history.getWindow().getDecorView());
            return list.getChildCount() > 1;
        });
        assertEquals("企家大厦", ((TextView) list.getChildAt(1).findViewById(R.id.sign_history_title)).getText().toString());

        TextView month = (TextView) history.findViewById(R.id.tv_calendar_month);
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        clickText(history.findViewById(R.id.popupwindow_calendar), "下月 ›");
        assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月", month.getText().toString());
    }

    @Test
    public void anEditedReasonIsSaved() throws Exception {
        checkIn("1");
        SignHistoryActivity history = Robolectric.buildActivity(SignHistoryActivity.class).setup().get();
        RecyclerView list = (RecyclerView) history.findViewById(R.id.sign_his_detail);
        waitFor(() -> {
            layout(history.getWindow().getDecorView());
            return list.getChildCount() > 1;
        });
        list.getChildAt(list.getChildCount() - 1).performClick();
        Intent open = shadowOf(history).getNextStartedActivityForResult().intent;
        SignInDetailActivity detail = Robolectric.buildActivity(SignInDetailActivity.class, open).setup().get();
        waitFor(() -> ((TextView) detail.findViewById(R.id.signin_reason)).getText().length() > 0);

        detail.findViewById(R.id.signin_reason_lin).performClick();
        ListView reasons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_listview);
        layout(reasons);
        assertEquals(false, reasons.getAdapter().isEnabled(0));
        reasons.performItemClick(reasons.getChildAt(2), 2, 2);
        assertEquals("外出拜访", ((TextView) detail.findViewById(R.id.signin_reason)).getText().toString());
        detail.findViewById(R.id.summit_change).performClick();
        waitFor(detail::isFinishing);

        SignHistoryActivity again = Robolectric.buildActivity(SignHistoryActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) again.findViewById(R.id.sign_his_detail);
        waitFor(() -> {
            layout(again.getWindow().getDecorView());
            return rows.getChildCount() > 1
                    && "2".equals(((TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.sign_history_reason)).getText().toString());
        });
    }

    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
