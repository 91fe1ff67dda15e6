/*
 * Gateway stand-in: messages. Sessions between seeded users (one-to-one and groups), messages kept
 * and listed per session, unread counts per user cleared by the read mark, each user's session
 * settings, meeting sign-in and the confirmation of a PC login.
 */
package gateway;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps message sessions in memory under ids "c1", "c2"…, each with a member list, and serves them
 * through routes the constructor registers on the gateway. Every route that names a session first
 * calls member, which answers 404 unless the caller belongs to that session. send appends a
 * message and moves the session's updateTime. It adds one unread for each member but the sender,
 * and hands a push payload to delivery, when set, for every member including the sender. Unread
 * counts and settings are keyed "userId/sessionId". The read mark sets the count to 0 whatever
 * message id the path names, and the meeting sign-in route only returns null.
 */
@SuppressWarnings("unchecked")
public class Im {

    /** What is sent to a user's device, set by the push part. */
    public interface Delivery {
        void deliver(String userId, Map<String, Object> payload);
    }

    private final GatewayServer gateway;
    private final Map<String, Map<String, Object>> sessions = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> messages = new HashMap<>();
    /** userId + "/" + sessionId to unread count or settings. */
    private final Map<String, Integer> unread = new HashMap<>();
    private final Map<String, Map<String, Object>> settings = new HashMap<>();
    /** PC logins confirmed (true) or cancelled (false), by their code. */
    public final Map<String, Boolean> pcLogins = new HashMap<>();
    public volatile Delivery delivery;
    private int nextSession = 1;
    private int nextMessage = 1;

    Im(GatewayServer gateway) {
        this.gateway = gateway;
        gateway.route("GET /im/v1/sessions", r -> list(r.userId));
        gateway.route("POST /im/v1/sessions", this::create);
        gateway.route("GET /im/v1/sessions/{}/messages", r -> messagesOf(member(r.pathParams.get(0), r.userId)));
        gateway.route("POST /im/v1/sessions/{}/messages", r -> send(member(r.pathParams.get(0), r.userId), r.userId, r.bodyMap()));
        gateway.route("POST /im/v1/sessions/{}/files", r -> {
            Object[] file = r.files.get(0);
            member(r.pathParams.get(0), r.userId);
            return gateway.files.store((String) file[1], (byte[]) file[2]);
        });
        gateway.route("PUT /im/v1/sessions/{}/messages/{}/read", r -> {
            unread.put(r.userId + "/" + member(r.pathParams.get(0), r.userId).get("sessionId"), 0);
            return null;
        });
        gateway.route("PUT /im/v1/mysessions/{}/setting", r -> {
            Map<String, Object> mine = setting(r.userId, (String) member(r.pathParams.get(0), r.userId).get("sessionId"));
            mine.putAll(r.bodyMap());
            return mine;
        });
        gateway.route("PUT /app/v1/meetings/signin/{}", r -> null);
        gateway.route("PUT /app/v1/logins/pc/{}", r -> {
            pcLogins.put(r.pathParams.get(0), Boolean.TRUE.equals(r.bodyMap().get("confirm")));
            return null;
        });
    }

    private synchronized Map<String, Object> member(String sessionId, String userId) {
        Map<String, Object> session = sessions.get(sessionId);
        if (session == null || !((List<String>) session.get("members")).contains(userId)) {
            throw new GatewayServer.Failure(404, "not_found", "会话不存在");
        }
        return session;
    }

    private Map<String, Object> setting(String userId, String sessionId) {
        Map<String, Object> mine = settings.get(userId + "/" + sessionId);
        if (mine == null) {
            mine = new HashMap<>();
            mine.put("isTop", "false");
            mine.put("isNodisturb", "false");
            settings.put(userId + "/" + sessionId, mine);
        }
        return mine;
    }

    /** A session as one of its members sees it. */
    private Map<String, Object> view(Map<String, Object> session, String userId) {
        Map<String, Object> view = new HashMap<>();
        String id = (String) session.get("sessionId");
        view.put("sessionId", id);
        view.put("type", session.get("type"));
        if ("p2p".equals(session.get("type"))) {
            for (String member : (List<String>) session.get("members")) {
                if (!member.equals(userId) || ((List<String>) session.get("members")).size() == 1) {
                    view.put("oppositeId", member);
                    view.put("title", gateway.user(member).get("realname"));
                }
            }
        } else if ("app".equals(session.get("type"))) {
            Map<String, Object> app = gateway.portal.app((String) session.get("appId"));
            view.put("oppositeId", app.get("appId"));
            view.put("title", app.get("appName"));
            view.put("sessionPic", app.get("headImg"));
        } else {
            view.put("title", session.get("groupName"));
        }
        List<Map<String, Object>> list = messages.get(id);
        if (!list.isEmpty()) {
            Map<String, Object> last = list.get(list.size() - 1);
            Map<String, Object> content = new HashMap<>((Map<String, Object>) last.get("content"));
            content.put("type", last.get("type"));
            content.put("senderId", last.get("senderId"));
            view.put("content", content);
        }
        view.put("updateTime", session.get("updateTime"));
        view.put("unreadCount", unread.getOrDefault(userId + "/" + id, 0));
        Map<String, Object> otherInfo = new HashMap<>();
        otherInfo.put("mySessionSetting", setting(userId, id));
        view.put("otherInfo", otherInfo);
        return view;
    }

    private synchronized Object list(String userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> session : sessions.values()) {
            if (((List<String>) session.get("members")).contains(userId)) {
                list.add(view(session, userId));
            }
        }
        return list;
    }

    private synchronized Object create(GatewayServer.Request r) {
        Map<String, Object> body = r.bodyMap();
        List<String> members = new ArrayList<>();
        members.add(r.userId);
        for (Object member : (List<Object>) body.get("members")) {
            gateway.user(String.valueOf(member));
            if (!members.contains(String.valueOf(member))) {
                members.add(String.valueOf(member));
            }
        }
        String type = "group".equals(body.get("type")) ? "group" : "p2p";
        if (type.equals("p2p")) {
            for (Map<String, Object> session : sessions.values()) {
                if ("p2p".equals(session.get("type")) && new HashSet<>((List<String>) session.get("members")).equals(new HashSet<>(members))) {
                    return view(session, r.userId);
                }
            }
        }
        Map<String, Object> session = new HashMap<>();
        String id = "c" + nextSession++;
        session.put("sessionId", id);
        session.put("type", type);
        session.put("members", members);
        session.put("groupName", body.get("groupName"));
        session.put("updateTime", System.currentTimeMillis());
        sessions.put(id, session);
        messages.put(id, new ArrayList<Map<String, Object>>());
        return view(session, r.userId);
    }

    public synchronized List<Map<String, Object>> messagesOf(Map<String, Object> session) {
        return new ArrayList<>(messages.get(session.get("sessionId")));
    }

    /** Stores a message and counts it unread for the other members, whose devices are told. */
    public synchronized Map<String, Object> send(Map<String, Object> session, String senderId, Map<String, Object> body) {
        String id = (String) session.get("sessionId");
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", "m" + nextMessage++);
        message.put("sessionId", id);
        message.put("senderId", senderId);
        message.put("type", body.get("type"));
        message.put("content", body.get("content"));
        if (body.get("attachments") != null) {
            message.put("attachments", body.get("attachments"));
        }
        message.put("timestamp", System.currentTimeMillis());
        messages.get(id).add(message);
        session.put("updateTime", message.get("timestamp"));
        for (String member : (List<String>) session.get("members")) {
            if (!member.equals(senderId)) {
                unread.merge(member + "/" + id, 1, Integer::sum);
            }
            if (delivery != null) {
                Map<String, Object> payload = new HashMap<>();
                payload.put("pushType", "im");
                payload.put("pushContent", message);
                delivery.deliver(member, payload);
            }
        }
        return message;
    }

    /** A user's session with an app of the portal, in which the app sends its messages. */
    public synchronized Map<String, Object> appSession(String userId, String appId) {
        for (Map<String, Object> session : sessions.values()) {
            if (appId.equals(session.get("appId")) && ((List<String>) session.get("members")).contains(userId)) {
                return session;
            }
        }
        Map<String, Object> session = new HashMap<>();
        String id = "c" + nextSession++;
        session.put("sessionId", id);
        session.put("type", "app");
        session.put("appId", appId);
        session.put("members", new ArrayList<>(Arrays.asList(userId)));
        session.put("updateTime", System.currentTimeMillis());
        sessions.put(id, session);
        messages.put(id, new ArrayList<Map<String, Object>>());
        return session;
    }

    /** A one-to-one session between two users, made if they have none (as their first message would). */
    public synchronized Map<String, Object> p2p(String userId, String otherId) {
        GatewayServer.Request request = new GatewayServer.Request();
        request.userId = userId;
        request.body = new HashMap<>(java.util.Collections.singletonMap("members", Arrays.asList(otherId)));
        return sessions.get(((Map<String, Object>) create(request)).get("sessionId"));
    }
}
