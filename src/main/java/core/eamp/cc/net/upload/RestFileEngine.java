/*
 * Sends local files as multipart POST requests with OkHttp and reports upload progress and outcome
 * through callbacks. Every file is wrapped in a request body from createProgressRequestBody, which
 * streams it in chunks and passes cumulative byte counts to an optional ReqProgressCallBack. The
 * single-file uploads lazily build one shared static client with 30-second timeouts, while the
 * multi-file upload builds its own client on each call. Requests run asynchronously through
 * enqueue; on completion the reply is either parsed with Gson or passed on as raw text to a
 * ServerCallback or ServerJSCallback, and transport or HTTP errors are reported with success set
 * to false.
 */
package core.eamp.cc.net.upload;

import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;

import core.eamp.cc.base.application.BaseApplication;
import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.utils.FileUtil;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngineLogic;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class RestFileEngine {
    private static final String TAG = "ContentValues";
    /**
     * Shared by the single-file uploads and built on first use with 30-second read, write and
     * connect timeouts; upLoadFiles declares a local variable of the same name and never touches
     * this field.
     */
    private static OkHttpClient mOkHttpClient;

    /**
     * function：上传文件
     * theme：文件上传接口
     * params：
     *   String   图片|视频|音频
     *   sessionId=会话id
     *   file=本地绝对路径
     *   ServerCallback  回调函数
     */
    public static void upLoadFile(String resourceType, String sessionId, Map params, ServerCallback serverCallback) {
        // Delegates with no progress listener, so progressCallBack only logs.
        upLoadFile(resourceType, sessionId, params, null, serverCallback);
    }

    /**
     * function：上传文件
     * theme：文件上传接口
     * params：
     *   String   图片|视频|音频
     *   sessionId=会话id
     *   file=本地绝对路径
     *   ReqProgressCallBack 进度
     *   ServerCallback  回调函数
     */
    public static void upLoadFile(String resourceType, String sessionId, Map params, final ReqProgressCallBack callBack, final ServerCallback serverCallback) {
        // The path comes from the file entry of params, and the same params object is passed back
        // unchanged to every callback.
        String filePath = StrUtils.o2s(params.get("file"));
        // With sessionId s1 and resourceType video this appends
        // /im/v1/sessions/s1/files?type=video to the gateway base; a blank resourceType drops the
        // query part, leaving /im/v1/sessions/s1/files.
        String requestUrl = ServerEngineLogic.getGatewayUri() + String.format("/im/v1/sessions/%s/files%s", sessionId, StrUtils.isBlank(resourceType) ? "" : "?type=" + resourceType);

        File file = new File(filePath);

        // Only the first call builds the client; later calls reuse it along with its timeouts.
        if (mOkHttpClient == null) {
            OkHttpClient.Builder builderClient = new OkHttpClient.Builder();
            builderClient.readTimeout(30, TimeUnit.SECONDS);
            builderClient.writeTimeout(30, TimeUnit.SECONDS);
            builderClient.connectTimeout(30, TimeUnit.SECONDS);
            mOkHttpClient = builderClient.build();
        }

        String fileName = FileUtil.getFileNameByAbsolutePath(filePath);

        // The MIME type derived from the path is used both for the Content-Type header and for the
        // file part's media type below.
        String type = FileUtil.getMIMEType(filePath);

        // The bearer token is read from the global variable C2_ACCESS_TOKEN when this runs, so the
        // token current at call time is the one sent.
        Request.Builder requestBuilder = new Request.Builder()
                .addHeader("Connection", "keep-alive")
                .addHeader("platform", "android")
                .addHeader("phoneModel", Build.MODEL)
                .addHeader("systemVersion", Build.VERSION.RELEASE)
                .addHeader("Content-Type", type)
                .addHeader("accept", "application/json")
                .addHeader("appVersion", BaseApplication.getInstance().getAppVersion())
                .addHeader("Authorization", "Bearer " + DE.getGlobalVar("C2_ACCESS_TOKEN"));


        MediaType MEDIA_OBJECT_STREAM = MediaType.parse(type);
        RequestBody body = createProgressRequestBody(MEDIA_OBJECT_STREAM, file, callBack);

        // The server receives a single form part named file, carrying the file's own name and the
        // progress-reporting body.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, body)
                .build();
        Request request = requestBuilder.url(requestUrl).post(requestBody).build();
        // The derived client shares the base client's connection pool and dispatcher while setting
        // its own write timeout.
        OkHttpClient uploadClient = mOkHttpClient.newBuilder()
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Call call = uploadClient.newCall(request);
        // enqueue returns at once; both callback methods run on an OkHttp worker thread, so
        // ServerCallback implementations need to post to the main thread before touching views.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.toString());
                // Any transport error is reported with code 404 and the fixed message, together
                // with the session id and the caller's original params.
                if (serverCallback != null)
                    serverCallback.serverCallback(sessionId, null, false, 404, "上传文件失败！", params);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body can be read only once; string() reads it fully and closes it.
                    String responseBody = response.body().string();
                    Log.e(TAG, "response ----->" + responseBody);

                    if (serverCallback != null) {
                        Gson gson = new Gson();
                        // Gson maps a JSON object to a Map whose numbers come back as Double, so
                        // callers reading numeric fields must convert them.
                        Map resultMap = gson.fromJson(responseBody, Map.class);
                        serverCallback.serverCallback(sessionId, resultMap, true, response.code(), "", params);
                    }
                } else {
                    // A non-2xx reply reports its real HTTP status code with no parsed data.
                    if (serverCallback != null)
                        serverCallback.serverCallback(sessionId, null, false, response.code(), "上传文件失败！", params);
                }
            }
        });
    }

    /**
     * function：上传文件
     * theme：文件上传接口(资源服务)
     * params：
     *   file=本地绝对路径
     *   ReqProgressCallBack 进度
     *   ServerCallback  回调函数
     */
    public static void upLoadFile(Map<String, Object> params, final ReqProgressCallBack callBack, final ServerCallback serverCallback) {
        String filePath = StrUtils.o2s(params.get("file"));
        // This resource-service endpoint takes no session id.
        String requestUrl = ServerEngineLogic.getGatewayUri() + "/app/v1/uploads/files";

        File file = new File(filePath);

        if (mOkHttpClient == null) {
            OkHttpClient.Builder builderClient = new OkHttpClient.Builder();
            builderClient.readTimeout(30, TimeUnit.SECONDS);
            builderClient.writeTimeout(30, TimeUnit.SECONDS);
            builderClient.connectTimeout(30, TimeUnit.SECONDS);
            mOkHttpClient = builderClient.build();
        }

        String fileName = FileUtil.getFileNameByAbsolutePath(filePath);

        String type = FileUtil.getMIMEType(filePath);

        Request.Builder requestBuilder = new Request.Builder()
                .addHeader("Connection", "keep-alive")
                .addHeader("platform", "android")
                .addHeader("phoneModel", Build.MODEL)
                .addHeader("systemVersion", Build.VERSION.RELEASE)
                .addHeader("Content-Type", type)
                .addHeader("accept", "application/json")
                .addHeader("appVersion", BaseApplication.getInstance().getAppVersion())
                .addHeader("Authorization", "Bearer " + DE.getGlobalVar("C2_ACCESS_TOKEN"));


        MediaType MEDIA_OBJECT_STREAM = MediaType.parse(type);
        RequestBody body = createProgressRequestBody(MEDIA_OBJECT_STREAM, file, callBack);

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, body)
                .build();
        Request request = requestBuilder.url(requestUrl).post(requestBody).build();
        OkHttpClient uploadClient = mOkHttpClient.newBuilder()
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Call call = uploadClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.toString());
                if (serverCallback != null)
                    serverCallback.serverCallback("", null, false, 404, "上传文件失败！", params);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    Log.e(TAG, "response ----->" + responseBody);

                    if (serverCallback != null) {
                        Gson gson = new Gson();
                        // This endpoint answers with a JSON array; only its first element is
                        // handed on, and an empty or null array produces no callback at all.
                        List resultList = gson.fromJson(responseBody, List.class);
                        if(resultList!=null && resultList.size()>0) {
                            Map map = (Map) resultList.get(0);
                            serverCallback.serverCallback("", map, true, response.code(), "", params);
                        }
                    }
                } else {
                    if (serverCallback != null)
                        serverCallback.serverCallback("", null, false, response.code(), "上传文件失败！", params);
                }
            }
        });
    }

    /**
     * function：上传多个文件
     * theme：文件上传接口(资源服务)
     * params：
     *   files=本地绝对路径列表
     *   ReqProgressCallBack 进度
     *   ServerCallback  回调函数
     */
    public static void upLoadFiles(Map<String, Object> params, final ReqProgressCallBack callBack, final ServerCallback serverCallback) {
        // params must hold a List of path strings under the key files.
        List<String> filePaths = (List<String>) params.get("files");
        String requestUrl = ServerEngineLogic.getGatewayUri() + "/app/v1/uploads/files";

        MultipartBody.Builder multiBuidler = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Each file becomes its own part named file0, file1 and so on, and all parts share one
        // progress listener whose counts restart per file: with files of 4000 and 6000 bytes it
        // sees current climb to 4000 of 4000, then begin again from the first chunk of 6000.
        for (int i = 0; i < filePaths.size(); i++) {
            String filePath = filePaths.get(i);
            File file = new File(filePath);
            String fileName = FileUtil.getFileNameByAbsolutePath(filePath);
            MediaType MEDIA_OBJECT_STREAM = MediaType.parse(FileUtil.getMIMEType(filePath));
            RequestBody body = createProgressRequestBody(MEDIA_OBJECT_STREAM, file, callBack);
            multiBuidler.addFormDataPart("file" + i, fileName, body);
        }

        // A fresh client with 150-second timeouts is built on every call instead of reusing the
        // shared field.
        OkHttpClient.Builder builderClient = new OkHttpClient.Builder();
        builderClient.readTimeout(150, TimeUnit.SECONDS);
        builderClient.writeTimeout(150, TimeUnit.SECONDS);
        builderClient.connectTimeout(150, TimeUnit.SECONDS);
        OkHttpClient mOkHttpClient = builderClient.build();


        Request.Builder requestBuilder = new Request.Builder()
                .addHeader("Connection", "keep-alive")
                .addHeader("platform", "android")
                .addHeader("phoneModel", Build.MODEL)
                .addHeader("systemVersion", Build.VERSION.RELEASE)
                .addHeader("Content-Type", "multipart/form-data")
                .addHeader("accept", "application/json")
                .addHeader("appVersion", BaseApplication.getInstance().getAppVersion())
                .addHeader("Authorization", "Bearer " + DE.getGlobalVar("C2_ACCESS_TOKEN"));
        RequestBody requestBody = multiBuidler.build();

        Request request = requestBuilder.url(requestUrl).post(requestBody).build();
        // Only the write timeout is lowered to 30 seconds; read and connect keep the 150 seconds
        // set above.
        OkHttpClient uploadClient = mOkHttpClient.newBuilder()
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Call call = uploadClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.toString());
                if (serverCallback != null)
                    serverCallback.serverCallback("", null, false, 404, "上传文件失败！", params);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    Log.e(TAG, "response ----->" + responseBody);

                    if (serverCallback != null) {
                        Gson gson = new Gson();
                        List resultList = gson.fromJson(responseBody, List.class);
                        if(resultList!=null && resultList.size()>0) {
                            // The whole parsed array goes to the callback under the key data; an
                            // empty or null array produces no callback.
                            Map<String, Object> data = new HashMap<>();
                            data.put("data", resultList);
                            serverCallback.serverCallback("", data, true, response.code(), "", params);
                        }
                    }
                } else {
                    if (serverCallback != null)
                        serverCallback.serverCallback("", null, false, response.code(), "上传文件失败！", params);
                }
            }
        });
    }

    /**
     * function：上传文件
     * theme：文件上传接口(给JS用，以Cookie校验)
     * params：
     * filePath=本地绝对路径
     * url=上传地址
     * cookie=Cookie请求头
     * formName=表单字段名
     * ReqProgressCallBack 进度
     * ServerJSCallback  回调函数
     */
    public static void upLoadFileForJS(String filePath, String url, String cookie, String formName, final ReqProgressCallBack callBack, final ServerJSCallback serverCallback) {
        // Unlike the other uploads, the caller supplies the full URL and the form field name, and
        // authentication is the given Cookie header instead of a bearer token.
        File file = new File(filePath);

        if (mOkHttpClient == null) {
            OkHttpClient.Builder builderClient = new OkHttpClient.Builder();
            builderClient.readTimeout(30, TimeUnit.SECONDS);
            builderClient.writeTimeout(30, TimeUnit.SECONDS);
            builderClient.connectTimeout(30, TimeUnit.SECONDS);
            mOkHttpClient = builderClient.build();
        }

        String fileName = FileUtil.getFileNameByAbsolutePath(filePath);

        String type = FileUtil.getMIMEType(filePath);

        Request.Builder requestBuilder = new Request.Builder()
                .addHeader("Connection", "keep-alive")
                .addHeader("platform", "android")
                .addHeader("phoneModel", Build.MODEL)
                .addHeader("systemVersion", Build.VERSION.RELEASE)
                .addHeader("Content-Type", type)
                .addHeader("accept", "application/json")
                .addHeader("appVersion", BaseApplication.getInstance().getAppVersion())
                .addHeader("Cookie", cookie);

        MediaType MEDIA_OBJECT_STREAM = MediaType.parse(type);
        RequestBody body = createProgressRequestBody(MEDIA_OBJECT_STREAM, file, callBack);

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(formName, fileName, body)
                .build();
        Request request = requestBuilder.url(url).post(requestBody).build();
        OkHttpClient uploadClient = mOkHttpClient.newBuilder()
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Call call = uploadClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.toString());
                // Failures pass a null result and null data, with code 404 for transport errors.
                if (serverCallback != null)
                    serverCallback.serverCallback(null, false, 404, "上传文件失败！", null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    Log.e(TAG, "response ----->" + responseBody);
                    // The raw body text is passed through unparsed; a blank body on success
                    // produces no callback.
                    if (serverCallback != null && !StrUtils.isBlank(responseBody))
                        serverCallback.serverCallback(responseBody, true, response.code(), "", null);
                } else {
                    if (serverCallback != null)
                        serverCallback.serverCallback(null, false, response.code(), "上传文件失败！", null);
                }
            }
        });
    }

    /**
     * 创建按块写出文件并记录进度的请求体
     */
    public static RequestBody createProgressRequestBody(final MediaType mediaType, final File file, final ReqProgressCallBack callBack) {
        // contentLength reports the file's size at the moment it is asked, and writeTo streams the
        // file from its start each time it runs.
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // The file is closed after writing. A file that cannot be read fails the request
                // instead of sending an empty or cut body.
                try (Source source = Okio.source(file)) {
                    Buffer buf = new Buffer();
                    // The total given to the listener is the file size from contentLength, read
                    // again here when writing starts.
                    long remaining = contentLength();
                    long current = 0L;
                    // Each read pulls up to 2048 bytes into buf, and write moves exactly that many
                    // to the sink, emptying buf; for a 5000-byte file the listener typically sees
                    // current at 2048, 4096 and 5000, and -1 ends the loop at end of file.
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);
                        current = current + readCount;
                        Log.e(TAG, "current------>" + current);
                        // Progress fires once per chunk on the thread writing the request, not on
                        // the main thread.
                        progressCallBack(remaining, current, callBack);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Wrapping keeps writeTo's IOException contract for runtime exceptions too, so
                    // OkHttp fails the call and onFailure runs.
                    throw new IOException(e);
                }
            }

        };
    }

    /**
     * @param tatal 总共的字节大小
     * @param current 当前上传的字节，
     * @param callBack 回调
     */
    private static void progressCallBack(long tatal, long current, ReqProgressCallBack callBack) {
        // Logs every chunk before the null check, so progress is logged even with no listener.
        Log.d("", "FLAG----progressCallBack=" + current + "    total=" + tatal);
        if (callBack != null) {
            callBack.onProgress(tatal, current);
        }
    }

    /**
     * Receives one file's size and the bytes of that file written so far, once per chunk, on
     * OkHttp's worker thread.
     */
    public interface ReqProgressCallBack {
        /**
         * @param total 数据总长度
         * @param current 当前长度
         */
        void onProgress(long total, long current);
    }

    /**
     * result carries the raw response text, or null on failure; every call in this class passes
     * null for data and ignores the returned boolean.
     */
    public interface ServerJSCallback {
        /**
         * @param result 返回值
         * @param success 是否成功
         */
        boolean serverCallback(String result, boolean success, int code, String msg, Map<String, Object> data);
    }
}
