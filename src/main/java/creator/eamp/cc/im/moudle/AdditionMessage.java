/*
 * Plain mutable record of a message sent from this device and its delivery state. It has no logic:
 * each field is stored exactly as given to its setter, with no checks or defaults. Every field
 * except the session has a getter and a setter. Unset fields read as null, except the timestamp,
 * which reads as 0.
 */
package creator.eamp.cc.im.moudle;

import java.util.Date;

/**
 * 本机发出、尚在发送中的消息：记录发送状态（msg_send_state_ing / ok / fail）
 */
public class AdditionMessage {
    private String id;
    private String sessionId;
    private String messageType;
    private String sendState;
    private String senderId;
    private String receiverId;
    /**
     * A primitive long, so a record whose timestamp was never set reports 0 rather than null.
     */
    private long timestamp;
    private String otherInfo;
    /**
     * The setter keeps the caller's Date reference, so later changes to that Date object also
     * change this record's value.
     */
    private Date update_time;
    /**
     * The linked session can be set, but this class offers no getter for it.
     */
    private MessageSession session;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getSendState() {
        return sendState;
    }

    public void setSendState(String sendState) {
        this.sendState = sendState;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public Date getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(Date update_time) {
        this.update_time = update_time;
    }

    public void setSession(MessageSession session) {
        this.session = session;
    }
}
