/*
 * Tests the apps tab, a fragment hosted in a bare FragmentActivity, against the local gateway. One
 * test covers the grouped app grid and what each kind of app opens. The other covers the week
 * strip of schedules in the header. Each test signs in, adds the fragment, then lays the list out
 * by hand and polls the looper until server data shows. Schedules are added to the gateway before
 * the tab opens, so the first load includes them.
 */
package eamp.cc.com.eamp.ui.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltano.eamp.mail.SystemMailActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import eamp.cc.com.eamp.R;
import eamp.cc.com.eamp.ui.activity.webview.EampWebActivity;
import gateway.GatewayServer;
import testutil.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class PubAccountFragmentTest {

    /**
     * Started once for the class; the schedule test adds entries to it for the signed-in user.
     */
    private static GatewayServer gateway;
    private FragmentActivity host;
    private RecyclerView list;

    @BeforeClass
    public static void startServers() {
        gateway = GatewayServer.start();
    }

    @Before
    public void signIn() throws Exception {
        AppTestSupport.signIn("zhangsan", "u1001");
    }

    private void openTheTab() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction at once, so the fragment's views can be found on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PubAccountFragment()).commitNow();
        list = (RecyclerView) host.findViewById(R.id.main_app_list);
    }

    private List<String> groups() {
        // Measured and laid out again on every call, so data that has arrived since becomes child
        // views; the 6000-pixel height lets all three groups be laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without an application_type view are skipped, so only group headings are
            // counted.
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.application_type);
            if (name != null) {
                groups.add(name.getText().toString());
            }
        }
        return groups;
    }

    /** Taps an app of the grid by its name. */
    private void tapApp(String name) {
        // Waits for the three groups, so the grids are filled before the search starts.
        waitFor(() -> groups().size() == 3);
        List<View> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup grid = (ViewGroup) list.getChildAt(i).findViewById(R.id.recyclerview_grid);
            for (int j = 0; grid != null && j < grid.getChildCount(); j++) {
                if (((TextView) grid.getChildAt(j).findViewById(R.id.homeAppTitle)).getText().toString().equals(name)) {
                    found.add(grid.getChildAt(j));
                }
            }
        }
        // Exactly one tile must match, so a name shown twice fails the test rather than tapping
        // the wrong tile.
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    @Test
    public void theTabShowsTheAppsGroupedAndEachKindOpens() {
        openTheTab();
        waitFor(() -> groups().size() == 3);
        // Each heading shows its group's app count: 5, 4 and 4, thirteen apps in all.
        assertEquals("[办公 (5), 人事 (4), 其他 (4)]", groups().toString());

        tapApp("邮箱");
        assertEquals(SystemMailActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        tapApp("企业官网");
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(EampWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/files/portal.html", web.getStringExtra("url"));
        tapApp("投票");
        // This app's kind opens nothing; a toast is shown instead.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("请升级至最新版本使用该功能", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the given weekday of the current Monday-first week at hour:00. For example, on a
     * Thursday (5) asking for Wednesday (4) gives (2 − 5) + (4 − 2) = −1, which is yesterday. On a
     * Sunday the Monday offset is −6, and a Sunday target adds 6, so the week runs from Monday to
     * Sunday. Only the minute is zeroed; seconds and milliseconds keep the current time.
     */
    private static Calendar thisWeeks(int dayOfWeek, int hour) {
        Calendar day = Calendar.getInstance();
        int today = day.get(Calendar.DAY_OF_WEEK);
        day.add(Calendar.DATE, (today == Calendar.SUNDAY ? -6 : Calendar.MONDAY - today) + (dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - Calendar.MONDAY));
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        return day;
    }

    private TextView dayCell(int index) {
        // The index-th cell of the week strip, where 0 is Monday.
        return (TextView) ((ViewGroup) host.findViewById(R.id.weeks)).getChildAt(index).findViewById(R.id.text_day);
    }

    private int markOf(int index) {
        // 0 when the cell has no background, otherwise the resource id its drawable was created
        // from.
        return dayCell(index).getBackground() == null ? 0 : shadowOf(dayCell(index).getBackground()).getCreatedFromResId();
    }

    @Test
    public void theHeaderShowsThisWeekFromMondayWithItsSchedulesAndTheNextWeek() {
        // One-hour schedules: Wednesday at 9:00 this week and Friday at 14:00 next week.
        Calendar wednesday = thisWeeks(Calendar.WEDNESDAY, 9);
        gateway.portal.addSchedule("u1001", "周会", wednesday.getTimeInMillis(), wednesday.getTimeInMillis() + 3600 * 1000);
        Calendar nextFriday = thisWeeks(Calendar.FRIDAY, 14);
        nextFriday.add(Calendar.DATE, 7);
        gateway.portal.addSchedule("u1001", "评审", nextFriday.getTimeInMillis(), nextFriday.getTimeInMillis() + 3600 * 1000);
        openTheTab();

        // Cell 2 is Wednesday; it should gain the top mark once the schedule reply arrives, while
        // Friday (cell 4) stays unmarked this week.
        waitFor(() -> markOf(2) == R.drawable.icon_day_top);
        assertEquals(String.valueOf(thisWeeks(Calendar.MONDAY, 9).get(Calendar.DAY_OF_MONTH)), dayCell(0).getText().toString());
        assertEquals(0, markOf(4));

        // The next button moves the strip on by one week, so cell 0 shows next Monday's date.
        host.findViewById(R.id.next).performClick();
        Calendar nextMonday = thisWeeks(Calendar.MONDAY, 9);
        nextMonday.add(Calendar.DATE, 7);
        assertEquals(String.valueOf(nextMonday.get(Calendar.DAY_OF_MONTH)), dayCell(0).getText().toString());
        // In the following week Friday carries the bottom mark and Wednesday none.
        waitFor(() -> markOf(4) == R.drawable.icon_day_bottom);
        assertEquals(0, markOf(2));
    }
}
