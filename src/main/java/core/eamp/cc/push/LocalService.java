/*
 * The in-app side of the push connection. On creation it binds MessageService. Once bound, it
 * registers the ITaskCallback stub, passes the signed-in user id as the client id, and asks for an
 * immediate connect. Push events come back through the stub: a connect request restarts
 * MessageService, connection loss and connection success become broadcasts, and each payload goes
 * to heritNewMessageCome. On destruction it unregisters the stub and unbinds.
 */
package core.eamp.cc.push;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.ccrnlib.ILocalService;
import com.ccrnlib.IRemoteService;
import com.ccrnlib.ITaskCallback;

import core.eamp.cc.base.constant.Constant;
import core.eamp.cc.base.engine.DE;

/**
 * The in-app side of push. It binds MessageService, gives it the client id (the signed-in user,
 * which is also the topic), asks it to connect when it is ready to, and hands each message that
 * arrives to heritNewMessageCome.
 */
public class LocalService extends Service {

    /**
     * Null until MessageService is bound, and again after it disconnects.
     */
    private IRemoteService remote;

    private final ITaskCallback.Stub callback = new ITaskCallback.Stub() {
        @Override
        public void willConnect() {
            // Reconnection is requested by starting MessageService with WHAT=CON, not through the
            // binder.
            startService(new Intent(LocalService.this, MessageService.class).putExtra("WHAT", "CON"));
        }

        @Override
        public void mqttMessageCome(String payload) {
            heritNewMessageCome(payload);
        }

        @Override
        public void mqttLostCallback() {
            sendBroadcast(new Intent(Constant.BROADCAST_PUSH_LOST));
        }

        @Override
        public void pushConnectSuccess() {
            sendBroadcast(new Intent(Constant.BROADCAST_PUSH_CONNECTED));
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remote = IRemoteService.Stub.asInterface(service);
            try {
                // The callback is registered before connecting, so events raised by the connect
                // below reach this service.
                remote.registerCallback(callback);
                remote.setClientId(DE.getUserId());
                remote.connectMqttRightNow();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remote = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // BIND_AUTO_CREATE creates MessageService if it is not already running.
        bindService(new Intent(this, MessageService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each call reads the current user id, so a change of user shows up without rebinding.
        return new ILocalService.Stub() {
            @Override
            public String getClientId() {
                return DE.getUserId();
            }
        };
    }

    @Override
    public void onDestroy() {
        // Unregisters only when bound; the unbind below always runs.
        if (remote != null) {
            try {
                remote.unregisterCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        unbindService(connection);
        super.onDestroy();
    }

    /**
     * Empty here; subclasses override it to handle each push payload string.
     */
    protected void heritNewMessageCome(String payload) {
    }
}
