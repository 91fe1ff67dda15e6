/*
 * Base activity for screens that must close when the user logs out and may require a login to stay
 * open. It registers a receiver for the logout broadcast in onCreate and unregisters it in
 * onDestroy, so the two calls must stay paired. It also lazily builds one spinner dialog per
 * activity, pads an image toolbar by the status-bar height, and keeps a static foreground flag
 * that onPause clears when another app's task is on top.
 */
package core.eamp.cc.base.ui.basic;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import core.eamp.cc.base.constant.Constant;
import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.utils.AndroidBug5497Workaround;
import core.eamp.cc.base.utils.DisplayUtil;

import java.util.List;

public class BaseActivity extends AppCompatActivity {
    /**
     * Static, so every activity sharing this base sees the same value.
     */
    protected  static boolean isForeground = true;
    /**
     * Created on the first showProgress call and then reused by both overloads.
     */
    protected ProgressDialog myProgressDialog;
    protected boolean needShowLockScreem = true;
    /**
     * Subclasses set this to true so that onResume finishes the activity when DE.isLogin() is
     * false.
     */
    protected boolean isNeedLogin = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onResume, so the activity finishes on logout even
        // while it is paused or stopped.
        IntentFilter intentFilter = new IntentFilter(Constant.BROADCAST_LOGIN_OUT);
        registerReceiver(finishBroadcastReceiver, intentFilter);

    }

    /**
     * Does nothing unless Constant.IS_NEED_IMAGEBAC is set. On KitKat and later it adds top
     * padding equal to the status-bar height to the bar, then sets the given background resource.
     * It skips the bar silently when the view id is not found.
     */
    protected void setImageToolbar(int appbarLayoutId, int appbar_head_bac, boolean isNeedAdjustResize) {
        if (Constant.IS_NEED_IMAGEBAC) {
            View appBarLayout = findViewById(appbarLayoutId);
            if (null != appBarLayout) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    int statusSize = getStatusBarHeight();
                    if (isNeedAdjustResize) {
                        AndroidBug5497Workaround.assistActivity(this, statusSize);
                    }

                    appBarLayout.setPadding(0, statusSize, 0, 0);
                }

                appBarLayout.setBackgroundResource(appbar_head_bac);
            }
        }
    }

    public int getStatusBarHeight() {
        int statusSize = 0;
        // getIdentifier returns 0 when the system dimension is missing; in that case the height
        // falls back to 24dp converted to pixels by DisplayUtil.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusSize = getResources().getDimensionPixelSize(resourceId);
        } else {
            statusSize = DisplayUtil.dip2px(this, 24.0F);
        }
        return statusSize;
    }

    /**
     * Repeats the status-bar lookup inline and applies the workaround without checking
     * IS_NEED_IMAGEBAC.
     */
    protected void bacOverAdjustResize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusSize = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusSize = getResources().getDimensionPixelSize(resourceId);
            } else {
                statusSize = DisplayUtil.dip2px(this, 24.0F);
            }
            AndroidBug5497Workaround.assistActivity(this, statusSize);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a screen returned to after the login values are cleared
        // closes itself.
        if (isNeedLogin) {
            if (!DE.isLogin()) {
                finish();
            }
        }
    }

    /**
     * 显示等待对话框
     */
    public void showProgress() {
        try {
            // The dialog is built once, can be cancelled with back but not by touching outside,
            // and is reused afterwards.
            if (this.myProgressDialog == null) {
                this.myProgressDialog = new ProgressDialog(this, 0);
                this.myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.myProgressDialog.setMessage("正在加载数据...");
                this.myProgressDialog.setCancelable(true);
                this.myProgressDialog.setCanceledOnTouchOutside(false);
            }
            if (!this.myProgressDialog.isShowing()) {
                // The message is set again before each show because the dialog may have been built
                // with a different text by the other overload.
                this.myProgressDialog.setMessage("正在加载数据...");
                this.myProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showProgress(String content) {
        try {
            if (this.myProgressDialog == null) {
                this.myProgressDialog = new ProgressDialog(this, 0);
                this.myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.myProgressDialog.setMessage(content);
                this.myProgressDialog.setCancelable(true);
                this.myProgressDialog.setCanceledOnTouchOutside(false);
            }
            if (!this.myProgressDialog.isShowing()) {
                this.myProgressDialog.setMessage(content);
                this.myProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void closeProgress() {

        try {
            // Does nothing when the dialog was never created or is already hidden.
            if (this.myProgressDialog != null && this.myProgressDialog.isShowing()) {
                this.myProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cleared only when the top task belongs to another package; moving between this app's own
        // activities leaves the flag as it is.
        if(isApplicationBroughtToBackground()){
            isForeground = false;
        }
    }

    public boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent. An empty list falls through to false, which
        // is treated as still in front.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        String packageName = getApplicationContext().getPackageName();
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            // Only the package of the top activity is compared, not its class.
            if (!topActivity.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private BroadcastReceiver finishBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constant.BROADCAST_LOGIN_OUT.equals(action)) {
                // The dialog is closed first so that a showing spinner goes away along with the
                // activity.
                closeProgress();
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(finishBroadcastReceiver);
    }
}
