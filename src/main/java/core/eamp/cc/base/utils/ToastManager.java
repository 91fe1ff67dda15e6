/*
 * Keeps one shared instance that holds a single Toast. The first show creates the toast, and later
 * shows replace its text and duration, so a new message replaces the current one rather than
 * queueing. Each show method acts only on the main thread; calls from other threads return without
 * showing anything.
 */
package core.eamp.cc.base.utils;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class ToastManager {

    private Toast toast;
    private Context context;
    public static ToastManager instance = null;



    /**
     * The context from the first getInstance call is kept, and the arguments of later calls are
     * ignored.
     */
    public static ToastManager getInstance(Context con) {
        if (instance == null) {
            instance = new ToastManager(con);
        }
        return instance;
    }

    private ToastManager(Context context) {
        this.context = context;
    }


    /**
     * toast消息
     * msg:消息内容
     */
    public void showToast(String msg, int time) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                // If context is null and no toast exists, the else branch calls setText on null.
                // The catch prints the exception and nothing is shown.
                if (toast == null && context != null) {
                    toast = Toast.makeText(context, msg, time);
                } else {
                    toast.setText(msg);
                    toast.setDuration(time);
                }
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * toast消息
     * msg:消息内容
     */
    public void showToast(String msg){
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                if (toast == null && context != null) {
                    toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(msg);
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 为防止传值为空才使用此方法的
     * toast消息
     * msg:消息对象
     */
    public void showToast(Object msg) {
        // Same as the String variant, except msg is converted with StrUtils.o2s first.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                if (toast == null && context != null) {
                    toast = Toast.makeText(context, StrUtils.o2s(msg), Toast.LENGTH_SHORT);
                } else {
                    toast.setText(StrUtils.o2s(msg));
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * toast消息
     * s_id:字符串资源id
     */
    public void showToast(int s_id) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                if (toast == null && context != null) {
                    // The text comes from the stored context's resources; an unknown id throws and
                    // is caught below.
                    toast = Toast.makeText(context, context.getResources().getString(s_id), Toast.LENGTH_SHORT);
                } else {
                    toast.setText(StrUtils.o2s(context.getResources().getString(s_id)));
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
