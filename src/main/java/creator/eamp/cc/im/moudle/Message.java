/*
 * Read-only view over one raw message map from the server. Each getter looks its key up in the
 * wrapped map on every call, so changes made to the map later are seen at once. Type checks turn a
 * missing or non-map content into an empty map and a missing or non-numeric timestamp into 0.
 */
package creator.eamp.cc.im.moudle;

import java.util.HashMap;
import java.util.Map;

import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.utils.StrUtils;

/**
 * 一条聊天消息：{id, sessionId, senderId, type, content: {…, msg_device}, timestamp}
 */
@SuppressWarnings("unchecked")
public class Message {
    /**
     * The map is kept by reference, not copied. getInfo hands out the same object, so writes
     * through it, such as changing sendState, show up in every later read.
     */
    private final Map<String, Object> info;

    public Message(Map<String, Object> info) {
        this.info = info == null ? new HashMap<String, Object>() : info;
    }

    public String getId() {
        return StrUtils.o2s(info.get("id"));
    }

    public String getSessionId() {
        return StrUtils.o2s(info.get("sessionId"));
    }

    public String getMessageType() {
        return StrUtils.o2s(info.get("type"));
    }

    public Object getValue(String key) {
        return info.get(key);
    }

    public Map<String, Object> getContent() {
        // When there is no content map, a new empty map is returned; anything put into it is lost.
        return info.get("content") instanceof Map ? (Map<String, Object>) info.get("content") : new HashMap<String, Object>();
    }

    public long getTimestamp() {
        return info.get("timestamp") instanceof Number ? ((Number) info.get("timestamp")).longValue() : 0;
    }

    public boolean isSendBySelf() {
        // True only when the senderId string equals DE.getUserId(); the sending device plays no
        // part here, see mgsDeviceId.
        return StrUtils.o2s(info.get("senderId")).equals(DE.getUserId());
    }

    /**
     * 发出这条消息的终端
     */
    public String mgsDeviceId() {
        return StrUtils.o2s(getContent().get("msg_device"));
    }

    public Map<String, Object> getInfo() {
        return info;
    }
}
