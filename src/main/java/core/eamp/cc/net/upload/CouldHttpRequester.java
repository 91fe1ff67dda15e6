/*
 * Sends cloud engine commands as multipart form POSTs, with a file part on upload, and turns the
 * reply into a ResponeseMap for the CloudCallback. The command and the caller's data object travel
 * through unchanged, so the callback can tell requests apart. Replies arrive through OkHttp's
 * enqueue, on its worker thread, not on the main thread.
 */
package core.eamp.cc.net.upload;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 云引擎的HTTP请求：以表单提交请求参数（上传时带文件），应答的JSON对象转为 ResponeseMap
 */
public class CouldHttpRequester {

    /**
     * One static client is shared by all requests, so they share its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void uploadFile(String cmd, File file, RequestMap map, String url, Object data, CloudCallback callback) {
        MultipartBody.Builder body = form(cmd, map);
        // The file part, named "file", is added after every form field.
        body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        post(cmd, url, body, data, callback);
    }

    public static void createPath(String cmd, RequestMap map, String url, Object data, CloudCallback callback) {
        post(cmd, url, form(cmd, map), data, callback);
    }

    /**
     * The command goes first under RequestMap.CMD, followed by every entry of the map. The
     * SavePath entry's value is replaced by getSavePath().
     */
    private static MultipartBody.Builder form(String cmd, RequestMap map) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        body.addFormDataPart(RequestMap.CMD, cmd);
        for (Map.Entry<String, String> entry : map.toMap().entrySet()) {
            body.addFormDataPart(entry.getKey(), entry.getKey().equals(RequestMap.SavePath) ? map.getSavePath() : entry.getValue());
        }
        return body;
    }

    private static void post(final String cmd, String url, MultipartBody.Builder body, final Object data, final CloudCallback callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // An unparseable URL is reported at once as Code404, on the calling thread, and no request
        // is sent.
        if (httpUrl == null) {
            callback.cloudCallback(cmd, result(ResponeseMap.Code404, ResponeseMap.Desc404), data);
            return;
        }
        client.newCall(new Request.Builder().url(httpUrl).post(body.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is reported as Code3.
                callback.cloudCallback(cmd, result(ResponeseMap.Code3, ResponeseMap.Desc3), data);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponeseMap result;
                // For 2xx replies, the JSON object's values are turned into strings. Gson reads
                // numbers as doubles, so 1 becomes "1.0", and nested objects become their map
                // text.
                if (response.isSuccessful()) {
                    result = new ResponeseMap();
                    @SuppressWarnings("unchecked")
                    Map<String, Object> reply = new Gson().fromJson(response.body().string(), Map.class);
                    HashMap<String, String> values = new HashMap<>();
                    for (Map.Entry<String, Object> entry : reply.entrySet()) {
                        values.put(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                    result.appendMap(values);
                } else {
                    // Any non-2xx status is reported as Code500, whatever the actual status.
                    result = result(ResponeseMap.Code500, ResponeseMap.Desc500);
                }
                callback.cloudCallback(cmd, result, data);
            }
        });
    }

    private static ResponeseMap result(String code, String desc) {
        ResponeseMap result = new ResponeseMap();
        result.setCode(code);
        result.setDesc(desc);
        return result;
    }
}
