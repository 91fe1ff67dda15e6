package core.eamp.cc.push;

import android.content.Context;

import core.eamp.cc.config.EampConfig;

/**
 * The app's face of push: it names the local service and the screens that push opens, then starts
 * or stops the push services.
 */
public class EampServiceSDK extends MqttServiceHelp {

    static {
        mLocalService = "eamp.cc.com.eamp.service.EmapLocalService";
        mMainActivity = "eamp.cc.com.eamp.ui.activity.main.MainActivity";
        mChatActivity = EampConfig.ChatActivity;
    }

    public static void startAllService(Context context) {
        MqttServiceHelp.startAllService(context);
    }

    public static void stopAllService(Context context) {
        MqttServiceHelp.stopAllService(context);
    }
}
