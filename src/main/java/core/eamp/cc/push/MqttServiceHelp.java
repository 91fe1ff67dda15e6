/*
 * Static helpers shared by the push services. They keep the lock-time stamp used by MessageService
 * and start or stop the services. The last lock time lives in a static field backed by
 * SharedPreferences, so it survives a process restart; startAllService sends START to
 * MessageService, and stopAllService clears the user and stops both services.
 */
package core.eamp.cc.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;

import core.eamp.cc.base.constant.Constant;
import core.eamp.cc.base.engine.DE;

public class MqttServiceHelp {
    private static final String msf_pref_name = "msf_service";
    /**
     * Class name of the local service, used with setClassName; it must be set before any start or
     * stop call here or in MessageService.
     */
    protected static String mLocalService;
    protected static String mMainActivity;
    protected static String mChatActivity;
    /**
     * -1 means not yet read in this process, so getLastLockTime falls back to preferences, which
     * also return -1 when nothing is stored.
     */
    private static long lastLockTime = -1L;

    public static void setLastLockTime(long time, Context service) {
        lastLockTime = time;
        SharedPreferences.Editor storage = service.getSharedPreferences(msf_pref_name, 0).edit();
        storage.putLong("LASTLOCALTIME", time);
        // commit writes synchronously on the calling thread.
        storage.commit();
    }

    public static long getLastLockTime(Context service) {
        // A stored -1 makes MessageService see a very old lock time, so NET and HEART release the
        // lock.
        return lastLockTime != -1L ? lastLockTime : service.getSharedPreferences(msf_pref_name, 0).getLong("LASTLOCALTIME", -1L);
    }

    /*****************
     * 开始Mqtt服务
     *********/
    public static void startMsgService(Context context) {
        Intent heartIntent = new Intent().setClass(context, MessageService.class);
        // HEART makes MessageService refresh its wake lock and reconnect when needed.
        heartIntent.putExtra("WHAT", "HEART");//唤醒wakeLock锁
        heartIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);//设置该属性接收广播无限制
        context.startService(heartIntent);
    }

    public static void startAllService(Context context) {
        // The services are started and the Xiaomi account set only for a logged-in user.
        if (DE.isLogin()) {
            Log.i("", "FLAG----startAllService---");

            Intent intent_local = new Intent().setClassName(context, MqttServiceHelp.mLocalService);
            context.startService(intent_local);

            Intent remoteService = new Intent().setClass(context, MessageService.class);
            remoteService.putExtra("WHAT", "START");
            remoteService.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.startService(remoteService);
            MiPushClient.setUserAccount(context, DE.getUserId(), null);
        }
    }

    public static void stopAllService(Context context) {
        // Guest state is cleared before the user id, since it is keyed by the current user id.
        DE.setGlobalVar("GUEST_LOCK", "", DE.getUserId()); //注销时先清除访客之前的状态
        DE.setUserId("");

        context.stopService(new Intent().setClassName(context, MqttServiceHelp.mLocalService));
        context.stopService(new Intent().setClass(context, MessageService.class));

        Intent intentFinish = new Intent(Constant.BROADCAST_LOGIN_OUT);//退出登录
        context.sendBroadcast(intentFinish);
        MiPushClient.setUserAccount(context, "", null);
        try {
            HMSManager hmsManager = HMSManager.getInstance();
            // A failure in HMS shutdown is printed and does not stop the logout.
            hmsManager.stopHMS();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
