/*
 * Wraps one session map from the server. The constructor copies content, otherInfo, unreadCount
 * and updateTime into fields once. The setters and badgeNumber change only those fields, never the
 * wrapped map, so getInfo can disagree with them, while the id, type, title, picture and opposite
 * getters keep reading the map live. otherInfo is held as a JSON string and parsed again by Gson
 * on every getSetting call. getContent merges the current isNodisturb setting into a copy of the
 * content.
 */
package creator.eamp.cc.im.moudle;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import core.eamp.cc.base.utils.StrUtils;

/**
 * 一个会话：{sessionId, type, title, sessionPic, oppositeId, content: 最新消息摘要, otherInfo: {mySessionSetting}, unreadCount, updateTime}
 */
@SuppressWarnings("unchecked")
public class MessageSession {
    private static final Gson gson = new Gson();

    private final Map<String, Object> info;
    private Map<String, Object> content;
    private String otherInfo;
    /**
     * Public and mutable: the chat screen sets it to 0 and saves the session to clear the unread
     * count.
     */
    public int badgeNumber;
    private long updateTime;

    public MessageSession(Map<String, Object> info) {
        this.info = info == null ? new HashMap<String, Object>() : info;
        content = this.info.get("content") instanceof Map ? (Map<String, Object>) this.info.get("content") : new HashMap<String, Object>();
        // The otherInfo object is re-serialized to a JSON string here; getSetting parses it back
        // on demand.
        otherInfo = this.info.get("otherInfo") == null ? null : gson.toJson(this.info.get("otherInfo"));
        // JSON numbers may arrive as Double and are narrowed here, e.g. 3.0 becomes 3; a missing
        // or non-numeric unreadCount or updateTime becomes 0.
        badgeNumber = this.info.get("unreadCount") instanceof Number ? ((Number) this.info.get("unreadCount")).intValue() : 0;
        updateTime = this.info.get("updateTime") instanceof Number ? ((Number) this.info.get("updateTime")).longValue() : 0;
    }

    public String getSessionId() {
        return StrUtils.o2s(info.get("sessionId"));
    }

    public String getType() {
        return StrUtils.o2s(info.get("type"));
    }

    public String getTitle() {
        return StrUtils.o2s(info.get("title"));
    }

    public String getSessionPic() {
        return StrUtils.o2s(info.get("sessionPic"));
    }

    public String getOppositeId() {
        return StrUtils.o2s(info.get("oppositeId"));
    }

    public Map<String, Object> getInfo() {
        return info;
    }

    /**
     * 最新消息摘要，带上本人对该会话的免打扰设置 isNodisturb（通知据此静音）
     */
    public Map<String, Object> getContent() {
        // Works on a copy so the added isNodisturb key never enters the held content map. After
        // setContent(null) this throws, because HashMap's copy constructor needs a map.
        Map<String, Object> joined = new HashMap<>(content);
        joined.put("isNodisturb", getSetting("isNodisturb"));
        return joined;
    }

    /**
     * 本人对该会话的一项设置（otherInfo.mySessionSetting：isTop 置顶、isNodisturb 免打扰），没有时为 null
     */
    public Object getSetting(String name) {
        // Gson parses into a generic map with numbers as Double, so a numeric setting such as 1
        // comes back as 1.0, not as an Integer.
        Map<String, Object> others = otherInfo == null ? null : gson.fromJson(otherInfo, Map.class);
        Object setting = others == null ? null : others.get("mySessionSetting");
        // Null when otherInfo is unset, has no mySessionSetting, or that entry is not an object.
        return setting instanceof Map ? ((Map<String, Object>) setting).get(name) : null;
    }

    public void setContent(Map<String, Object> content) {
        this.content = content;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
