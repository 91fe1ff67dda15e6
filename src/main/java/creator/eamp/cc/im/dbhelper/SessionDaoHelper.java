/*
 * Reads and writes chat sessions in MESSAGE_SESSION. The info and content maps are stored as Gson
 * JSON, and readSession turns a cursor row back into a MessageSession. Sessions are listed newest
 * first, with pinned ones ahead. setSessionContentByMessage changes only the object in memory;
 * updateMessageSession or insertOrReplaceMessageSession must follow for it to persist.
 */
package creator.eamp.cc.im.dbhelper;

import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import creator.eamp.cc.contact.db.dbhelper.AdBookContactDBHelper;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.moudle.MessageSession;

/**
 * 会话的本地存储（表 MESSAGE_SESSION）
 */
@SuppressWarnings("unchecked")
public class SessionDaoHelper {

    private static final Gson gson = new Gson();

    /**
     * 没有该会话时为 null
     */
    public static MessageSession querySessionById(String sessionId) {
        Cursor cursor = AdBookContactDBHelper.getInstance().getDatabase().rawQuery(
                "SELECT SESSION_INFO, CONTENT, OTHER_INFO, BADGE_NUMBER, UPDATE_TIME FROM MESSAGE_SESSION WHERE SESSION_ID = ?",
                new String[]{sessionId});
        try {
            // Only the first matching row is read, and the cursor is closed even if parsing
            // throws.
            return cursor.moveToFirst() ? readSession(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Column indexes follow the SELECT lists of both queries: info, content, other info, badge,
     * update time. Gson parses the JSON into plain Maps, where numbers come back as Double.
     */
    static MessageSession readSession(Cursor cursor) {
        MessageSession session = new MessageSession(gson.fromJson(cursor.getString(0), Map.class));
        session.setContent(gson.fromJson(cursor.getString(1), Map.class));
        session.setOtherInfo(cursor.getString(2));
        session.badgeNumber = cursor.getInt(3);
        session.setUpdateTime(cursor.getLong(4));
        return session;
    }

    /**
     * 全部会话：置顶的在前，各自最近的在前
     */
    public static List<MessageSession> queryAllSessions() {
        Cursor cursor = AdBookContactDBHelper.getInstance().getDatabase().rawQuery(
                "SELECT SESSION_INFO, CONTENT, OTHER_INFO, BADGE_NUMBER, UPDATE_TIME FROM MESSAGE_SESSION ORDER BY UPDATE_TIME DESC", null);
        List<MessageSession> sessions = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                sessions.add(readSession(cursor));
            }
        } finally {
            cursor.close();
        }
        Collections.sort(sessions, new Comparator<MessageSession>() { // stable: each group keeps its order by time
            @Override
            public int compare(MessageSession a, MessageSession b) {
                // The arguments are swapped so true sorts before false. A pinned session from
                // yesterday comes ahead of an unpinned one from today.
                return Boolean.compare("true".equals(b.getSetting("isTop")), "true".equals(a.getSetting("isTop")));
            }
        });
        return sessions;
    }

    /**
     * 以服务端的会话列表替换本地的
     */
    public static void replaceAllSessions(List<MessageSession> sessions) {
        // All rows are deleted before inserting. An empty list leaves the table empty.
        AdBookContactDBHelper.getInstance().getDatabase().execSQL("DELETE FROM MESSAGE_SESSION");
        for (MessageSession session : sessions) {
            insertOrReplaceMessageSession(session);
        }
    }

    public static void insertOrReplaceMessageSession(MessageSession session) {
        AdBookContactDBHelper.getInstance().getDatabase().execSQL(
                "INSERT OR REPLACE INTO MESSAGE_SESSION (SESSION_ID, SESSION_INFO, CONTENT, OTHER_INFO, BADGE_NUMBER, UPDATE_TIME)"
                        + " VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{session.getSessionId(), gson.toJson(session.getInfo()), gson.toJson(session.getContent()),
                        session.getOtherInfo(), session.badgeNumber, session.getUpdateTime()});
    }

    public static void updateMessageSession(MessageSession session) {
        // Same as insert-or-replace, so a missing session is created.
        insertOrReplaceMessageSession(session);
    }

    /**
     * 会话的最新消息摘要随这条消息更新
     */
    public static void setSessionContentByMessage(Message message, MessageSession session) {
        // The message's content is copied, so adding type and senderId leaves the message's own
        // map untouched. The session's time becomes the message timestamp, which orders
        // queryAllSessions.
        Map<String, Object> content = new HashMap<>(message.getContent());
        content.put("type", message.getMessageType());
        content.put("senderId", message.getValue("senderId"));
        session.setContent(content);
        session.setUpdateTime(message.getTimestamp());
    }
}
