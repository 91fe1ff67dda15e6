/*
 * Gateway stand-in: the portal's entry points (the seeded apps of the workbench, each with its
 * description) and each user's schedules, listed by date range (yyyyMMdd, both days whole).
 */
package gateway;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class Portal {

    private final GatewayServer gateway;
    private final List<Map<String, Object>> schedules = new ArrayList<>();

    Portal(GatewayServer gateway) {
        this.gateway = gateway;
        gateway.route("GET /aip/v1/portal/entrypoints", r -> gateway.seed.get("apps"));
        gateway.route("GET /aip/v1/apps/{}", r -> app(r.pathParams.get(0)));
        gateway.route("GET /app/v1/schedules", r -> {
            long from = day(r.query.get("startTime"));
            long to = day(r.query.get("endTime")) + 24L * 3600 * 1000;
            List<Map<String, Object>> found = new ArrayList<>();
            synchronized (schedules) {
                for (Map<String, Object> schedule : schedules) {
                    if (r.userId.equals(schedule.get("userId")) && (long) schedule.get("startTime") < to && (long) schedule.get("endTime") >= from) {
                        found.add(schedule);
                    }
                }
            }
            return found;
        });
    }

    /** A seeded app by its id. */
    public Map<String, Object> app(String appId) {
        for (Map<String, Object> app : (List<Map<String, Object>>) gateway.seed.get("apps")) {
            if (app.get("appId").equals(appId)) {
                return app;
            }
        }
        throw new GatewayServer.Failure(404, "not_found", "应用不存在");
    }

    /** A schedule of the user's, as the schedule screen would make it. */
    public void addSchedule(String userId, String content, long startTime, long endTime) {
        Map<String, Object> schedule = new LinkedHashMap<>();
        schedule.put("userId", userId);
        schedule.put("scheduleContent", content);
        schedule.put("startTime", startTime);
        schedule.put("endTime", endTime);
        synchronized (schedules) {
            schedules.add(schedule);
        }
    }

    private static long day(String yyyyMMdd) {
        try {
            return new SimpleDateFormat("yyyyMMdd").parse(yyyyMMdd).getTime();
        } catch (ParseException e) {
            throw new GatewayServer.Failure(400, "bad_date", "日期格式错误");
        }
    }
}
