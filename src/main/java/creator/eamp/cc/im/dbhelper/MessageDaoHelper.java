/*
 * Saves chat messages into MESSAGE, storing each message's info map as a Gson JSON string.
 */
package creator.eamp.cc.im.dbhelper;

import com.google.gson.Gson;

import creator.eamp.cc.contact.db.dbhelper.AdBookContactDBHelper;
import creator.eamp.cc.im.moudle.Message;

/**
 * 聊天消息的本地存储（表 MESSAGE）
 */
public class MessageDaoHelper {

    private static final Gson gson = new Gson();

    public static void insertOrReplaceMessage(Message message) {
        AdBookContactDBHelper.getInstance().getDatabase().execSQL(
                "INSERT OR REPLACE INTO MESSAGE (ID, SESSION_ID, MESSAGE_INFO, TIMESTAMP) VALUES (?, ?, ?, ?)",
                new Object[]{message.getId(), message.getSessionId(), gson.toJson(message.getInfo()), message.getTimestamp()});
    }
}
