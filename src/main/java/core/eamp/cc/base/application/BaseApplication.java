/*
 * Application base that gives the rest of the app a static handle to itself. It exposes the
 * package name and version and a device id that is generated once and then stored. It also tracks
 * which chat session is open. A registered lifecycle callback counts started activities and
 * records the last resumed one, which is how foreground state is worked out.
 */
package core.eamp.cc.base.application;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.util.UUID;

import core.eamp.cc.base.constant.Constant;

/**
 * 基础Application：应用标识、版本、终端标识与前后台状态
 */
public class BaseApplication extends Application {

    /**
     * Set in onCreate; callers that run before the application is created get null.
     */
    private static BaseApplication instance;

    private final LifeCycle lifeCycle = new LifeCycle();

    private String currentSession = "";

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(lifeCycle);
    }

    public String getAppID() {
        return getPackageName();
    }

    public String getAppVersion() {
        PackageInfo info = getPackageInfo();
        // Falls back to an empty string when package info cannot be read.
        return info == null ? "" : info.versionName;
    }

    protected PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 终端唯一标识：首次生成后保存在全局变量中
     */
    public String getUUID() {
        // Reads the id from the global preferences file. On the first call it stores a random
        // UUID, written with commit so the value is on disk before returning. Every later call
        // returns the same id.
        SharedPreferences storage = getSharedPreferences("global", 0);
        String uuid = storage.getString(Constant.PREFS_DEVICE_ID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            storage.edit().putString(Constant.PREFS_DEVICE_ID, uuid).commit();
        }
        return uuid;
    }

    public boolean isForeground() {
        // True while at least one activity is started and not yet stopped. When moving from one
        // activity to the next, the new one starts before the old one stops, so the count does not
        // drop to zero.
        return lifeCycle.started > 0;
    }

    public LifeCycle getLifeCycle() {
        return lifeCycle;
    }

    /**
     * 当前打开的会话id，没有时为""
     */
    public String getCurrentSession() {
        return currentSession;
    }

    /**
     * 打开或离开聊天界面时设置，离开时为""
     */
    public void setCurrentSession(String sessionId) {
        // A null id is stored as an empty string, so getCurrentSession never returns null.
        currentSession = sessionId == null ? "" : sessionId;
    }

    public static class LifeCycle implements ActivityLifecycleCallbacks {
        private int started;
        private String curActivity = "";

        public String getCurActivty() {
            return curActivity;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            started++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Holds the class name of the most recently resumed activity; a pause does not clear
            // it.
            curActivity = activity.getClass().getName();
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            started--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
