/*
 * Sends the app's server requests through OkHttp and keeps a file cache of their results, keyed by
 * request. serverCall and serverCallHttps wrap a command name and its parameters in a head/data
 * envelope, encode it with encodeCmd and send it as one query parameter. The REST-style methods
 * instead build a query string from params, add JSON headers with a bearer token and send bodyData
 * as JSON. Every asynchronous method passes the response to an HttpResponseHandler and, when cache
 * is set, returns the previously stored result at once, so callers see cached data first and fresh
 * data later through the callback. Most methods share the lazily created static mOkHttpClient,
 * which lets cancelCall find a request again by recomputing its MD5 tag from name and params.
 */
package core.eamp.cc.net.http;

import android.os.Build;
import android.util.Log;

import c2.C2AuthUtils;

import com.google.gson.Gson;

import core.eamp.cc.base.application.BaseApplication;
import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.utils.StorageEngine;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.VerificateUtil;
import creator.eamp.cc.wallet.utils.Md5EncryUtil;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * All state lives in static fields, so the configured addresses and the shared clients are
 * process-wide, and every method is static.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ServerEngineLogic {
    // Shared Gson used by the REST methods and fromJson; getMD5FromRequest, encodeCmd and
    // serverSyncCallRest also create local instances.
    protected static Gson gson = new Gson();

    // Full URL for serverCallHttps; the encoded command is added to it as query parameters, with
    // no path appended.
    protected static String SERVER_PATH_HTTPS;//https服务地址

    // Base for serverCall, which appends /appif, and for serverCallRest and serverSyncCallRest,
    // which append the call name directly, so the name must carry a leading slash unless this
    // value ends with one.
    protected static String GATEWAY_URI;

    // The C2 auth values and redirect URI are exposed through the public getters below and change
    // only through the protected setters.
    protected static String C2_AUTH_URL; //鉴权地址

    protected static String C2_AUTH_CLIENT_ID;

    protected static String C2_AUTH_CLIENT_SECRET;

    protected static String C2_REDICT_URI;

    // Base for serverProjectCall, which appends the call name directly; there is no setter for it
    // here, so a subclass or code in this package must assign it before use.
    protected static String PROJECT_URI; //项目服务地址


    public static String getC2AuthUrl() {
        return C2_AUTH_URL;
    }

    // Setters are protected, so only subclasses or code in this package can change the addresses,
    // while the getters are public.
    protected static void setC2AuthUrl(String c2AuthUrl) {
        ServerEngineLogic.C2_AUTH_URL = c2AuthUrl;
    }

    public static String getC2AuthClientId() {
        return C2_AUTH_CLIENT_ID;
    }

    protected static void setC2AuthClientId(String c2AuthClientId) {
        ServerEngineLogic.C2_AUTH_CLIENT_ID = c2AuthClientId;
    }

    public static String getC2AuthClientSecret() {
        return C2_AUTH_CLIENT_SECRET;
    }

    protected static void setC2AuthClientSecret(String c2AuthClientSecret) {
        ServerEngineLogic.C2_AUTH_CLIENT_SECRET = c2AuthClientSecret;
    }

    public static String getC2RedictUri() {
        return C2_REDICT_URI;
    }

    protected static void setC2RedictUri(String c2RedictUri) {
        ServerEngineLogic.C2_REDICT_URI = c2RedictUri;
    }

    public static String getGatewayUri() {
        return GATEWAY_URI;
    }

    protected static void setGatewayUri(String gatewayUri) {
        GATEWAY_URI = gatewayUri;
    }

    public static String getServerPathHttps() {
        return SERVER_PATH_HTTPS;
    }

    protected static void setServerPathHttps(String serverPathHttps) {
        ServerEngineLogic.SERVER_PATH_HTTPS = serverPathHttps;
    }

    /**
     * 基于 Request 计算 MD5
     *
     * @param cmd_id
     * @param params
     * @return
     */
    private static String getMD5FromRequest(String cmd_id, Map<String, Object> params) {
        // Hashes the command name followed by the Gson JSON of params; for example, name "a" with
        // {"k":1} hashes the text a{"k":1}. The same digest serves as the request tag for
        // cancelCall and as the cache file name.
        String json = cmd_id;
        Gson gson = new Gson();
        json += gson.toJson(params);

        String result = null;
        try {
            // Any failure leaves result null, and the cache methods treat a null digest as having
            // no cache entry.
            MessageDigest digest = MessageDigest.getInstance("MD5");

            byte[] bytes = json.getBytes();
            digest.update(bytes, 0, bytes.length);

            // Signum 1 reads the digest as a positive number; toString(16) drops leading zeros, so
            // a digest starting with byte 0x0a gives a name starting with "a" and only 31
            // characters long.
            result = new BigInteger(1, digest.digest()).toString(16);
        } catch (Exception e) {

        }

        return result;
    }

    // Reads the entry stored for this name and params, which must be in encodeCmd's envelope form,
    // decodes it and returns only its data member; a missing digest, a missing file or a failed
    // decode gives null.
    private static Map<String, Object> readDataFromCache(String cmd_id, Map<String, Object> params) {
        String result = null;

        String md5 = getMD5FromRequest(cmd_id, params);
        if (md5 != null) {
            // Cache directory plus digest, so each distinct name/params pair maps to one file.
            String path = StorageEngine.getCachePath() + md5;
            result = StorageEngine.readFile(path);
        }

        if (result != null) {
            Map<String, Object> map = decodeCmd(result);
            if (map != null) {
                result = null;
                // The cast assumes data was serialized as a JSON object.
                Map<String, Object> data = (Map<String, Object>) map.get("data");
                return data;
            }
        }

        return null;
    }

    // Unlike readDataFromCache, this expects plain JSON with no decoding and returns the whole
    // parsed map, so an entry stored by serverSyncCallRest comes back with its {"data": ...}
    // wrapper.
    protected static Map<String, Object> readDataFromCacheRestful(String cmd_id, Map<String, Object> params) {
        String result = null;

        String md5 = getMD5FromRequest(cmd_id, params);
        if (md5 == null)
            return null;

        String path = StorageEngine.getCachePath() + md5;
        result = StorageEngine.readFile(path);

        if (result == null)
            return null;


        try {
            // Parse errors are swallowed and become a null result.
            Map map = gson.fromJson(result, Map.class);
            if (map == null)
                return null;
            else
                return (Map<String, Object>) map;
        } catch (Exception e) {
        }


        return null;
    }

    // Stores data verbatim under the request digest, so it must already be in the format the
    // matching reader expects: the encoded envelope for readDataFromCache, or plain JSON for
    // readDataFromCacheRestful. Returns false only when no digest could be computed; otherwise it
    // returns StorageEngine.writeFile's result.
    protected static boolean writeDataToCache(String cmd_id, Map<String, Object> params, String data) {
        String md5 = getMD5FromRequest(cmd_id, params);
        if (md5 == null) {
            return false;
        }

        String path = StorageEngine.getCachePath() + md5;
        return StorageEngine.writeFile(path, data);
    }

    // Sends a command to the gateway asynchronously and returns at once. With cache set it returns
    // the result previously stored for the same name and params, or null if there is none;
    // otherwise it returns null. The live result reaches callback through HttpResponseHandler.
    public static Map<String, Object> serverCall(String name, Map<String, Object> params, ServerCallback callback, boolean cache) {
        // ---勿动---
        if (params == null)
            params = new HashMap<>();
        // The handler receives the same name and params used for the digest below, plus the cache
        // flag.
        HttpResponseHandler handler = new HttpResponseHandler();
        handler.setCallName(name);
        handler.setCallParams(params);
        handler.setCallback(callback);
        handler.setCache(cache);

        String cmdString = encodeCmd(name, params);
        // The tag lets cancelCall find this call later by recomputing the digest; null params were
        // replaced above, so both sides hash {}.
        String requestTag = getMD5FromRequest(name, params);

        // The first method to create the shared client fixes its settings: here a 15 s connect
        // timeout, whereas the REST methods use 20 s and serverSyncCallRest 50 s if they get there
        // first.
        if (mOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(15, TimeUnit.SECONDS); //设置超时
            mOkHttpClient = builder.build();
        }


        // The whole encoded envelope travels as the single query parameter "string", and the app
        // version is sent twice, under app_version and version.
        HttpUrl httpUrl = HttpUrl.parse(GATEWAY_URI + "/appif");
        HttpUrl.Builder builderUrl = httpUrl.newBuilder().
                setQueryParameter("string", cmdString).
                addQueryParameter("app_version", BaseApplication.getInstance().getAppVersion()).
                addQueryParameter("version", BaseApplication.getInstance().getAppVersion());

        Request request = new Request.Builder()
                .tag(requestTag)
                .url(builderUrl.build())
                .build();

        Call call = mOkHttpClient.newCall(request);
        // enqueue returns immediately; the response is delivered to the handler on an OkHttp
        // dispatcher thread.
        call.enqueue(handler);
        // ---勿动---

        return cache ? readDataFromCache(name, params) : null;
    }

    /**
     * 根据接口路径与请求参数，取消对应的网络请求
     *
     * @param name
     * @param params
     */
    public static void cancelCall(String name, Map<String, Object> params) {
        // Only calls on the shared client are reached; serverWalletCall and serverCallWithCookie
        // build separate clients, so their requests are not found here.
        if (mOkHttpClient != null) {
            if (params == null)
                params = new HashMap<>();

            // Params must serialize to the same JSON as those of the original call for the digest
            // to match.
            String requestTag = getMD5FromRequest(name, params);
            // Both the queued and running lists are searched, because an enqueued call moves from
            // one to the other when a thread picks it up.
            for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
                if (requestTag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
            for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
                if (requestTag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * 取消所有网络请求
     */
    public static void cancelCallAll() {
        // Cancels every call on the shared client's dispatcher, which also covers HTTPS calls
        // whose client shares it; cancelled calls report failure to their handlers.
        if (mOkHttpClient != null) {
            for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
                call.cancel();
            }
            for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
                call.cancel();
            }
        }
    }

    // Convenience form without cache, so it always returns null.
    public static Map<String, Object> serverCall(String name, Map<String, Object> params, ServerCallback callback) {
        return serverCall(name, params, callback, false);
    }

    // Switch read by encodeCmd, decodeCmd(String) and decodeCmd(String, String): the exact string
    // "true" enables DES, and anything else sends and expects plain JSON.
    private static String encryption = "true";

    /**
     * 编码&加密，成可传输字符
     *
     * @param name
     * @param data
     * @return
     */
    private static String encodeCmd(String name, Map<String, Object> data) {
        // Builds {"head": {...}, "data": data}, where head carries the command name, device model,
        // OS release, app id, user id, app version and terminal id.
        Map<String, Object> request = new HashMap<>();
        Map<String, Object> request_head = new HashMap<>();
        Map<String, Object> request_data = new HashMap<String, Object>();

        request.put("head", request_head);
        request.put("data", request_data);

        request_head.put("command_id", name);
        request_head.put("terminal_name", android.os.Build.MODEL);

        request_head.put("app_id", BaseApplication.getInstance().getAppID());

        // user_password is sent as an empty string on every request.
        request_head.put("user_password", "");
        request_head.put("resource", "app_android");

        request_head.put("osName", android.os.Build.VERSION.RELEASE);  //操作系统版本
        request_head.put("user_id", DE.getUserId());

        request_head.put("appVersion", BaseApplication.getInstance().getAppVersion());
        //添加终端列表唯一标识
        request_head.put("terminal_id", BaseApplication.getInstance().getUUID());

        // Assigning request_data only rebinds the local variable, so the put below is what
        // actually replaces the empty map stored earlier; data is the caller's own map, not a
        // copy.
        request_data = data;
        request.put("data", request_data);

        Log.i("FLAGFLAGFLAG", "FLAGFLAGFLAG-------" + "NAME=" + name);
        Gson gson = new Gson();
        // Example: name "x" with {"id":5} becomes JSON holding head.command_id "x" and data
        // {"id":5}, which is then DES-encrypted with the key from VerificateUtil.getRemak3() while
        // encryption is "true".
        return "true".equals(encryption) ? DES.encryptDES(gson.toJson(request), VerificateUtil.getRemak3()) : gson.toJson(request);
    }

    /**
     * 解密 解码
     *
     * @param content
     * @return
     */
    public static Map<String, Object> decodeCmd(String content) {
        Map<String, Object> result;

        // Reverses encodeCmd by decrypting with the same key when enabled and then parsing; a
        // parse failure yields null through fromJson instead of throwing.
        if ("true".equals(encryption)) {
            result = (Map) fromJson(DES.decryptDES(content, VerificateUtil.getRemak3()), Map.class);
        } else {
            result = (Map) fromJson(content, Map.class);
        }

        return result;
    }

    /**
     * 解密 解码
     *
     * @param content
     * @return
     */
    public static Map<String, Object> decodeCmd(String content, String key) {
        Map<String, Object> result;

        // Same flow as decodeCmd(String), but it uses OLDDES with a key supplied by the caller;
        // the encryption switch still decides whether to decrypt.
        if ("true".equals(encryption)) {
            result = (Map) fromJson(OLDDES.decryptDES(content, key), Map.class);
        } else {
            result = (Map) fromJson(content, Map.class);
        }

        return result;
    }


    /**
     * 解密 解码
     *
     * @param content
     * @param screact （是否需要解密）
     * @return
     */
    public static Map<String, Object> decodeCmd(String content, boolean screact) {
        // Blank content returns null before any decryption; screact decides decryption for this
        // call, regardless of the encryption field.
        if (StrUtils.isBlank(content))
            return null;
        else
            return screact ? (Map) fromJson(DES.decryptDES(content, VerificateUtil.getRemak3()), Map.class) : (Map) fromJson(content, Map.class);
    }

    /**
     * 从json_string -> T 类型
     */
    public static Object fromJson(String json_string, Class c) {
        Object result = null;

        try {
            // All Gson exceptions are swallowed, so malformed JSON gives null and callers must
            // check for it.
            result = gson.fromJson(json_string, c);
        } catch (Exception e) {
        }

        return result;
    }


    // Shared client, created lazily by the first request method that needs it; its dispatcher is
    // what cancelCall and cancelCallAll search.
    private static OkHttpClient mOkHttpClient;
    // HTTPS client carrying the bundled certificate trust, built once by serverCallHttps.
    private static OkHttpClient mOkHttpsClient;

    // Encodes as form data, so a space becomes + and a&b becomes a%26b; if encoding throws, the
    // unencoded o2s text is returned.
    private static String urlEncode(Object value) {
        try {
            return URLEncoder.encode(StrUtils.o2s(value), "utf-8");
        } catch (Exception e) {
            return StrUtils.o2s(value);
        }
    }

    /**
     * Https 请求
     *
     * @param name
     * @param params
     * @param callback
     * @param cache
     * @return
     */
    public static Map<String, Object> serverCallHttps(String name, Map<String, Object> params, ServerCallback callback, boolean cache) {
        // ---勿动---
        HttpResponseHandler handler = new HttpResponseHandler();
        // Params is replaced after the handler is created but before setCallParams, so the handler
        // still receives the non-null map.
        if (params == null)
            params = new HashMap<>();
        handler.setCallName(name);
        handler.setCallParams(params);
        handler.setCallback(callback);
        handler.setCache(cache);

        String cmdString = encodeCmd(name, params);
        String requestTag = getMD5FromRequest(name, params);

        // Https 请求有自己的客户端（带证书的信任），由共用客户端派生，调度相同，取消仍有效
        if (mOkHttpsClient == null) {
            // newBuilder copies the shared client's settings and connection pool along with its
            // dispatcher; the timeout and TLS settings below then override its values.
            OkHttpClient.Builder builder = mOkHttpClient == null ? new OkHttpClient.Builder() : mOkHttpClient.newBuilder();
            builder.connectTimeout(15, TimeUnit.SECONDS); //设置超时


            // The certificate is read from the app assets and passed to HttpsUtils for a socket
            // factory and trust manager; if anything throws, the stack trace is printed and the
            // builder keeps OkHttp's default TLS settings.
            InputStream is = null;
            try {
                is = BaseApplication.getInstance().getApplicationContext().getAssets().open("tomcat.cer");
                HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(is, null, null);
                builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //校验证书里的地址
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    // Delegates to the platform default verifier, so the names in the server
                    // certificate must cover the requested host.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                }
            });

            mOkHttpsClient = builder.build();
            // If no shared client existed yet, the HTTPS client becomes the shared one, so later
            // serverCall and REST requests also use its certificate trust and 15 s timeout.
            if (mOkHttpClient == null) {
                mOkHttpClient = mOkHttpsClient;
            }
        }

        // Unlike serverCall, the envelope goes straight to SERVER_PATH_HTTPS, and only version is
        // added, not app_version.
        HttpUrl httpUrl = HttpUrl.parse(SERVER_PATH_HTTPS);
        HttpUrl.Builder builderUrl = httpUrl.newBuilder().
                setQueryParameter("string", cmdString).
                addQueryParameter("version", BaseApplication.getInstance().getAppVersion());

        Request request = new Request.Builder()
                .tag(requestTag)
                .url(builderUrl.build())
                .build();

        Call call = mOkHttpsClient.newCall(request);
        call.enqueue(handler);
        // ---勿动---

        return cache ? readDataFromCache(name, params) : null;
    }

    // Content type for the JSON bodies of the REST methods; serverWalletCall's POST sends a form
    // body instead.
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");

    /**
     * RESTful 请求
     *
     * @param name
     * @param params
     * @param callback
     * @param cache
     * @return
     */
    public static Map<String, Object> serverCallRest(String menthod, String name, Map<String, Object> params, Object bodyData, ServerCallback callback, boolean cache) {
        // ---勿动---
        if (params == null)
            params = new HashMap<>();
        // The handler is flagged restful here, whereas serverCall and serverCallHttps leave that
        // flag unset.
        HttpResponseHandler handler = new HttpResponseHandler();
        handler.setCallName(name);
        handler.setCallParams(params);
        handler.setCallback(callback);
        handler.setRestful(true);
        handler.setCache(cache);

        // A null body becomes {}, so non-GET methods always send a JSON object.
        if (bodyData == null)
            bodyData = new HashMap<>();


        // Only params feed the tag and the cache key, so requests that differ only in bodyData
        // share both.
        String requestTag = getMD5FromRequest(name, params);

        if (mOkHttpClient == null) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(20, TimeUnit.SECONDS); //设置超时
            mOkHttpClient = builder.build();
        }

        //参数
        StringBuilder tempParams = new StringBuilder();
        // pos counts the entries already written, so & goes only between them. Example: {a:"x y",
        // ids:[1,2], b:""} skips b and yields a=x+y&ids=1&ids=2, in HashMap iteration order.
        int pos = 0;
        // Keys are inserted without encoding, so they must already be URL-safe.
        for (String key : params.keySet()) {
            if (StrUtils.isBlank(params.get(key))) {
                continue;
            }
            if (pos > 0) {
                tempParams.append("&");
            }
            //数组参数进行处理
            if (params.get(key) instanceof List) {
                List paramslist = (List) params.get(key);
                for (int i = 0; i < paramslist.size(); i++) {
                    if (i == paramslist.size() - 1) {
                        tempParams.append(String.format("%s=%s", key, urlEncode(paramslist.get(i))));
                    } else {
                        tempParams.append(String.format("%s=%s", key, urlEncode(paramslist.get(i)) + "&"));
                    }
                }
            } else {
                tempParams.append(String.format("%s=%s", key, urlEncode(params.get(key))));
            }
            pos++;
        }
        // The name is appended straight after GATEWAY_URI and the query after "?"; the combined
        // text must parse as an http or https URL before newBuilder can be called on it.
        HttpUrl httpUrl = HttpUrl.parse(GATEWAY_URI + name + "?" + tempParams.toString());
        HttpUrl.Builder builderUrl = httpUrl.newBuilder();

        Request.Builder requestBuilder = new Request.Builder()
                .addHeader("Connection", "keep-alive")
                .addHeader("platform", "android")
                .addHeader("phoneModel", android.os.Build.MODEL)
                .addHeader("systemVersion", android.os.Build.VERSION.RELEASE)
                .addHeader("Content-Type", "application/json")
                .addHeader("accept", "application/json");

        requestBuilder.addHeader("appVersion", BaseApplication.getInstance().getAppVersion());
        // The token is read from the global C2_ACCESS_TOKEN on every request, so a refreshed token
        // applies to the next call without rebuilding the client.
        requestBuilder.addHeader("Authorization", "Bearer " + DE.getGlobalVar("C2_ACCESS_TOKEN"));


        requestBuilder.tag(requestTag);
        // Method names are matched case-sensitively: "GET" and any unrecognized name send a GET
        // with no body, while POST, PUT and DELETE send bodyData as JSON.
        if (menthod.equals("GET")) {
            requestBuilder.url(builderUrl.build());
        } else {
            RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, gson.toJson(bodyData));
            if (menthod.equals("POST")) {
                requestBuilder.url(builderUrl.build()).post(body);
            } else if (menthod.equals("PUT")) {
                requestBuilder.url(builderUrl.build()).put(body);
            } else if (menthod.equals("DELETE")) {
                requestBuilder.url(builderUrl.build()).delete(body);
            } else {
                requestBuilder.url(builderUrl.build());
            }
        }
        Request request = requestBuilder.build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(handler);
        // ---勿动---

        return cache ? readDataFromCacheRestful(name, params) : null;
    }

    /**
     * RESTful 请求
     *
     * @param name
     * @param params
     * @param callback
     * @param cache
     * @return
     */
    public static Map<String, Object> serverProjectCall(String menthod, String name, Map<String, Object> params, Object bodyData, ServerCallback callback, boolean cache) {
        // ---勿动---
        if (params == null)
            params = new HashMap<>();
        // Request building is the same as in serverCallRest; only the base address differs,
        // PROJECT_URI instead of GATEWAY_URI.
        HttpResponseHandler handler = new HttpResponseHandler();
        handler.setCallName(name);
        handler.setCallParams(params);
        handler.setCallback(callback);
        handler.setRestful(true);
        handler.setCache(cache);

        if (bodyData == null)
            bodyData = new HashMap<>();


        String requestTag = getMD5FromRequest(name, params);

        if (mOkHttpClient == null) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(20, TimeUnit.SECONDS); //设置超时
            mOkHttpClient = builder.build();
        }

        //参数
        StringBuilder tempParams = new StringBuilder();
        int pos = 0;
        for (String key : params.keySet()) {
            if (StrUtils.isBlank(params.get(key))) {
                continue;
            }
            if (pos > 0) {
                tempParams.append("&");
            }
            //数组参数进行处理
            if (params.get(key) instanceof List) {
                List paramslist = (List) params.get(key);
                for (int i = 0; i < paramslist.size(); i++) {
                    if (i == paramslist.size() - 1) {
                        tempParams.append(String.format("%s=%s", key, urlEncode(paramslist.get(i))));
                    } else {
                        tempParams.append(String.format("%s=%s", key, urlEncode(paramslist.get(i)) + "&"));
                    }
                }
            } else {
                tempParams.append(String.format("%s=%s", key, urlEncode(params.get(key))));
            }
            pos++;
        }
        // Example: name "/list" with {page:2} gives PROJECT_URI followed by /list?page=2.
        HttpUrl httpUrl = HttpUrl.parse(PROJECT_URI + name + "?" + tempParams.toString());
        HttpUrl.Builder builderUrl = httpUrl.newBuilder();

        Request.Builder requestBuilder = new Request.Builder()
                .addHeader("Connection", "keep-alive")
                .addHeader("platform", "android")
                .addHeader("phoneModel", android.os.Build.MODEL)
                .addHeader("systemVersion", android.os.Build.VERSION.RELEASE)
                .addHeader("Content-Type", "application/json")
                .addHeader("accept", "application/json");

        requestBuilder.addHeader("appVersion", BaseApplication.getInstance().getAppVersion());
        requestBuilder.addHeader("Authorization", "Bearer " + DE.getGlobalVar("C2_ACCESS_TOKEN"));


        requestBuilder.tag(requestTag);
        if (menthod.equals("GET")) {
            requestBuilder.url(builderUrl.build());
        } else {
            RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, gson.toJson(bodyData));
            if (menthod.equals("POST")) {
                requestBuilder.url(builderUrl.build()).post(body);
            } else if (menthod.equals("PUT")) {
                requestBuilder.url(builderUrl.build()).put(body);
            } else if (menthod.equals("DELETE")) {
                requestBuilder.url(builderUrl.build()).delete(body);
            } else {
                requestBuilder.url(builderUrl.build());
            }
        }
        Request request = requestBuilder.build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(handler);
        // ---勿动---

        return cache ? readDataFromCacheRestful(name, params) : null;
    }

    /**
     * RESTful 请求
     *
     * @param name
     * @param params
     * @param serverPath
     * @param callback
     * @param cache
     * @return
     */
    public static Map<String, Object> serverWalletCall(String menthod, String name, Map<String, Object> params, String serverPath, ServerCallback callback, boolean cache) {
        // ---勿动---
        if (params == null)
            params = new HashMap<>();


        // The caller's params map is modified: appid, requestId, signType, version and finally
        // sign are added to that same map, overwriting any values it already held for those keys.
        Map<String, Object> walletSort = new HashMap<>();
        //sort
        List<String> walletSortList = new ArrayList<>();
        // A fresh 32-character hex id is made on each call, so the sign also changes every time.
        String requestId = UUID.randomUUID().toString().replace("-", "");
        //默认配置参数
        params.put("appid", 1); // 应用id 自行申请
        params.put("requestId", requestId);
        params.put("signType", "MD5");
        params.put("version", "2.0.0");
        // Only non-blank entries are signed, matching the GET query and POST form, which also skip
        // blanks.
        for (HashMap.Entry<String, Object> item : params.entrySet()) {
            if (StrUtils.isBlank(item.getValue())) {
                continue;
            }
            walletSortList.add(item.getKey());
        }
        // Natural String order by UTF-16 code, so an uppercase key such as "Z" sorts before a
        // lowercase "a".
        Collections.sort(walletSortList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareTo(s2);
            }
        });
        String sign = "";
        // Example: {amount:10} plus the defaults gives
        // amount=10&appid=1&requestId=<id>&signType=MD5&version=2.0.0& followed by the key text. A
        // sign entry already in params would also be included, because sign is put only after this
        // loop.
        for (int i = 0; i < walletSortList.size(); i++) {
            String walletKey = walletSortList.get(i);
            sign += walletKey + "=" + params.get(walletKey) + "&";
        }
        //私钥 自行生成后台校验时使用
        String key = "key=1234567890";
        sign += key;

        // The digest from Md5EncryUtil becomes the sign parameter that is sent with the request.
        params.put("sign", Md5EncryUtil.getMd5String(sign));

        HttpResponseHandler handler = new HttpResponseHandler();
        handler.setCallName(name);
        handler.setCallParams(params);
        handler.setCallback(callback);
        handler.setRestful(true);
        handler.setCache(cache);

        // A new client is built on each call with 30 s connect, read and write timeouts; it
        // shadows the shared field and no tag is set, so cancelCall and cancelCallAll do not reach
        // it.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS); //设置连接超时时间
        builder.readTimeout(30, TimeUnit.SECONDS);          //读取超时
        builder.writeTimeout(30, TimeUnit.SECONDS);         //写入超时
        builder.retryOnConnectionFailure(true);             //是否支持断线重连
        OkHttpClient mOkHttpClient = builder.build();

        HttpUrl httpUrl = HttpUrl.parse(serverPath + name);
        HttpUrl.Builder builderUrl = httpUrl.newBuilder();

        // Wallet requests carry none of the platform, appVersion or Authorization headers that the
        // other REST methods add.
        Request.Builder requestBuilder = new Request.Builder();
        // GET puts every non-blank param in the query, each preceded by &, so the URL reads
        // name?&a=1&b=2; list values are not expanded as they are in serverCallRest.
        if (menthod.equals("GET")) {
            //参数
            StringBuilder tempParams = new StringBuilder();
            for (String item : params.keySet()) {
                if (StrUtils.isBlank(params.get(item))) {
                    continue;
                }
                tempParams.append("&").append(String.format("%s=%s", item, urlEncode(params.get(item))));
            }
            requestBuilder.url(serverPath + name + "?" + tempParams);
        } else {
            RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, gson.toJson(params));
            if (menthod.equals("POST")) {
                // POST sends the params as a form body rather than JSON, skipping blanks, while
                // PUT and DELETE send all params, blank strings included, as JSON.
                FormBody.Builder bodyBuilder = new FormBody.Builder();

                for (String item : params.keySet()) {
                    if (StrUtils.isBlank(params.get(item))) {
                        continue;
                    }
                    bodyBuilder.add(item, StrUtils.o2s(params.get(item)));
                }
                FormBody formBody = bodyBuilder.build();
                requestBuilder.url(builderUrl.build()).post(formBody);
            } else if (menthod.equals("PUT")) {
                requestBuilder.url(builderUrl.build()).put(body);
            } else if (menthod.equals("DELETE")) {
                requestBuilder.url(builderUrl.build()).delete(body);
            } else {
                requestBuilder.url(builderUrl.build());
            }
        }

        Request request = requestBuilder.build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(handler);
        // ---勿动---

        return cache ? readDataFromCacheRestful(name, params) : null;
    }

    /**
     * RESTful 同步调用
     *
     * @param name
     * @param params
     * @param cache
     * @return
     */
    public static Map<String, Object> serverSyncCallRest(String menthod, String name, Map<String, Object> params,
                                                         Object bodyData, boolean cache) {

        // Blocks the calling thread until the response arrives, so it must not run on Android's
        // main thread; no handler or callback is involved, and the result is the return value.
        if (params == null)
            params = new HashMap<>();

        if (bodyData == null)
            bodyData = new HashMap<>();


        String requestTag = getMD5FromRequest(name, params);

        if (mOkHttpClient == null) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The 50 s connect timeout applies only if this call is the one that creates the
            // shared client.
            builder.connectTimeout(50, TimeUnit.SECONDS); //设置超时
            mOkHttpClient = builder.build();
        }

        //参数
        StringBuilder tempParams = new StringBuilder();
        int pos = 0;
        for (String key : params.keySet()) {
            if (StrUtils.isBlank(params.get(key))) {
                continue;
            }
            if (pos > 0) {
                tempParams.append("&");
            }
            //数组参数进行处理
            if (params.get(key) instanceof List) {
                List paramslist = (List) params.get(key);
                for (int i = 0; i < paramslist.size(); i++) {
                    if (i == paramslist.size() - 1) {
                        tempParams.append(String.format("%s=%s", key, urlEncode(paramslist.get(i))));
                    } else {
                        tempParams.append(String.format("%s=%s", key, urlEncode(paramslist.get(i)) + "&"));
                    }
                }
            } else {
                tempParams.append(String.format("%s=%s", key, urlEncode(params.get(key))));
            }
            pos++;
        }
        HttpUrl httpUrl = HttpUrl.parse(GATEWAY_URI + name + "?" + tempParams.toString());
        HttpUrl.Builder builderUrl = httpUrl.newBuilder();

        Request.Builder requestBuilder = new Request.Builder()
                .addHeader("Connection", "keep-alive")
                .addHeader("platform", "android")
                .addHeader("phoneModel", android.os.Build.MODEL)
                .addHeader("systemVersion", android.os.Build.VERSION.RELEASE)
                .addHeader("Content-Type", "application/json")
                .addHeader("accept", "application/json");

        requestBuilder.addHeader("appVersion", BaseApplication.getInstance().getAppVersion());
        requestBuilder.addHeader("Authorization", "Bearer " + DE.getGlobalVar("C2_ACCESS_TOKEN"));

        requestBuilder.tag(requestTag);
        if (menthod.equals("GET")) {
            requestBuilder.url(builderUrl.build());
        } else {
            RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, ServerEngineLogic.gson.toJson(bodyData));
            if (menthod.equals("POST")) {
                requestBuilder.url(builderUrl.build()).post(body);
            } else if (menthod.equals("PUT")) {
                requestBuilder.url(builderUrl.build()).put(body);
            } else if (menthod.equals("DELETE")) {
                requestBuilder.url(builderUrl.build()).delete(body);
            } else {
                requestBuilder.url(builderUrl.build());
            }
        }
        Request request = requestBuilder.build();
        // ---勿动---

        try {
            // execute() is synchronous; a network failure or an error while reading the body ends
            // in the catch, and the method then returns null.
            Response ok_response = mOkHttpClient.newCall(request).execute();
            String responseBody = ok_response.body().string();
            if (ok_response.code() == 200) {
                Gson gson = new Gson();
                // Any JSON shape is accepted, and Gson turns objects into maps and numbers into
                // doubles. The value is wrapped as {"data": ...}, returned, and with cache set its
                // JSON is stored through ServerEngine.writeDataToCache.
                Object responseData = gson.fromJson(responseBody, Object.class);
                Map<String, Object> map = new HashMap<>();
                map.put("data", responseData);
                responseBody = gson.toJson(map);
                if (cache) ServerEngine.writeDataToCache(name, params, responseBody);
                return map;
            } else if (ok_response.code() == 400 || ok_response.code() == 401) {
                Log.d("", "FLAG----令牌过期");
                C2AuthUtils.getInstance(BaseApplication.getInstance().getApplicationContext()).c2UpdateToken(null);
            }
            if (ok_response.code() == 200) {
                if (cache) ServerEngine.writeDataToCache(name, params, responseBody);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every status other than 200, and every exception, ends here with null.
        return null;
    }

    /**
     * RESTful 请求，不经过网关
     *
     * @param menthod
     * @param name
     * @param params
     * @param bodyData
     * @param callback
     * @param cache
     * @return
     */
    public static Map<String, Object> serverCallNoGateway(String url, String menthod, String name, Map<String, Object> params,
                                                          Object bodyData, ServerCallback callback, boolean cache) {
        // ---勿动---
        if (params == null)
            params = new HashMap<>();
        // Same flow as serverCallRest, but the base address is the url argument, so any host can
        // be reached with the shared client, headers and bearer token.
        HttpResponseHandler handler = new HttpResponseHandler();
        handler.setCallName(name);
        handler.setCallParams(params);
        handler.setCallback(callback);
        handler.setRestful(true);
        handler.setCache(cache);

        if (bodyData == null)
            bodyData = new HashMap<>();


        String requestTag = getMD5FromRequest(name, params);

        if (mOkHttpClient == null) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(20, TimeUnit.SECONDS); //设置超时
            mOkHttpClient = builder.build();
        }

        //参数
        StringBuilder tempParams = new StringBuilder();
        int pos = 0;
        for (String key : params.keySet()) {
            if (StrUtils.isBlank(params.get(key))) {
                continue;
            }
            if (pos > 0) {
                tempParams.append("&");
            }
            //数组参数进行处理
            if (params.get(key) instanceof List) {
                List paramslist = (List) params.get(key);
                for (int i = 0; i < paramslist.size(); i++) {
                    if (i == paramslist.size() - 1) {
                        tempParams.append(String.format("%s=%s", key, urlEncode(paramslist.get(i))));
                    } else {
                        tempParams.append(String.format("%s=%s", key, urlEncode(paramslist.get(i)) + "&"));
                    }
                }
            } else {
                tempParams.append(String.format("%s=%s", key, urlEncode(params.get(key))));
            }
            pos++;
        }
        // url + name must form a valid http or https URL; for example, a url ending in /api with
        // name "/items" and {page:2} gives .../api/items?page=2.
        HttpUrl httpUrl = HttpUrl.parse(url + name + "?" + tempParams.toString());
        HttpUrl.Builder builderUrl = httpUrl.newBuilder();

        Request.Builder requestBuilder = new Request.Builder()
                .addHeader("Connection", "keep-alive")
                .addHeader("platform", "android")
                .addHeader("phoneModel", android.os.Build.MODEL)
                .addHeader("systemVersion", android.os.Build.VERSION.RELEASE)
                .addHeader("Content-Type", "application/json")
                .addHeader("accept", "application/json");

        requestBuilder.addHeader("appVersion", BaseApplication.getInstance().getAppVersion());
        requestBuilder.addHeader("Authorization", "Bearer " + DE.getGlobalVar("C2_ACCESS_TOKEN"));


        requestBuilder.tag(requestTag);
        if (menthod.equals("GET")) {
            requestBuilder.url(builderUrl.build());
        } else {
            RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, gson.toJson(bodyData));
            if (menthod.equals("POST")) {
                requestBuilder.url(builderUrl.build()).post(body);
            } else if (menthod.equals("PUT")) {
                requestBuilder.url(builderUrl.build()).put(body);
            } else if (menthod.equals("DELETE")) {
                requestBuilder.url(builderUrl.build()).delete(body);
            } else {
                requestBuilder.url(builderUrl.build());
            }
        }
        Request request = requestBuilder.build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(handler);
        // ---勿动---
        return cache ? readDataFromCacheRestful(name, params) : null;

    }

    /**
     * 携带token的cookie
     */
    public static Map<String, Object> serverCallWithCookie(String url, String menthod, String name, Map<String, Object> params,
                                                           Object bodyData, ServerCallback callback, boolean cache) {
        // ---勿动---
        if (params == null)
            params = new HashMap<>();
        // A fresh client is built on each call, so the cookie setup below applies only to this
        // request; its dispatcher is separate from the shared one, so cancelCall does not reach it
        // even though a tag is set.
        HttpResponseHandler handler = new HttpResponseHandler();
        handler.setCallName(name);
        handler.setCallParams(params);
        handler.setCallback(callback);
        handler.setRestful(true);
        handler.setCache(cache);

        if (bodyData == null)
            bodyData = new HashMap<>();


        String requestTag = getMD5FromRequest(name, params);


        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS); //设置超时

        // The cookie jar is installed only when a token is present; otherwise the request carries
        // no cookies, only the bearer header.
        if (!StrUtils.isBlank(DE.getGlobalVar("C2_ACCESS_TOKEN")))
            builder.cookieJar(new CookieJar() {
                private List<Cookie> cookies;

                @Override
                public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                    // Stores the server's cookie list in the same field that loadForRequest later
                    // empties and refills, so the server's cookies are not sent back.
                    this.cookies = list;
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                    // Each request gets exactly one host-only cookie named C2AT holding the token,
                    // read at send time rather than when the client was built.
                    Cookie accessTokenCookie = new Cookie.Builder()
                            .hostOnlyDomain(httpUrl.host())
                            .name("C2AT")
                            .value(DE.getGlobalVar("C2_ACCESS_TOKEN"))
                            .build();
                    // The one list field is reused: it is emptied on each load, so the returned
                    // list holds only the token cookie.
                    if (cookies == null)
                        cookies = new ArrayList<>();
                    else
                        cookies.clear();
                    cookies.add(accessTokenCookie);
                    return cookies;
                }
            });
        // This local client shadows the shared static field for the rest of this method.
        OkHttpClient mOkHttpClient = builder.build();


        //参数
        StringBuilder tempParams = new StringBuilder();
        int pos = 0;
        for (String key : params.keySet()) {
            if (StrUtils.isBlank(params.get(key))) {
                continue;
            }
            if (pos > 0) {
                tempParams.append("&");
            }
            //数组参数进行处理
            if (params.get(key) instanceof List) {
                List paramslist = (List) params.get(key);
                for (int i = 0; i < paramslist.size(); i++) {
                    if (i == paramslist.size() - 1) {
                        tempParams.append(String.format("%s=%s", key, urlEncode(paramslist.get(i))));
                    } else {
                        tempParams.append(String.format("%s=%s", key, urlEncode(paramslist.get(i)) + "&"));
                    }
                }
            } else {
                tempParams.append(String.format("%s=%s", key, urlEncode(params.get(key))));
            }
            pos++;
        }
        HttpUrl httpUrl = HttpUrl.parse(url + name + "?" + tempParams.toString());
        HttpUrl.Builder builderUrl = httpUrl.newBuilder();

        Request.Builder requestBuilder = new Request.Builder()
                .addHeader("Connection", "keep-alive")
                .addHeader("platform", "android")
                .addHeader("phoneModel", android.os.Build.MODEL)
                .addHeader("systemVersion", android.os.Build.VERSION.RELEASE)
                .addHeader("Content-Type", "application/json")
                .addHeader("accept", "application/json");

        requestBuilder.addHeader("appVersion", BaseApplication.getInstance().getAppVersion());
        // The token travels both as this bearer header and, when present, as the C2AT cookie.
        requestBuilder.addHeader("Authorization", "Bearer " + DE.getGlobalVar("C2_ACCESS_TOKEN"));


        requestBuilder.tag(requestTag);

        if (menthod.equals("GET")) {
            requestBuilder.url(builderUrl.build());
        } else {
            RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, gson.toJson(bodyData));
            if (menthod.equals("POST")) {
                requestBuilder.url(builderUrl.build()).post(body);
            } else if (menthod.equals("PUT")) {
                requestBuilder.url(builderUrl.build()).put(body);
            } else if (menthod.equals("DELETE")) {
                requestBuilder.url(builderUrl.build()).delete(body);
            } else {
                requestBuilder.url(builderUrl.build());
            }
        }
        Request request = requestBuilder.build();
        List<Cookie> cookies = mOkHttpClient.cookieJar().loadForRequest(request.url());
        StringBuilder cookieHeader = new StringBuilder();
        if (cookies != null && cookies.size() > 0) {
            for (Cookie cookie : cookies) {
                cookieHeader.append(cookie.name()).append('=').append(cookie.value());
            }
        }
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(handler);
        // ---勿动---
        return cache ? readDataFromCacheRestful(name, params) : null;

    }

}
