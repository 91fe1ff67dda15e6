/*
 * Turns an OkHttp reply into one ServerCallback call on the main thread. The setters must fill the
 * call's name, params, callback and the cache and restful flags before the handler is enqueued. A
 * network failure, an /appif command reply and a REST reply each go down their own path, and all
 * of them end in deliver. Successful replies can be written to the cache through
 * ServerEngineLogic, keyed by call name and params.
 */
package core.eamp.cc.net.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import c2.C2AuthUtils;
import core.eamp.cc.base.application.BaseApplication;
import core.eamp.cc.base.utils.StrUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 服务应答的处理：/appif 应答解密后交出其 data，REST 应答包成 {data: …} 或 {errorData: …}；
 * 无论成败都在主线程回调一次
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class HttpResponseHandler implements Callback {

    // A single static Handler on the main looper, shared by every handler instance.
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String callName;
    private Map<String, Object> callParams;
    private ServerCallback callback;
    private boolean cache;
    // Chooses how onResponse parses the body: as a REST reply when true, as an encrypted /appif
    // command reply when false.
    private boolean restful;

    public void setCallName(String callName) {
        this.callName = callName;
    }

    public void setCallParams(Map<String, Object> callParams) {
        this.callParams = callParams;
    }

    public void setCallback(ServerCallback callback) {
        this.callback = callback;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public void setRestful(boolean restful) {
        this.restful = restful;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A network failure reports code -1 with a fixed message and no data.
        deliver(null, false, -1, "网络连接失败");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        int code = response.code();
        // The body can be read only once, so it is taken as a string here. A missing body becomes
        // "".
        String body = response.body() == null ? "" : response.body().string();
        if (restful) {
            onRestResponse(code, body);
        } else {
            onCmdResponse(code, body);
        }
    }

    private void onCmdResponse(int code, String body) {
        // A non-200 status, or a body that decodeCmd cannot turn into a map, is reported as a
        // server error carrying the HTTP status code.
        Map<String, Object> reply = code == 200 ? ServerEngineLogic.decodeCmd(body) : null;
        if (reply == null) {
            deliver(null, false, code, "服务器错误");
            return;
        }
        // When head is missing or is not a map, an empty map stands in, so the result code
        // defaults to 0.
        Map<String, Object> head = reply.get("head") instanceof Map ? (Map) reply.get("head") : new HashMap();
        // The code may arrive as a JSON number such as 3.0, so it is parsed as a double and then
        // truncated. For example, "3.0" gives 3, and a blank code gives 0, which counts as
        // success.
        int result = (int) Double.parseDouble(StrUtils.isBlank(head.get("code")) ? "0" : StrUtils.o2s(head.get("code")));
        boolean success = result == 0;
        if (success && cache) {
            // On success the raw encrypted body is cached, not the decoded map.
            ServerEngineLogic.writeDataToCache(callName, callParams, body);
        }
        deliver((Map) reply.get("data"), success, result, StrUtils.o2s(head.get("desc")));
    }

    private void onRestResponse(int code, String body) {
        // When a non-blank body does not parse as JSON, the raw text itself becomes the data.
        Object json = StrUtils.isBlank(body) ? null : ServerEngineLogic.fromJson(body, Object.class);
        if (json == null && !StrUtils.isBlank(body)) {
            json = body;
        }
        Map<String, Object> result = new HashMap<>();
        if (code >= 200 && code < 300) {
            result.put("data", json);
            if (cache) {
                // The cache gets the {data: …} wrapper as JSON, the same shape that is delivered.
                ServerEngineLogic.writeDataToCache(callName, callParams, ServerEngineLogic.gson.toJson(result));
            }
            deliver(result, true, code, "");
            return;
        }
        // A JSON object error body is passed on unchanged. Anything else becomes a synthesized
        // map: for example, status 502 with a blank body gives {errorCode: "502", errorMessage:
        // "服务器错误"}.
        Map<String, Object> errorData = json instanceof Map ? (Map) json : new HashMap();
        if (!(json instanceof Map)) {
            errorData.put("errorCode", String.valueOf(code));
            errorData.put("errorMessage", json == null ? "服务器错误" : json);
        }
        result.put("errorData", errorData);
        // Status 400 or 401 also triggers a C2 token refresh, and the error is still delivered.
        if (code == 400 || code == 401) {
            C2AuthUtils.getInstance(BaseApplication.getInstance()).c2UpdateToken(null);
        }
        deliver(result, false, code, StrUtils.o2s(errorData.get("errorMessage")));
    }

    private void deliver(final Map<String, Object> data, final boolean success, final int code, final String desc) {
        // With no callback set, the result is dropped. Otherwise each reply path posts exactly one
        // callback to the main thread.
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.serverCallback(callName, data, success, code, desc, callParams);
            }
        });
    }
}
