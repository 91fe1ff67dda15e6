/*
 * Gives fragments one shared spinner progress dialog and a helper for the toolbar. Either
 * showProgress overload creates the dialog on first use and reuses it afterwards. closeProgress
 * hides the dialog only if it is showing. setImageToolbar runs only when Constant.IS_NEED_IMAGEBAC
 * is true; it sets the app bar background and pads it down by getStatusBarHeight.
 */
package core.eamp.cc.base.ui.fragment;

import android.app.ProgressDialog;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;

import core.eamp.cc.base.constant.Constant;
import core.eamp.cc.base.utils.DisplayUtil;

/**
 * Description:基础Fragment
 */
public class BasicFragment extends Fragment {

    /**
     * Null until the first showProgress call; both overloads share this one instance, so repeated
     * calls never stack dialogs.
     */
    protected ProgressDialog myProgressDialog;

    /**
     * Description:显示进度条
     */
    public void showProgress() {
        try {
            if (myProgressDialog == null) {
                myProgressDialog = new ProgressDialog(getContext(), 0);
                myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                myProgressDialog.setMessage("正在加载数据...");
                //这里设置点击返回键后取消ProgressDialog的展示
                myProgressDialog.setCancelable(true);
                //设置Dialog外部不可点击
                myProgressDialog.setCanceledOnTouchOutside(false);
            }
            // The message is set again because the dialog is reused: after showProgress("A") and
            // then closeProgress, the no-argument call restores the default text.
            if (!myProgressDialog.isShowing()) {
                myProgressDialog.setMessage("正在加载数据...");
                myProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description:显示进度条
     */
    public void showProgress(String content) {
        try {
            if (myProgressDialog == null) {
                myProgressDialog = new ProgressDialog(getContext(), 0);
                myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                myProgressDialog.setMessage(content);
                //这里设置点击返回键后取消ProgressDialog的展示
                myProgressDialog.setCancelable(true);
                //设置Dialog外部不可点击
                myProgressDialog.setCanceledOnTouchOutside(false);
            }
            // Text changes only while the dialog is hidden; a call with new content while it is
            // visible keeps the old message.
            if (!myProgressDialog.isShowing()) {
                myProgressDialog.setMessage(content);
                myProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description:设置图片背景的Toolbar，并为状态栏留出空间
     */

    protected void setImageToolbar(int appbarLayoutId, int appbar_head_bac, View containView) {
        if (Constant.IS_NEED_IMAGEBAC) {
            View appBarLayout = containView.findViewById(appbarLayoutId);
            if (appBarLayout !=null) {

                // Top padding is added only on API 19 and above; older versions get the background
                // without padding.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    appBarLayout.setPadding(0,getStatusBarHeight(), 0, 0);
                }
                appBarLayout.setBackgroundResource(appbar_head_bac);

            }
        }
    }


    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform dimension is missing, and the code then falls
        // back to 24dp converted to pixels.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        } else {
            result = DisplayUtil.dip2px(getActivity(), 24f);
        }
        return result;
    }



    /**
     * Description:关闭当前加载进度条
     */
    public void closeProgress() {
        try {
            // Does nothing if no dialog was ever created or it is already hidden.
            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
