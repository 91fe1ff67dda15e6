/*
 * Runs the MQTT push connection as an Android service and reports its events to AIDL callbacks.
 * onStartCommand reads a WHAT extra (NET, HEART, START, BOOT, CON, END, REGIST) and, once the
 * local service is bound, it manages the partial wake lock, asks registered callbacks to connect
 * through notice2checkIn, or connects by itself through getUrlandConn. getUrlandConn fetches the
 * broker URL and then calls doMQTTConnection. A repeating alarm set in onCreate sends periodic
 * broadcasts to GuradReceive. Paho events (connectComplete, connectionLost, messageArrived) are
 * passed on to the callbacks in mAIdlCallbacksHandle, while isMQTTConnecting and brokenRecord
 * guard against overlapping or too-frequent connects.
 */
package core.eamp.cc.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ccrnlib.ILocalService;
import com.ccrnlib.IRemoteService;
import com.ccrnlib.ITaskCallback;

import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.utils.DateUtil;
import core.eamp.cc.base.utils.NetworkUtil;
import core.eamp.cc.base.utils.StorageEngine;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.uuid.UUIDFactory;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MessageService extends Service implements MqttCallback, MqttCallbackExtended {

    /**
     * Compared with DateUtil.getDiffByDate results in notice2checkIn, in whatever unit that method
     * returns; three consecutive gaps at or below it suppress a check-in.
     */
    private static final int SHORTEST_RECONNECT_GAP = 5;//频繁重连的最小允许间隔距离
    private static final String TAG = "FLAG_MessageService";
    private MqttClient mqttClient;

    /**
     * Kept so that cancelTickAlarm cancels the same repeating alarm that setAlarmBroadcast
     * scheduled.
     */
    protected PendingIntent tickPendIntent;
    private boolean needReleaseLock = false;
    /**
     * Window in milliseconds (60 000) after the last recorded lock time; once the recorded time is
     * older than this, NET and HEART release the lock.
     */
    private long lockTime = 60 * 1000;
    private PowerManager.WakeLock wakelock = null;

    /**
     * Set when the local service binds and cleared when it disconnects; while it is null,
     * onStartCommand only starts and binds that service and ignores WHAT.
     */
    public ILocalService mLocalAidl;
    /**
     * Times of successful connect attempts and check-ins; notice2checkIn cuts the list to its
     * newest three whenever it holds three or more.
     */
    private ArrayList<Date> brokenRecord = new ArrayList<>();
    private String clientID = null;

    /**
     * Volatile because it is set on the calling thread and cleared inside the ServerCallback of
     * getUrlandConn.
     */
    private volatile boolean isMQTTConnecting;
    /** Whether onStartCommand bound the local service, so onDestroy has a binding to undo. */
    private boolean localBound;

    @Override
    public void onCreate() {
        super.onCreate();
        setAlarmBroadcast();
        // The lock is created once here and is acquired only by START, BOOT or HEART commands.
        PowerManager pm = (PowerManager) getSystemService(Service.POWER_SERVICE);
        wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MessageService.class.getName());
        Log.w(TAG, "---MSF--onCreate-----");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //如果LocalService没有启动，则启动之
        if (mLocalAidl != null) {
            Log.w(TAG, "-------onStartCommand---1.0---clientID=" + clientID + "  startId=" + startId);
            try {
                // The client id is refreshed from the local service on every start, so the later
                // steps use the id that service currently holds.
                clientID = mLocalAidl.getClientId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // A command runs only when there is a WHAT extra, a network and a non-null client id;
            // otherwise it is logged and dropped, and START_STICKY is still returned.
            if (intent != null && intent.getStringExtra("WHAT") != null
                    && NetworkUtil.hasNetwork(this)
                    && clientID != null) {
                String what = intent.getStringExtra("WHAT");
                Log.w(TAG, "-------onStartCommand---1.2.1----what=" + what);
                if ("NET".equals(what)) {
                    long lastLockTime = MqttServiceHelp.getLastLockTime(this);
                    // Example: with lockTime 60 000 and a last lock time 90 000 ms ago, the
                    // difference exceeds the window and any held lock is released; Math.abs also
                    // covers a stored time ahead of the clock.
                    needReleaseLock = (Math.abs(System.currentTimeMillis() - lastLockTime) > lockTime);
                    if (needReleaseLock)
                        releaseWakeLock();
                    if (mqttClient == null || !mqttClient.isConnected()) {
                        Log.w(TAG, "-------onStartCommand---1.2.1.0---what=NET-----judge2connect");
                        notice2checkIn();
                    } else {
                        Log.w(TAG, "-------onStartCommand---1.2.1.1---what=NET-----mqtt alive");
                    }
                } else if ("HEART".equals(what)) {
                    long current = System.currentTimeMillis();
                    long lastLockTime = MqttServiceHelp.getLastLockTime(this);
                    needReleaseLock = (Math.abs(System.currentTimeMillis() - lastLockTime) > lockTime);
                    // A held or stale lock is released; only a fresh lock that is not held is
                    // acquired, and its time is recorded first. acquire() has no timeout, so the
                    // lock stays until a later release.
                    if (wakelock == null || wakelock.isHeld() || needReleaseLock) {
                        releaseWakeLock();
                    } else {
                        MqttServiceHelp.setLastLockTime(current, this);
                        wakelock.acquire();
                    }
                    if (mqttClient == null || !mqttClient.isConnected()) {
                        Log.w(TAG, "-------onStartCommand---1.2.1.2---what=HEART-----judge2connect");
                        notice2checkIn();
                    } else {
                        Log.w(TAG, "-------onStartCommand---1.2.1.3---what=HEART-----mqtt alive");
                    }
                } else if ("START".equals(what) || "BOOT".equals(what)) {
                    // Recording the time first means a NET or HEART within the next 60 s keeps the
                    // lock instead of releasing it.
                    MqttServiceHelp.setLastLockTime(System.currentTimeMillis(), this);
                    if (wakelock != null && !wakelock.isHeld()) {
                        wakelock.acquire();
                    }
                    Log.w(TAG, "-------onStartCommand---1.2.1.4---what=START|BOOT-----judge2connect");
                    notice2checkIn();
                } else if ("CON".equals(what)) {
                    if (mqttClient == null || !mqttClient.isConnected()) {
                        Log.w(TAG, "-------onStartCommand---1.2.1.5---what=CON-----getUrlandConn");
                        // CON connects directly instead of notifying the callbacks.
                        getUrlandConn();
                    } else {
                        Log.w(TAG, "-------onStartCommand---1.2.1.6---what=CON-----mqtt alive");
                    }
                } else if ("END".equals(what)) {
                    Log.w(TAG, "-------onStartCommand---1.2.1.7---what=END-----to end mqtt");
                    disConnectMqtt();
                } else if ("REGIST".equals(what)) {
                    Log.w(TAG, "-------onStartCommand---1.2.1.7---what=REGIST-----to end mqtt");
                    registDevice();
                }
            } else {
                Log.w(TAG, "-------onStartCommand---1.2.0----not net or abandon or param is null.... clientID=" + clientID);
            }
        } else {
            Log.w(TAG, "-------onStartCommand---1.1----mLocalAidl is NULL then start and bind local service");
            Intent intent2 = new Intent();
            // The local service is both started and bound; binding completes in
            // mConnection.onServiceConnected, which fetches the client id and checks in.
            intent2.setClassName(this, MqttServiceHelp.mLocalService);
            startService(intent2);
            Intent intentLocal = new Intent();
            intentLocal.setClassName(this, MqttServiceHelp.mLocalService);
            // The |= keeps localBound true once any bind has succeeded, so onDestroy knows to
            // unbind.
            localBound |= bindService(intentLocal, mConnection, BIND_IMPORTANT);
        }
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, which the check above handles.
        return START_STICKY;
    }

    private void setAlarmBroadcast() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent alarmIntent = new Intent(this, GuradReceive.class);
        alarmIntent.setAction("CCRNLIB_HEART_PACKAGE");
        int requestCode = 0;
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a repeated onCreate
        // replaces the alarm instead of adding a second one.
        tickPendIntent = PendingIntent.getBroadcast(this, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long triggerAtTime = System.currentTimeMillis();
        int interval = 1000 * 60 * 5;
        // RTC_WAKEUP fires at once and then every 300 000 ms (5 minutes), waking the device each
        // time.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, interval, tickPendIntent);
    }

    protected void releaseWakeLock() {
        // The isHeld check avoids releasing a lock that is not held, which the platform rejects
        // with an exception.
        if (wakelock != null && wakelock.isHeld()) {
            wakelock.release();
        }
    }

    protected void cancelTickAlarm() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(tickPendIntent);
    }

    public void notice2checkIn() {  //保证客户端id存在
        Log.w(TAG, "-----------------judge2connect--" + clientID);
        // Does nothing while a connect is in flight or while the client id is blank.
        if (!isMQTTConnecting && !StrUtils.isBlank(clientID)) {
            int length = brokenRecord.size();
            // With at least three earlier records, the three gaps up to now are checked. Example:
            // records at 0, 2 and 4, now at 6, threshold 5: the gaps are 2, 2 and 2, all within
            // the threshold, so the check-in is skipped; a gap of 6 anywhere lets it through.
            if (length >= 3) {
                Date dateCurrent = new Date();
                Date dateLastOne = brokenRecord.get(length - 1);
                Date dateLastButOne = brokenRecord.get(length - 2);
                Date dateAntepenultimate = brokenRecord.get(length - 3);
                long lastInterval = DateUtil.getDiffByDate(dateLastOne, dateCurrent);//连接断后的重连时间间隔
                long secondInterval = DateUtil.getDiffByDate(dateLastButOne, dateLastOne);
                long thirdInterval = DateUtil.getDiffByDate(dateAntepenultimate, dateLastButOne);
                Log.w(TAG, "-----------TIME GAP=" + lastInterval + "  " + secondInterval + "  " + thirdInterval);
                // The current time is recorded even when the check-in is then skipped, and the
                // list is cut to its newest three entries.
                brokenRecord.add(dateCurrent);
                while (brokenRecord.size() > 3) {
                    brokenRecord.remove(0);
                }
                if (lastInterval <= SHORTEST_RECONNECT_GAP && secondInterval <= SHORTEST_RECONNECT_GAP && thirdInterval <= SHORTEST_RECONNECT_GAP) {
                    Log.w(TAG, "----------perhaps terminalId conflict, do not reconnect! wait an other 30s-------");
                    return;
                }
            }
            Log.w(TAG, "----------------------notice check in--------------------------------------");
            // Only asks the registered callbacks to connect; this method does not connect by
            // itself.
            aidlWillConnect();  //通知回调方触发连接服务器
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "---MSF---onBind............");
        // Remote clients receive mBinder and use it to register callbacks and to control the
        // connection.
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "----MSF--onRebind............");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "---MSF---onUnbind............");
        return super.onUnbind(intent);
    }

    /**
     * RemoteCallbackList drops callbacks whose processes have died and requires a
     * beginBroadcast/finishBroadcast pair around every iteration.
     */
    final RemoteCallbackList<ITaskCallback> mAIdlCallbacksHandle = new RemoteCallbackList<>();

    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "---*_*--MSF-onLocalServiceConnected----");
            mLocalAidl = ILocalService.Stub.asInterface(service);
            // The START that asked for this binding found no client id; check in now that it can.
            try {
                clientID = mLocalAidl.getClientId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            notice2checkIn();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.e(TAG, "----!*_*!--MSF--onLocalServiceDisconnected=" + className);
            // Clearing the reference makes the next onStartCommand start and bind the local
            // service again.
            mLocalAidl = null;
        }
    };

    private final IRemoteService.Stub mBinder = new IRemoteService.Stub() {

        @Override
        public void registerCallback(ITaskCallback cb) {
            if (cb != null) {
                mAIdlCallbacksHandle.register(cb);
            }
        }

        @Override
        public void unregisterCallback(ITaskCallback cb) {
            if (cb != null) {
                mAIdlCallbacksHandle.unregister(cb);
            }
        }

        @Override
        public void setClientId(String _clientId) throws RemoteException {
            // Stored as given; a null or blank id makes notice2checkIn and doMQTTConnection do
            // nothing.
            clientID = _clientId;
        }

        @Override
        public boolean isMqttAlive() throws RemoteException {
            return !(mqttClient == null) && mqttClient.isConnected();
        }

        @Override
        public void connectMqttRightNow() throws RemoteException {
            // A live connection is left alone. Every other state goes to notice2checkIn, which
            // itself returns while a connect is flagged.
            if (!(mqttClient == null) && mqttClient.isConnected()) {
                Log.w(TAG, "-----AIDL-connect MqttRightNow mq is alive!!=" + clientID);
            } else {
                Log.w(TAG, "-----AIDL-check in....notice2checkIn........clientID=" + clientID);
                notice2checkIn();
            }
        }

        @Override
        public void disconnectMqtt() {
            // Also clears the client id, so check-ins stop until a new id is set.
            disConnectMqtt();
        }

    };

    /**
     * The flag is set before the async URL request and cleared in the callback on every outcome,
     * including a failed connect. A call while it is set returns at once, so check-ins from both
     * services and repeated network broadcasts start one connect. Every connect also re-sends the
     * device registration first.
     */
    private void getUrlandConn() { // 这里的callback是异步的，可能被多个网络广播触发而多次进入此方法，所以在某次连接的时候应该标记正在连接，避免重复链接
        Log.w(TAG, "-------connect----1.0----");
        if (isMQTTConnecting) {
            return;
        }
        // The registration is sent on every connect attempt that passes the flag check.
        registDevice();
        isMQTTConnecting = true;
        ServerCallback sc = new ServerCallback() {

            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success,
                                          int code, String desc, Map<String, Object> request_params) {
                // A null data map counts as failure. A connect exception is only logged, and the
                // flag is cleared on every path so the next trigger can retry.
                if (success && data != null) {
                    String mq_url = StrUtils.o2s(data.get("mqttUrl"));
                    MqttServiceHelp.setLastLockTime(System.currentTimeMillis(), MessageService.this);
                    try {
                        // The connection may have come up during the request, so it is checked
                        // again before connecting.
                        if (mqttClient == null || !mqttClient.isConnected()) {
                            doMQTTConnection(mq_url);
                        } else {
                            Log.w(TAG, "-------connect----1.1----mqtt alive");
                        }
                        // Recorded only when doMQTTConnection returns without throwing, including
                        // when the connection was already alive; these times feed the gap check in
                        // notice2checkIn.
                        brokenRecord.add(new Date());//记录连接的时间点
                        Log.w(TAG, "-------connect----1.2----connect ok");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.w(TAG, "-------connect----1.3----connect err=" + e.getMessage());
                    }
                } else {
                    Log.w(TAG, "-------connect----1.4----net connect err=" + desc);
                }
                isMQTTConnecting = false;
                return false;
            }
        };
        try {
            ServerEngine.serverCall("getMqttUrl", null, sc);
        } catch (RuntimeException e) {
            // If the request fails synchronously, the flag is cleared before rethrowing; otherwise
            // no later connect could start.
            isMQTTConnecting = false;
            throw e;
        }
    }


    public void doMQTTConnection(String mqttUrl) throws MqttException {
        // The MQTT client id is the account id plus a device suffix, while the subscribed topic is
        // the bare account id.
        String newClientId = getClientID(clientID);    // mqtt的客户端ID
        Log.i(TAG, "FLAG------mqtt reading connect-------" + mqttUrl + "    " + newClientId);
        if (!StrUtils.isBlank(clientID)) {
            if (mqttClient == null) {
                // The client object is reused across reconnects and its URL and id are fixed at
                // creation, so a new URL or id takes effect only after disConnectMqtt clears it.
                mqttClient = new MqttClient(mqttUrl, newClientId, new MemoryPersistence());
            }
            String[] subs = new String[]{clientID};
            // QoS 2 for the single subscribed topic.
            int[] subs_level = new int[]{2};
            MqttConnectOptions connOpts = new MqttConnectOptions();
            // Clean session with automatic reconnect off: reconnection goes through the check-in
            // path, and the subscription is renewed after each connect.
            connOpts.setCleanSession(true);
            connOpts.setAutomaticReconnect(false);
            // The callback is set before connect so that connectComplete reaches this service.
            mqttClient.setCallback(this);
            mqttClient.connect(connOpts);
            mqttClient.subscribe(subs, subs_level);
        }
    }

    public void disConnectMqtt() {// 自行断开链接不需要重连
        try {
            Log.w(TAG, "------!!!!!user to  end disConnectMqtt!!!!!!---------");
            // A blank client id stops notice2checkIn and doMQTTConnection from connecting again.
            clientID = "";
            if (mqttClient != null) {
                // If disconnect throws, close and the null assignment are skipped and the
                // exception is only printed.
                mqttClient.disconnect();
                mqttClient.close();
                mqttClient = null;
                // The flag is cleared only when a client existed.
                isMQTTConnecting = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        Log.w(TAG, "------与MQTT服务器连接<建立>........reconnect=" + reconnect + "   serverURI=" + serverURI);
        // Called after each successful connect because the callback is registered as
        // MqttCallbackExtended.
        this.aidlPushConnectOk();
    }

    @Override
    public void connectionLost(Throwable cause) {                                        // cause 断开原因
        // A null client id is only logged. An EOFException cause triggers an immediate check-in,
        // and any other cause is reported to the callbacks through mqttLostCallback.
        if (this.clientID == null) {
            Log.e(TAG, "------与MQTT服务器连接丢失connectionLost........" + cause.getMessage() + "   clientID=" + clientID);
        } else if (cause.toString().contains("EOFException")) {//被踢掉了
            Log.e(TAG, "------与MQTT服务器连接丢失connectionLost，被踢掉了....notice2checkIn=" + cause + "   clientID=" + clientID);
            notice2checkIn();
        } else {
            Log.e(TAG, "------与MQTT服务器连接丢失connectionLost，等待广播触发去重新连接...." + cause + "   clientID=" + clientID);
            this.aidlMqttLost();//广播重连
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        Log.e(TAG, "------!!!--MQTTClient publishArrived----->>>>>>>>>>>---");
        String receiveMessage;
        try {
            // Payload decoded as UTF-8, and the lock time is refreshed for each decoded message; a
            // decoding failure drops the message without notifying the callbacks.
            receiveMessage = new String(message.getPayload(), "UTF-8");
            MqttServiceHelp.setLastLockTime(System.currentTimeMillis(), this);
            if (receiveMessage == null) {
                return;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        this.aidlMqttMessageCome(receiveMessage);
        Log.e(TAG, "------!!!--MQTTClient--sendToLocalService-----<<<<<<<<<<<<<<<" + receiveMessage);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbind (when bound), release the lock and stop the alarm before dropping the MQTT client.
        if (localBound) {
            unbindService(mConnection);
        }
        releaseWakeLock();
        cancelTickAlarm();
        clientID = null;
        disConnectMqtt();
    }

    /**
     * Each aidl* method is synchronized because RemoteCallbackList allows one broadcast at a time;
     * a RemoteException from one callback is logged and the remaining callbacks are still called.
     */
    private synchronized void aidlWillConnect() {
        final int N = mAIdlCallbacksHandle.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                mAIdlCallbacksHandle.getBroadcastItem(i).willConnect();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mAIdlCallbacksHandle.finishBroadcast();
    }

    private synchronized void aidlMqttMessageCome(String payload) {
        final int N = mAIdlCallbacksHandle.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                mAIdlCallbacksHandle.getBroadcastItem(i).mqttMessageCome(payload);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mAIdlCallbacksHandle.finishBroadcast();
    }

    private synchronized void aidlMqttLost() {
        final int N = mAIdlCallbacksHandle.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                mAIdlCallbacksHandle.getBroadcastItem(i).mqttLostCallback();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mAIdlCallbacksHandle.finishBroadcast();
    }

    private synchronized void aidlPushConnectOk() {
        final int N = mAIdlCallbacksHandle.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                // Failures of pushConnectSuccess are swallowed without logging.
                mAIdlCallbacksHandle.getBroadcastItem(i).pushConnectSuccess();
            } catch (RemoteException e) {

            }
        }
        mAIdlCallbacksHandle.finishBroadcast();
    }


    /**
     * 注册设备  plat_type :  android  ,channel_type: huawei / xiaomi
     **/
    private void registDevice() {
        String deviceToken;
        String channel;

        // A non-blank HMS token selects the huawei channel; otherwise the XIAOMI token is sent
        // with channel xiaomi, even when that token is blank.
        String hmsToken = DE.getGlobalVar("HMS_PUSH_TOKONE");
        if (!StrUtils.isBlank(hmsToken)) {
            deviceToken = hmsToken;
            channel = "huawei";
        } else {
            deviceToken = DE.getGlobalVar("XIAOMI_PUSH_TOKONE");
            channel = "xiaomi";
        }

        Map<String, Object> deviceMap = new HashMap<String, Object>();
        deviceMap.put("deviceToken", deviceToken);
        // This is the bare client id, not the suffixed MQTT client id.
        deviceMap.put("clientId", clientID);
        deviceMap.put("platType", "android");
        deviceMap.put("channelType", channel);
        // Posted to /im/v1/device with no callback.
        ServerEngine.serverCallRest("POST", "/im/v1/device", null, deviceMap, null);
    }

    private String getClientID(String clientID) {
        // The suffix comes from the TelephonyManager device id as -im-, else the Android ID as
        // -and-, else a stored deviceid file as -uid-. Example: account id u1 and Android ID abc
        // give u1-and-abc; with no usable source, the id is returned unchanged.
        String ustr = getIMIEStatus(this);
        if (!StrUtils.isBlank(ustr)) {
            clientID = clientID + "-im-" + ustr;
        } else {
            ustr = getAndroidId(this);
            // The fixed Android ID value in this check is treated like a blank one and falls back
            // to the file.
            if (StrUtils.isBlank(ustr)
                    || "9774d56d682e549c".equals(ustr)) {
                ustr = UUIDFactory.readFileData(StorageEngine.getExternalPath() + "deviceid");
                if (!StrUtils.isBlank(ustr)) {
                    clientID = clientID + "-uid-" + ustr;
                }
            } else {
                clientID = clientID + "-and-" + ustr;
            }
        }

        return clientID;
    }

    private String getIMIEStatus(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        try {
            return tm.getDeviceId();
        } catch (SecurityException e) { // not granted, and never granted to an app on Android 10+
            return null;
        }
    }

    private String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

}
