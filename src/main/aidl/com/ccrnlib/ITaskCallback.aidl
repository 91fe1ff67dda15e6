package com.ccrnlib;

oneway interface ITaskCallback {
    void willConnect();
    void mqttMessageCome(String payload);
    void mqttLostCallback();
    void pushConnectSuccess();
}
