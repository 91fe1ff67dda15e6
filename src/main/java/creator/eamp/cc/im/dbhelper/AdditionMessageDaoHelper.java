/*
 * Writes the send state of locally sent messages to ADDITION_MESSAGE through the shared contact
 * database. Each method issues a single parameterized SQL statement.
 */
package creator.eamp.cc.im.dbhelper;

import creator.eamp.cc.contact.db.dbhelper.AdBookContactDBHelper;
import creator.eamp.cc.im.moudle.AdditionMessage;

/**
 * 本机发出消息的发送状态（表 ADDITION_MESSAGE）
 */
public class AdditionMessageDaoHelper {

    public static void insertOrReplaceMessage(AdditionMessage message) {
        // INSERT OR REPLACE removes a row that conflicts on a unique key before inserting. Columns
        // not listed here, such as MESSAGE_ID, then fall back to their defaults.
        AdBookContactDBHelper.getInstance().getDatabase().execSQL(
                "INSERT OR REPLACE INTO ADDITION_MESSAGE (ID, SESSION_ID, MESSAGE_TYPE, SEND_STATE, SENDER_ID, RECEIVER_ID,"
                        + " TIMESTAMP, OTHER_INFO, UPDATE_TIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{message.getId(), message.getSessionId(), message.getMessageType(), message.getSendState(),
                        message.getSenderId(), message.getReceiverId(), message.getTimestamp(), message.getOtherInfo(),
                        message.getUpdate_time() == null ? null : message.getUpdate_time().getTime()});
    }

    public static void updateMessageSendState(String id, String sendState) {
        // UPDATE_TIME is stamped with the device clock. An unknown id matches no row and changes
        // nothing.
        AdBookContactDBHelper.getInstance().getDatabase().execSQL(
                "UPDATE ADDITION_MESSAGE SET SEND_STATE = ?, UPDATE_TIME = ? WHERE ID = ?",
                new Object[]{sendState, System.currentTimeMillis(), id});
    }

    /**
     * 发送成功：记下服务端给的消息id
     */
    public static void updateMessageIdSendState(String id, String messageId, String sendState) {
        // Sets the server message id and the state in one statement, so the two never disagree.
        AdBookContactDBHelper.getInstance().getDatabase().execSQL(
                "UPDATE ADDITION_MESSAGE SET MESSAGE_ID = ?, SEND_STATE = ?, UPDATE_TIME = ? WHERE ID = ?",
                new Object[]{messageId, sendState, System.currentTimeMillis(), id});
    }
}
