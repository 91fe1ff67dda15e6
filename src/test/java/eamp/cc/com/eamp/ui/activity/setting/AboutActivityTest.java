/*
 * Opens the about page with the gateway running and u1001 signed in, and checks that the version
 * label starts with "v". It then opens the share dialog from the toolbar menu, taps the chat share
 * option and waits for the toast saying the client is not installed. The gateway start and the
 * sign-in run inside the test itself, with legacy graphics mode.
 */
package eamp.cc.com.eamp.ui.activity.setting;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import eamp.cc.com.eamp.R;
import gateway.GatewayServer;
import testutil.AppTestSupport;

import static org.junit.Assert.assertTrue;
import static testutil.AppTestSupport.waitFor;

/** In a sandbox of its own: Glide 3 keeps state from other tests' applications that fails its downloads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AboutActivityTest {

    @Test
    public void sharingTheDownloadCodeWithoutWeChatSaysSo() throws Exception {
        GatewayServer.start();
        AppTestSupport.signIn("zhangsan", "u1001");
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(((TextView) page.findViewById(R.id.about_version_text)).getText().toString().startsWith("v"));
        ((Toolbar) page.findViewById(R.id.about_toolbar)).getMenu().performIdentifierAction(R.id.share_btn, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        waitFor(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
    }
}
