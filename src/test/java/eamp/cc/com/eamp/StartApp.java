/*
 * Launches the app as a device would and records what it shows. It resolves the launcher activity
 * from the manifest, renders each screen into a 1080 x 1920 PNG under target/screens/, and prints
 * the visible texts and WebView URLs. After the launch screen it submits the sign-in form through
 * the WebView client and builds the main activity from the intent that sign-in starts. It then
 * captures each of the five bottom tabs after a pause.
 */
package eamp.cc.com.eamp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import eamp.cc.com.eamp.ui.activity.main.MainActivity;
import gateway.GatewayServer;
import testutil.AppTestSupport;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the stand-in servers, launches the activity that the manifest
 * marks MAIN/LAUNCHER through the Application it names, writes the screen to target/screens/ and
 * prints its visible texts; then signs in as a seeded user and does the same for each tab of the
 * main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone whose screen is the 1080 x 1920 pixels drawn here
public class StartApp {

    @Test
    public void start() throws Exception {
        GatewayServer.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity matching MAIN/LAUNCHER in this package; if none resolves,
        // get(0) throws.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // Loading the class by name lets the test follow whatever the manifest declares.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
                .setup().visible().get();
        screen(activity, "launch");

        // signs in as a seeded user, as the sign-in page's form would, and shows each tab
        WebView page = (WebView) activity.findViewById(R.id.login_webview);
        // Hands the form-submission URL to the page's WebViewClient, as if the WebView had
        // navigated to it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, AppTestSupport.submitSignInForm("zhangsan", "123456"));
        AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Builds the main screen from the intent that sign-in started.
        MainActivity mainScreen = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().visible().get();
        String[] tabs = {"home", "messages", "contacts", "workbench", "me"};
        for (int i = 0; i < tabs.length; i++) {
            ((BottomNavigationBar) mainScreen.findViewById(R.id.bnv_main)).selectTab(i);
            // Allows 1.5 s of wall-clock time per tab before capturing it. The deadline is final
            // so the lambda can capture it.
            long until = System.currentTimeMillis() + 1500;
            AppTestSupport.waitFor(() -> System.currentTimeMillis() > until);
            screen(mainScreen, "main-" + tabs[i]);
        }
    }

    static void screen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // 1080 x 1920 matches the configured 360 x 640 dp at xxhdpi, which is three pixels per dp.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // In native graphics mode, drawing fills the bitmap with real rendered pixels.
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens when it is missing; the result of mkdirs is not checked.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getName() + " -> " + file);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty text is printed. A WebView prints its last loaded URL instead.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println("  [page] " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        // Descends into every child, so texts print in depth-first layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
