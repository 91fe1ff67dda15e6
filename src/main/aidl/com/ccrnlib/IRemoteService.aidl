package com.ccrnlib;

import com.ccrnlib.ITaskCallback;

interface IRemoteService {
    void registerCallback(ITaskCallback cb);
    void unregisterCallback(ITaskCallback cb);
    void setClientId(String clientId);
    boolean isMqttAlive();
    void connectMqttRightNow();
    void disconnectMqtt();
}
