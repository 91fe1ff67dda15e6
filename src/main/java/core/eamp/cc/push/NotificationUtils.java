/*
 * Shows a notification for a push message when the app is in the background, and can cancel all of
 * this app's notifications. sendCommonNotification checks three things before posting: foreground
 * state, the NOTICE_NEED switch and the quiet-hours window, all read from DE global vars.
 * initNotify sets sound and vibration from global switches and the message's isNodisturb flag. On
 * Android 8 and later it picks a channel that matches them, then hands the notification to notify.
 * Tapping the notification opens the main activity, and a reply action opens the chat activity for
 * the message's session.
 */
package core.eamp.cc.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import core.eamp.cc.base.application.BaseApplication;
import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.utils.StrUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class NotificationUtils{
    /**
     * Used as the notification id and as the request code of both PendingIntents. Nothing shown
     * changes it, so each new notification replaces the one posted before.
     */
    private static int notifyId = 1000;
    private static final String CHANNEL_ID = "eamp_message";
    /**
     * Android pattern in milliseconds: wait 0, vibrate 200, pause 200, vibrate 200.
     */
    private static final long[] VIBRATION = new long[] { 0, 200, 200, 200 };

    public static void cancelAllNotification(Context context){
        NotificationManager notificationManager =(NotificationManager) context .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Posts only while the application is in the background, notices are on (NOTICE_NEED) and the
     * time is outside the quiet hours; otherwise nothing is shown.
     */
    public static void sendCommonNotification(Context context,Map<String,Object> notifyParams){
        //当应用不在前端显示的时候才去通知
        if(!BaseApplication.getInstance().isForeground() && !"NO".equals(DE.getGlobalVar("NOTICE_NEED")) && !inQuietHours()){
            initNotify(context,notifyParams);
        }
    }

    /** The quiet hours are NOTICE_TIME_BUCKET_START to _END, as HH:mm; they may span midnight. */
    private static boolean inQuietHours() {
        String start = DE.getGlobalVar("NOTICE_TIME_BUCKET_START");
        String end = DE.getGlobalVar("NOTICE_TIME_BUCKET_END");
        if (StrUtils.isBlank(start) || StrUtils.isBlank(end)) {
            return false;
        }
        String now = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        // Zero-padded HH:mm strings sort in time order, so string comparison is enough. With start
        // 22:00 and end 07:00, start sorts after end and the second branch applies: 23:15 and
        // 06:30 are quiet, 12:00 is not. With start equal to end the first branch can never hold,
        // so there are no quiet hours.
        return start.compareTo(end) <= 0 ? now.compareTo(start) >= 0 && now.compareTo(end) < 0
                : now.compareTo(start) >= 0 || now.compareTo(end) < 0;
    }

    private static void initNotify(Context context,Map<String,Object> notifyParams){
        // Only the exact string "true" turns on no-disturb; a missing, blank or other value leaves
        // it off.
        boolean isNodisturb = StrUtils.isBlank(StrUtils.o2s(notifyParams.get("isNodisturb")))?false:"true".equals(StrUtils.o2s(notifyParams.get("isNodisturb")));
        // Null means no vibration; it is off when VIBRATE_NOTICE is "FALSE" or no-disturb is on.
        // Sound on the next line follows the same two rules and otherwise plays the app's beep
        // resource.
        long[] vibration = "FALSE".equals(DE.getGlobalVar("VIBRATE_NOTICE")) ? null : isNodisturb?null:VIBRATION;
        Uri sound = "FALSE".equals(DE.getGlobalVar("SOUND_NOTICE"))?null:isNodisturb?null:Uri.parse("android.resource://"+ context.getPackageName() + "/" + R.raw.beep);
        // From Android 8 the channel decides sound and vibration: one channel per choice.
        String channelId = CHANNEL_ID + (sound == null ? "" : "_sound") + (vibration == null ? "" : "_vibrate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel's sound and vibration cannot change after it is created, and creating an
            // existing id again only updates its name. Each id, such as eamp_message_sound_vibrate
            // or plain eamp_message, therefore keeps the settings it first had.
            NotificationChannel channel = new NotificationChannel(channelId, "消息", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            channel.setVibrationPattern(vibration);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // Below Android 8 the builder's own priority, vibrate and sound settings apply; from
        // Android 8 the channel's settings are used.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVibrate(vibration)
                .setSound(sound)
                .setAutoCancel(true);
        Intent chatIntent=new Intent();
        chatIntent.setClassName(context, MqttServiceHelp.mChatActivity);
        chatIntent.putExtra("sessionId", StrUtils.o2s(notifyParams.get("sessionId")));
        // Both PendingIntents share request code notifyId but target different activities, so the
        // system keeps them apart. FLAG_UPDATE_CURRENT refreshes the sessionId extra on an
        // existing chat intent.
        PendingIntent chatPendingIntent = PendingIntent.getActivity(context, notifyId, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent mainIntent =new Intent();
        mainIntent.setClassName(context, MqttServiceHelp.mMainActivity);
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, notifyId, mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentTitle(StrUtils.o2s(notifyParams.get("title")))
                .setContentText(StrUtils.o2s(notifyParams.get("content")))
                .setContentIntent(mainPendingIntent).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentInfo(StrUtils.o2s(notifyParams.get("badgenumber")))
                .addAction(R.drawable.video_play, "回复",
                        chatPendingIntent);
        notify(context, notifyId, mBuilder.build());
    }

    public static void notify(Context context, int notifyId, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifyId, notification);
    }
}
