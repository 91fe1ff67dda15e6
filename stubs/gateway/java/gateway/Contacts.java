/*
 * Gateway stand-in: the contact book (/cp/v2/contacts) over the seeded organisation and users, with a
 * change log so that a client holding a book version gets only what changed since.
 */
package gateway;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class Contacts {

    private final GatewayServer gateway;
    private final List<Map<String, Object>> orgs;
    private final List<Object[]> changes = new ArrayList<>();
    private int version = 1;

    Contacts(GatewayServer gateway) {
        this.gateway = gateway;
        orgs = (List<Map<String, Object>>) gateway.seed.get("orgs");
        gateway.route("GET /cp/v2/contacts", r -> book(r.query.get("version")));
        gateway.route("GET /cp/v2/contacts/{}", r -> {
            Map<String, Object> user = GatewayServer.publicUser(gateway.user(r.pathParams.get(0)));
            Map<String, Object> crumb = new HashMap<>();
            crumb.put("fullpath", fullPath((String) user.get("orgId")));
            user.put("crumbs", java.util.Collections.singletonList(crumb));
            user.put("name", user.get("realname"));
            return user;
        });
        gateway.route("POST /uop/v1/users/{}", r -> {
            Map<String, Object> user = gateway.user(r.pathParams.get(0));
            Map<String, Object> changes = new HashMap<>(r.bodyMap());
            user.put("realname", changes.remove("name"));
            user.putAll(changes);
            return GatewayServer.publicUser(user);
        });
    }

    /** The organisation's path from the root, "企家科技/研发部". */
    private String fullPath(String orgId) {
        for (Map<String, Object> org : orgs) {
            if (org.get("id").equals(orgId)) {
                String parent = (String) org.get("refId");
                return (parent.isEmpty() ? "" : fullPath(parent) + "/") + org.get("name");
            }
        }
        return "";
    }

    private synchronized Map<String, Object> book(String since) {
        int from = since == null || !since.matches("\\d+") ? 0 : Integer.parseInt(since);
        List<Map<String, Object>> groups = new ArrayList<>();
        List<Map<String, Object>> users = new ArrayList<>();
        if (from == 0) {
            groups.addAll(orgs);
            for (Map<String, Object> user : gateway.users.values()) {
                users.add(entry(user));
            }
        } else {
            for (Object[] change : changes) {
                if ((int) change[0] > from) {
                    users.add((Map<String, Object>) change[1]);
                }
            }
        }
        Map<String, Object> book = new HashMap<>();
        book.put("version", String.valueOf(version));
        book.put("full", from == 0);
        book.put("groups", groups);
        book.put("users", users);
        return book;
    }

    /** Adds, changes or (deleted) removes a user, as a new book version. */
    public synchronized void changeUser(Map<String, Object> user, boolean deleted) {
        String userId = (String) user.get("userId");
        if (deleted) {
            gateway.users.remove(userId);
        } else {
            gateway.users.put(userId, user);
        }
        Map<String, Object> entry = entry(user);
        entry.put("OPERATE", deleted ? "D" : "U");
        changes.add(new Object[]{++version, entry});
    }

    private static Map<String, Object> entry(Map<String, Object> user) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", user.get("userId"));
        entry.put("name", user.get("realname"));
        entry.put("refId", user.get("orgId"));
        entry.put("py", user.get("py"));
        entry.put("mobile", user.get("phone"));
        entry.put("headImg", user.get("headImg"));
        entry.put("workno", user.get("workno"));
        entry.put("sex", user.get("sex"));
        entry.put("email", user.get("email"));
        entry.put("dept", user.get("dept"));
        return entry;
    }
}
