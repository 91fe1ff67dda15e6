/*
 * Shows and hides a non-cancelable dialog that serves as the loading screen of an embedded work
 * module. The dialog has a round icon loaded from the static url and a title chosen from the
 * static appId, so both must be set before show() for them to take effect. The dialog and its
 * activity are held in static fields, so hide() can close the dialog even when called without an
 * activity. The activity is held only through a WeakReference. The static show and hide methods
 * post their work to the activity's UI thread, and the parameterless @ReactMethod pair calls them
 * with the current activity.
 */
package creator.eamp.cc.creator_extrawork.module;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import core.eamp.cc.base.ui.views.CircularZoomLoadingAnim;
import core.eamp.cc.base.utils.GlideUtil;

import creator.eamp.cc.creator_extrawork.R;

import java.lang.ref.WeakReference;

public class SplashScreen extends ReactContextBaseJavaModule {


    private static Dialog mSplashDialog;
    /**
     * Held weakly so that this static field does not keep a finished activity in memory.
     */
    private static WeakReference<Activity> mActivity;

    public static String url;
    public static String appId;


    public SplashScreen(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SplashScreen";
    }

    /**
     * Show the Splash Screen
     * @param activity App Activity
     * @param fullScreen full screen
     */
    public static void show(final Activity activity, final boolean fullScreen) {

        if (activity == null){
            return;
        }
        mActivity = new WeakReference<Activity>(activity);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is skipped for an activity that is finishing, since a window cannot
                // be added to an activity that is going away.
                if (!activity.isFinishing()) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.extra_work_launch_screen, null);
                    // Each call builds a new dialog and replaces mSplashDialog, dismissing one
                    // still showing. setCancelable(false) stops back presses from dismissing it.
                    if (mSplashDialog != null && mSplashDialog.isShowing()) {
                        mSplashDialog.dismiss();
                    }
                    mSplashDialog = new Dialog(activity, fullScreen ? R.style.SplashScreen_Fullscreen : R.style.SplashScreen_SplashTheme);
                    mSplashDialog.setContentView(view);
                    mSplashDialog.setCancelable(false);

                    ImageView workImage = (ImageView) view.findViewById(R.id.work_image);
                    // The icon is loaded as a circle from url, with R.drawable.icon_default_work
                    // passed alongside it.
                    GlideUtil.getInstance().loadCircleImage(activity, R.drawable.icon_default_work, url, workImage);

                    TextView workName = (TextView) view.findViewById(R.id.work_name);
                    // The title comes from appId. For example, "PUB_WORK_DETAIL" gives "加班", while
                    // any other value, including null, falls through to "会议".
                    if ("PUB_LEAVE".equals(appId) ||"PUB_LEAVE_DETAIL".equals(appId) ){
                        workName.setText("请假");
                    } else if ("PUB_WORK".equals(appId) || "PUB_WORK_DETAIL".equals(appId) ){
                        workName.setText("加班");
                    } else if ("PUB_SCHEDULE".equals(appId) || "PUB_SCHEDULE_HOME".equals(appId)){
                        workName.setText("日程");
                    } else {
                        workName.setText("会议");
                    }

                    CircularZoomLoadingAnim circularZoomLoadingAnim = (CircularZoomLoadingAnim) view.findViewById(R.id.circularzoom);
                    circularZoomLoadingAnim.startAnim();

                    if (mSplashDialog != null && !mSplashDialog.isShowing()) {
                        mSplashDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Show the Splash Screen (without full screen)
     * @param activity App activity
     */
    public static void show(final Activity activity) { show(activity, false);
    }

    /**
     * Hide the Splash Screen
     * @param activity App activity
     */
    public static void hide(Activity activity) {
        // A null activity falls back to the one remembered by the last show(). The method returns
        // quietly if show() never ran or that activity has been collected.
        if (activity == null) {
            if (mActivity == null){
                return;
            }
            activity = mActivity.get();
        }

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSplashDialog != null && mSplashDialog.isShowing()) {
                    mSplashDialog.dismiss();
                }
            }
        });
    }

    @ReactMethod
    public void show() {
        // getCurrentActivity() can be null, and the static show then returns without doing
        // anything.
        SplashScreen.show(getCurrentActivity());
    }

    @ReactMethod
    public void hide() {
        SplashScreen.hide(getCurrentActivity());
    }

}
