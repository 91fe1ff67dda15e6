package core.eamp.cc.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The push alarm (CCRNLIB_HEART_PACKAGE, every five minutes): it wakes MessageService, which
 * reconnects when the connection is down.
 */
public class GuradReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MqttServiceHelp.startMsgService(context);
    }
}
