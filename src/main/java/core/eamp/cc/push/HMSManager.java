package core.eamp.cc.push;

import core.eamp.cc.base.engine.DE;

/**
 * The Huawei push channel. No Huawei push client is in this build, so the channel never holds a
 * token; stopping it forgets any token it had.
 */
public class HMSManager {
    private static final HMSManager instance = new HMSManager();

    public static HMSManager getInstance() {
        return instance;
    }

    public void stopHMS() {
        DE.setGlobalVar("HMS_PUSH_TOKONE", "");
    }
}
