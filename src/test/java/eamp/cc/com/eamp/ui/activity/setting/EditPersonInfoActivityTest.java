/*
 * Tests the personal-info edit page against a local gateway, signed in as a seeded user. open
 * signs in and builds the page. It then idles the main looper for about a second, so the user data
 * from the server can fill the list, and lays out the window so the rows exist as child views. One
 * test edits the remark row and saves through the menu item, then reads the gateway's stored user.
 * The other blanks the name row and expects a toast with the page left open.
 */
package eamp.cc.com.eamp.ui.activity.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import eamp.cc.com.eamp.R;
import gateway.GatewayServer;
import testutil.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class EditPersonInfoActivityTest {

    /**
     * Started once for the class and shared by both tests; its users map shows what a save stored.
     */
    private static GatewayServer gateway;

    @BeforeClass
    public static void startServers() {
        gateway = GatewayServer.start();
    }

    /** Opens the page for zhaoliu once the server's copy of the user has filled it. */
    private static EditPersonInfoActivity open() throws Exception {
        AppTestSupport.signIn("zhaoliu", "u1004");
        EditPersonInfoActivity page = Robolectric.buildActivity(EditPersonInfoActivity.class).setup().get();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        View root = page.getWindow().getDecorView();
        // Without a measure and layout the RecyclerView has no children, so getChildAt would give
        // null; the 4000-pixel height lets rows up to position 15 be laid out.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return page;
    }

    private static EditText row(EditPersonInfoActivity page, int position) {
        // position is an index among laid-out child views, which matches the adapter position only
        // while the list is not scrolled.
        return (EditText) ((RecyclerView) page.findViewById(R.id.setting_list)).getChildAt(position).findViewById(R.id.edit_content);
    }

    @Test
    public void anEditedRemarkIsSaved() throws Exception {
        EditPersonInfoActivity page = open();
        View root = page.getWindow().getDecorView();
        waitFor(() -> { // the position's name, from the dictionary 员工岗位
            // Laid out again each round, so a row that is rebound when the dictionary reply
            // arrives shows its new text.
            root.layout(0, 0, 1080, 4000);
            return "工程师".equals(((TextView) ((RecyclerView) page.findViewById(R.id.setting_list)).getChildAt(11).findViewById(R.id.text_content)).getText().toString());
        });
        row(page, 15).setText("周三休息");
        shadowOf(page).clickMenuItem(R.id.title);
        waitFor(page::isFinishing);
        assertEquals("周三休息", gateway.users.get("u1004").get("remark"));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        EditPersonInfoActivity page = open();
        row(page, 1).setText("");
        shadowOf(page).clickMenuItem(R.id.title);
        // No waiting here: the refusal toast is expected as soon as the menu click has been
        // handled.
        assertEquals("请完善 姓名！！", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }
}
