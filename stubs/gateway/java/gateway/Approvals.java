/*
 * Gateway stand-in: approvals. Seeded applications pass through their examiners in order; the
 * /appif commands list them for the signed-in examiner, show one, and move it on (pass, reject
 * with a reason, transfer to another examiner).
 */
package gateway;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class Approvals {

    private static final int PAGE_SIZE = 10;

    /** The seeded applications, each with its flow: one step per examiner reached so far. */
    private final List<Map<String, Object>> applications = new ArrayList<>();

    private final GatewayServer gateway;

    Approvals(GatewayServer gateway) {
        this.gateway = gateway;
        reset();
        gateway.command("queryExamineApplyByPage", this::page);
        gateway.command("getExamineApplyDetail", this::detail);
        gateway.command("examineApply", this::examine);
    }

    /** Back to the seeded applications, each waiting on its first examiner. */
    public synchronized void reset() {
        applications.clear();
        for (Map<String, Object> seed : (List<Map<String, Object>>) gateway.seed.get("approvals")) {
            Map<String, Object> application = new HashMap<>(seed);
            application.put("examiners", new ArrayList<>((List<String>) seed.get("examiners")));
            application.put("spStatus", "examining");
            List<Map<String, Object>> flow = new ArrayList<>();
            flow.add(step((String) ((List<String>) application.get("examiners")).get(0)));
            application.put("examineFlows", flow);
            applications.add(application);
        }
    }

    private static Map<String, Object> step(String userId) {
        Map<String, Object> step = new HashMap<>();
        step.put("spUserId", userId);
        step.put("spStatus", "examining");
        return step;
    }

    private static List<Map<String, Object>> flow(Map<String, Object> application) {
        return (List<Map<String, Object>>) application.get("examineFlows");
    }

    /** The step that waits on someone, or null once the application is decided. */
    private static Map<String, Object> waiting(Map<String, Object> application) {
        Map<String, Object> last = flow(application).get(flow(application).size() - 1);
        return "examining".equals(last.get("spStatus")) ? last : null;
    }

    private synchronized Object page(GatewayServer.Request r) {
        String status = String.valueOf(r.bodyMap().get("spStatus"));
        int pageNo = Integer.parseInt(String.valueOf(r.bodyMap().get("pageNo")));
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Map<String, Object> application : applications) {
            for (Map<String, Object> step : flow(application)) {
                if (r.userId.equals(step.get("spUserId")) && status.equals(step.get("spStatus"))) {
                    matching.add(summary(application));
                    break;
                }
            }
        }
        Map<String, Object> page = new HashMap<>();
        page.put("total", matching.size());
        page.put("contents", matching.subList(Math.min(matching.size(), (pageNo - 1) * PAGE_SIZE), Math.min(matching.size(), pageNo * PAGE_SIZE)));
        return page;
    }

    private static Map<String, Object> summary(Map<String, Object> application) {
        Map<String, Object> summary = new HashMap<>();
        for (String key : new String[]{"spId", "spApplyType", "createUserId", "createTime", "spStatus"}) {
            summary.put(key, application.get(key));
        }
        return summary;
    }

    private Map<String, Object> find(GatewayServer.Request r) {
        for (Map<String, Object> application : applications) {
            if (application.get("spId").equals(r.bodyMap().get("spId"))) {
                return application;
            }
        }
        throw new GatewayServer.Failure(404, "not_found", "申请不存在");
    }

    private synchronized Object detail(GatewayServer.Request r) {
        Map<String, Object> application = find(r);
        boolean involved = r.userId.equals(application.get("createUserId"));
        for (Map<String, Object> step : flow(application)) {
            involved |= r.userId.equals(step.get("spUserId"));
        }
        if (!involved) {
            throw new GatewayServer.Failure(4001, "no_authority", "无权查看该申请");
        }
        Map<String, Object> waiting = waiting(application);
        Map<String, Object> detail = new HashMap<>();
        detail.put("detail", application.get("detail"));
        detail.put("examineFlows", flow(application));
        detail.put("isExamineUser", waiting != null && r.userId.equals(waiting.get("spUserId")));
        return detail;
    }

    private synchronized Object examine(GatewayServer.Request r) {
        Map<String, Object> application = find(r);
        Map<String, Object> waiting = waiting(application);
        if (waiting == null || !r.userId.equals(waiting.get("spUserId"))) {
            throw new GatewayServer.Failure(4003, "not_examiner", "您不是当前审批人");
        }
        String type = String.valueOf(r.bodyMap().get("handlerType"));
        List<String> examiners = (List<String>) application.get("examiners");
        waiting.put("spTime", System.currentTimeMillis());
        if ("pass".equals(type)) {
            waiting.put("spStatus", "pass");
            int next = examiners.indexOf(r.userId) + 1;
            if (next < examiners.size()) {
                flow(application).add(step(examiners.get(next)));
            } else {
                application.put("spStatus", "pass");
            }
        } else if ("reject".equals(type)) {
            waiting.put("spStatus", "reject");
            waiting.put("spRejectReason", r.bodyMap().get("rejectReason"));
            application.put("spStatus", "reject");
        } else if ("transfer".equals(type)) {
            String to = String.valueOf(r.bodyMap().get("transferUserId"));
            waiting.put("spStatus", "transfer");
            examiners.set(examiners.indexOf(r.userId), to);
            flow(application).add(step(to));
        } else {
            throw new GatewayServer.Failure(400, "bad_type", "未知的处理方式");
        }
        return new HashMap<>();
    }
}
