/*
 * Checks that feedback typed with spaces around it is sent trimmed. The test signs in, fills the
 * text box, taps the send button and waits for the page to finish, then reads the newest entry in
 * the gateway's feedback list.
 */
package eamp.cc.com.eamp.ui.activity.setting;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eamp.cc.com.eamp.R;
import gateway.GatewayServer;
import testutil.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static testutil.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void feedbackReachesTheGateway() throws Exception {
        GatewayServer gateway = GatewayServer.start();
        AppTestSupport.signIn("zhangsan", "u1001");
        FeedBackActivity page = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.text_feedback_content)).setText("  通讯录加载慢 ");
        page.findViewById(R.id.fab_feed_back).performClick();
        waitFor(page::isFinishing);
        assertEquals("通讯录加载慢", gateway.accounts.feedback.get(gateway.accounts.feedback.size() - 1).get("feedbackInfo"));
    }
}
