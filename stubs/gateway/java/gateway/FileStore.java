/*
 * Gateway stand-in: files. Uploads (POST /app/v1/uploads/files, multipart) are kept in memory and
 * served back at /files/{id}/{name}, beside data/portal.html at /files/portal.html; the /appif
 * command previewFile hands out a preview page or a download address for a file.
 */
package gateway;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FileStore {

    private final GatewayServer gateway;
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    FileStore(GatewayServer gateway) throws IOException {
        this.gateway = gateway;
        // the page that the seeded web app 企业官网 opens
        stored.put("/files/portal.html", Files.readAllBytes(Paths.get("stubs/gateway/data/portal.html")));
        gateway.route("POST /app/v1/uploads/files", r -> {
            List<Map<String, Object>> saved = new ArrayList<>();
            for (Object[] part : r.files) {
                saved.add(store((String) part[1], (byte[]) part[2]));
            }
            return saved;
        });
        gateway.command("previewFile", r -> {
            Map<String, Object> data = r.bodyMap();
            String fileUrl = String.valueOf(data.get("fileUrl"));
            Map<String, Object> result = new HashMap<>();
            if ("1".equals(String.valueOf(data.get("type")))) {
                String page = "<html><body><h3>" + data.get("fileName") + "</h3><a href=\"" + fileUrl + "\">下载</a></body></html>";
                result.put("backUrl", store("preview.html", page.getBytes(StandardCharsets.UTF_8)).get("fileUrl"));
            } else {
                result.put("backUrl", fileUrl);
            }
            return result;
        });
    }

    /** Keeps a file; returns {fileUrl, fileName, fileSize}. */
    public Map<String, Object> store(String fileName, byte[] content) {
        String path = "/files/" + nextId.getAndIncrement() + "/" + GatewayServer.encode(fileName).replace("+", "%20");
        stored.put(path, content);
        Map<String, Object> file = new HashMap<>();
        file.put("fileUrl", gateway.baseUri() + path);
        file.put("fileName", fileName);
        file.put("fileSize", content.length);
        return file;
    }

    /** A stored file by its path (as sent, still URL-encoded), or null. */
    public byte[] read(String rawPath) {
        return stored.get(rawPath);
    }

    /** The file parts of a multipart body: {field name, file name, content}. */
    static List<Object[]> parseMultipart(byte[] body, String boundary) {
        List<Object[]> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find() && file.find()) {
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                parts.add(new Object[]{name.group(1), file.group(1), content});
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
