/*
 * Gateway stand-in: attendance check-in. Check-ins are kept per user with their place, reason,
 * photos and time, listed by month and by day, and can be edited; also the server time, the last
 * check-in, party seats by work number, site check-ins (refused over 1000 m from the site) and the
 * project hours of the day, seeded per user. A day's list names each reason; a single check-in
 * keeps its code.
 */
package gateway;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps every check-in in one list, guarded by this object's lock: add, last, find, month and day
 * all synchronize on it. The edit route changes the stored map that find returns. Each check-in
 * gets an id s1, s2, … from nextId, along with the caller's user id, the current time, type
 * location and result true.
 */
@SuppressWarnings("unchecked")
public class Signins {

    private static final int SITE_RANGE = 1000;

    private final GatewayServer gateway;
    private final List<Map<String, Object>> signins = new ArrayList<>();
    /** The hours each user has logged on projects today. */
    private final Map<String, Object> projectHours;
    private int nextId = 1;

    Signins(GatewayServer gateway) {
        this.gateway = gateway;
        projectHours = new ConcurrentHashMap<>((Map<String, Object>) gateway.seed.get("projectHours"));
        gateway.command("getSigninTime", r -> {
            Map<String, Object> time = new HashMap<>();
            time.put("serverTime", String.valueOf(System.currentTimeMillis()));
            Map<String, Object> last = last(r.userId);
            if (last != null) {
                time.put("lastSigninTime", String.valueOf(last.get("createTime")));
            }
            return time;
        });
        gateway.command("userSignIn", r -> {
            add(r.userId, r.bodyMap());
            return new HashMap<>();
        });
        gateway.command("querySignInStatus", this::month);
        gateway.command("querySignInsByPage", this::day);
        gateway.command("querySignInDetail", r -> {
            Map<String, Object> detail = new HashMap<>();
            detail.put("signIn", find(String.valueOf(r.bodyMap().get("signinId"))));
            return detail;
        });
        gateway.route("POST /app/v1/signins/{}", r -> {
            Map<String, Object> signin = find(r.pathParams.get(0));
            signin.put("signinReason", r.bodyMap().get("signinReason"));
            signin.put("pic", r.bodyMap().get("pic"));
            return new HashMap<>();
        });
        gateway.route("POST /app/v1/signinscene", r -> {
            if (Double.parseDouble(String.valueOf(r.bodyMap().get("ranges"))) > SITE_RANGE) {
                throw new GatewayServer.Failure(400, "out_of_range", "不在现场签到范围内");
            }
            add(r.userId, r.bodyMap());
            return new HashMap<>();
        });
        gateway.route("GET /sign", r -> {
            Map<String, Object> seat = ((Map<String, Map<String, Object>>) gateway.seed.get("partySeats")).get(r.query.get("empno"));
            if (seat == null) {
                throw new GatewayServer.Failure(404, "no_seat", "没有您的座位");
            }
            for (Map<String, Object> user : gateway.users.values()) {
                if (user.get("workno").equals(r.query.get("empno"))) {
                    Map<String, Object> ticket = new HashMap<>(seat);
                    ticket.put("empname", user.get("realname"));
                    ticket.put("empno", user.get("workno"));
                    ticket.put("empdepart", user.get("dept"));
                    return ticket;
                }
            }
            throw new GatewayServer.Failure(404, "no_seat", "没有您的座位");
        });
        gateway.route("GET /project/v1/erp/consumed/{}", r -> {
            Map<String, Object> consumed = new HashMap<>();
            consumed.put("duration", String.valueOf(projectHours.getOrDefault(r.pathParams.get(0), "0")));
            return consumed;
        });
    }

    private synchronized void add(String userId, Map<String, Object> data) {
        Map<String, Object> signin = new LinkedHashMap<>(data);
        signin.put("signinId", "s" + nextId++);
        signin.put("userId", userId);
        signin.put("createTime", System.currentTimeMillis());
        signin.put("signinType", "location");
        signin.put("result", "true");
        signins.add(signin);
    }

    private synchronized Map<String, Object> last(String userId) {
        Map<String, Object> last = null;
        for (Map<String, Object> signin : signins) {
            if (signin.get("userId").equals(userId)) {
                last = signin;
            }
        }
        return last;
    }

    private synchronized Map<String, Object> find(String id) {
        for (Map<String, Object> signin : signins) {
            if (signin.get("signinId").equals(id)) {
                return signin;
            }
        }
        throw new GatewayServer.Failure(404, "not_found", "签到不存在");
    }

    /** The name of a check-in reason's code in the dictionary 签到事由; the code itself when unknown. */
    private Object reasonName(Object code) {
        for (Map<String, Object> reason : ((Map<String, List<Map<String, Object>>>) gateway.seed.get("dicts")).get("签到事由")) {
            if (reason.get("dictdataName").equals(code)) {
                return reason.get("dictdataValue");
            }
        }
        return code;
    }

    private static String format(Object time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(((Number) time).longValue()));
    }

    private synchronized Object month(GatewayServer.Request r) {
        String month = String.valueOf(r.bodyMap().get("queryMonth"));
        Map<String, Object> days = new LinkedHashMap<>();
        for (Map<String, Object> signin : signins) {
            String day = format(signin.get("createTime"), "yyyyMMdd");
            // When a user has several check-ins on one day, that day keeps a single mark with the
            // type of the last one in list order. Every stored check-in has type location, so only
            // the day matters.
            if (signin.get("userId").equals(r.userId) && day.startsWith(month)) {
                days.put(day, signin.get("signinType"));
            }
        }
        List<Map<String, Object>> marks = new ArrayList<>();
        for (Map.Entry<String, Object> day : days.entrySet()) {
            Map<String, Object> mark = new HashMap<>();
            mark.put("day", day.getKey());
            mark.put("signinType", day.getValue());
            marks.add(mark);
        }
        Map<String, Object> status = new HashMap<>();
        status.put("signIn", marks);
        status.put("daySize", marks.size());
        return status;
    }

    private synchronized Object day(GatewayServer.Request r) {
        String day = String.valueOf(r.bodyMap().get("day"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> signin : signins) {
            if (signin.get("userId").equals(r.userId) && format(signin.get("createTime"), "yyyyMMdd").equals(day)) {
                Map<String, Object> row = new LinkedHashMap<>(signin);
                row.put("signinReason", reasonName(signin.get("signinReason"))); // the list shows it as it comes
                list.add(row);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("signIn", list);
        return result;
    }
}
