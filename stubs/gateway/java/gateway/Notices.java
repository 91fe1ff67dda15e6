/*
 * Gateway stand-in: notices. A created notice reaches its recipients; reading it and answering its
 * questions change each recipient's state (0 unread, 1 read, 2 answered); its creator can revoke it.
 */
package gateway;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Keeps notices "n1", "n2"… in memory, each with its problems ("n1-p1"…), a state per recipient
 * and a QR code PNG stored through gateway.files. find answers 404 for an unknown id and 403
 * unless the caller is the creator or a recipient. Opening the detail moves the caller's state
 * from "0" to "1", and answering sets "2" and records the answers by problemId. Only the creator
 * can revoke, which sets status "1". page lists newest first, ten per page, either the notices the
 * caller created (type=create) or those sent to them; a page past the end comes back empty.
 */
@SuppressWarnings("unchecked")
public class Notices {

    private static final int PAGE_SIZE = 10;

    private final GatewayServer gateway;
    private final Map<String, Map<String, Object>> notices = new LinkedHashMap<>();
    private int nextId = 1;

    Notices(GatewayServer gateway) {
        this.gateway = gateway;
        gateway.route("POST /app/v1/notices", this::create);
        gateway.route("GET /app/v1/notices", this::page);
        gateway.route("GET /app/v1/notices/{}", this::detail);
        gateway.route("PUT /app/v1/notices/{}/revoke", this::revoke);
        gateway.route("POST /app/v1/notices/{}/answers", this::answer);
        gateway.route("GET /app/v1/notices/{}/user/{}/answers", this::userAnswers);
        gateway.route("GET /app/v1/notices/{}/problem/{}/answers", this::problemAnswers);
    }

    private synchronized Object create(GatewayServer.Request r) {
        Map<String, Object> body = r.bodyMap();
        String id = "n" + nextId++;
        Map<String, Object> notice = new HashMap<>();
        notice.put("noticeId", id);
        notice.put("title", body.get("title"));
        notice.put("content", body.get("content"));
        notice.put("noticeLevel", body.get("noticeLevel"));
        notice.put("createUserId", r.userId);
        notice.put("createTime", System.currentTimeMillis());
        notice.put("status", "0");
        List<Map<String, Object>> problems = new ArrayList<>();
        for (Object text : (List<Object>) body.get("problems")) {
            Map<String, Object> problem = new HashMap<>();
            problem.put("problemId", id + "-p" + (problems.size() + 1));
            problem.put("problemContent", text);
            problems.add(problem);
        }
        notice.put("problems", problems);
        Map<String, Map<String, Object>> users = new LinkedHashMap<>();
        for (Object userId : (List<Object>) body.get("userIds")) {
            Map<String, Object> state = new HashMap<>();
            state.put("userId", userId);
            state.put("operateState", "0");
            state.put("answers", new HashMap<String, Object>());
            users.put((String) userId, state);
        }
        notice.put("users", users);
        notice.put("qrCode", gateway.files.store(id + ".png", qrCode("qijia://qijiaclient/open/notice/detail?id=" + id)).get("fileUrl"));
        notices.put(id, notice);
        Map<String, Object> created = new HashMap<>();
        created.put("noticeId", id);
        return created;
    }

    private static byte[] qrCode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 240; x++) {
                for (int y = 0; y < 240; y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Map<String, Object>> users(Map<String, Object> notice) {
        return (Map<String, Map<String, Object>>) notice.get("users");
    }

    private Map<String, Object> find(String id, String userId) {
        Map<String, Object> notice = notices.get(id);
        if (notice == null) {
            throw new GatewayServer.Failure(404, "not_found", "通知不存在");
        }
        if (!userId.equals(notice.get("createUserId")) && !users(notice).containsKey(userId)) {
            throw new GatewayServer.Failure(403, "4001", "无权查看该通知");
        }
        return notice;
    }

    private Map<String, Object> summary(Map<String, Object> notice, String userId) {
        Map<String, Object> summary = new HashMap<>();
        for (String key : new String[]{"noticeId", "title", "content", "noticeLevel", "createUserId", "createTime", "status", "qrCode"}) {
            summary.put(key, notice.get(key));
        }
        int read = 0;
        for (Map<String, Object> state : users(notice).values()) {
            read += "0".equals(state.get("operateState")) ? 0 : 1;
        }
        summary.put("readSize", read);
        summary.put("unreadSize", users(notice).size() - read);
        Map<String, Object> own = users(notice).get(userId);
        summary.put("operateState", own == null ? "" : own.get("operateState"));
        return summary;
    }

    private synchronized Object page(GatewayServer.Request r) {
        boolean created = "create".equals(r.query.get("type"));
        int pageNo = Integer.parseInt(r.query.getOrDefault("pageNo", "1"));
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Map<String, Object> notice : notices.values()) {
            if (created ? r.userId.equals(notice.get("createUserId")) : users(notice).containsKey(r.userId)) {
                matching.add(0, summary(notice, r.userId));
            }
        }
        Map<String, Object> page = new HashMap<>();
        page.put("total", matching.size());
        page.put("contents", matching.subList(Math.min(matching.size(), (pageNo - 1) * PAGE_SIZE), Math.min(matching.size(), pageNo * PAGE_SIZE)));
        return page;
    }

    private synchronized Object detail(GatewayServer.Request r) {
        Map<String, Object> notice = find(r.pathParams.get(0), r.userId);
        Map<String, Object> own = users(notice).get(r.userId);
        if (own != null && "0".equals(own.get("operateState"))) {
            own.put("operateState", "1");
            own.put("operateTime", System.currentTimeMillis());
        }
        Map<String, Object> detail = summary(notice, r.userId);
        detail.put("problems", notice.get("problems"));
        List<Map<String, Object>> progress = new ArrayList<>();
        for (Map<String, Object> state : users(notice).values()) {
            Map<String, Object> row = new HashMap<>(state);
            row.remove("answers");
            progress.add(row);
        }
        detail.put("noticeUsers", progress);
        return detail;
    }

    private synchronized Object revoke(GatewayServer.Request r) {
        Map<String, Object> notice = find(r.pathParams.get(0), r.userId);
        if (!r.userId.equals(notice.get("createUserId"))) {
            throw new GatewayServer.Failure(403, "not_creator", "只有发布者可以撤回");
        }
        notice.put("status", "1");
        return null;
    }

    private synchronized Object answer(GatewayServer.Request r) {
        Map<String, Object> notice = find(r.pathParams.get(0), r.userId);
        Map<String, Object> own = users(notice).get(r.userId);
        if (own == null) {
            throw new GatewayServer.Failure(403, "not_recipient", "不是通知对象");
        }
        for (Map<String, Object> answer : (List<Map<String, Object>>) r.body) {
            ((Map<String, Object>) own.get("answers")).put(String.valueOf(answer.get("problemId")), answer.get("answerContent"));
        }
        own.put("operateState", "2");
        own.put("operateTime", System.currentTimeMillis());
        return null;
    }

    private synchronized Object userAnswers(GatewayServer.Request r) {
        Map<String, Object> notice = find(r.pathParams.get(0), r.userId);
        Map<String, Object> user = users(notice).get(r.pathParams.get(1));
        List<Map<String, Object>> answers = new ArrayList<>();
        for (Map<String, Object> problem : (List<Map<String, Object>>) notice.get("problems")) {
            Map<String, Object> row = new HashMap<>(problem);
            row.put("answerContent", user == null ? null : ((Map<String, Object>) user.get("answers")).get(problem.get("problemId")));
            answers.add(row);
        }
        return answers;
    }

    private synchronized Object problemAnswers(GatewayServer.Request r) {
        Map<String, Object> notice = find(r.pathParams.get(0), r.userId);
        List<Map<String, Object>> answers = new ArrayList<>();
        for (Map<String, Object> state : users(notice).values()) {
            Object text = ((Map<String, Object>) state.get("answers")).get(r.pathParams.get(1));
            if (text != null) {
                Map<String, Object> row = new HashMap<>();
                row.put("userId", state.get("userId"));
                row.put("answerContent", text);
                row.put("createTime", state.get("operateTime"));
                answers.add(row);
            }
        }
        return answers;
    }
}
