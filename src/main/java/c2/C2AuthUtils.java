/*
 * Wraps an OAuth2-style authorization server behind asynchronous GET calls: it builds the
 * authorize page URL, exchanges an authorization code for tokens, fetches user info, refreshes,
 * introspects and logs out. Each public call fills a parameter map from ServerEngineLogic settings
 * or from tokens held in DE global variables, then hands it to requestGetByAsyn. That method
 * appends the URL-encoded map as a query string and enqueues it on one shared OkHttpClient.
 * Responses are parsed with Gson into a Map and delivered to the ReqCallBack on the main thread
 * through a Handler. A 400 or 401 on an ordinary call starts a token refresh, and a successful
 * refresh rewrites C2_ACCESS_TOKEN and C2_REFRESH_TOKEN.
 */
package c2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import core.eamp.cc.base.application.BaseApplication;
import core.eamp.cc.base.constant.Constant;
import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.net.http.ServerEngineLogic;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class C2AuthUtils {

    private static final MediaType MEDIA_TYPE_JSON
            = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final MediaType MEDIA_TYPE_MARKDOWN
            = MediaType.parse("text/x-markdown; charset=utf-8");

    private OkHttpClient mOkHttpClient;
    private Handler okHttpHandler;
    private static volatile C2AuthUtils mInstance;

    private Gson gson = new Gson();

    /**
     * Client id and redirect URI are appended as-is, without URL encoding. The "oauth2/..." path
     * is joined straight onto the base URL, so a base without a trailing slash runs into the path.
     */
    public static String getAuthHtmlUrl(){
        return ServerEngineLogic.getC2AuthUrl() + "oauth2/authorize?client_id=" + ServerEngineLogic.getC2AuthClientId() + "&response_type=code&redirect_uri=" + ServerEngineLogic.getC2RedictUri();
    }

    /**
     * Uses the non-refresh path, so the tokens in the response are not stored by this class; only
     * the callback sees them.
     */
    public void c2GetAccessToken(String code, final ReqCallBack callBack){
        String accessTokenUrl = ServerEngineLogic.getC2AuthUrl() + "oauth2/access_token";
        HashMap<String,String> params = new HashMap<>();
        params.put("client_id",ServerEngineLogic.getC2AuthClientId());
        params.put("client_secret",ServerEngineLogic.getC2AuthClientSecret());
        params.put("redirect_uri",ServerEngineLogic.getC2RedictUri());
        params.put("grant_type","authorization_code");
        params.put("code",code);
        requestGetByAsyn(accessTokenUrl,params,callBack);
    }

    public void c2GetUserInfo(final ReqCallBack callBack){
        String getUserInfo = ServerEngineLogic.getC2AuthUrl() + "oauth2/user_info";

        HashMap<String,String> params = new HashMap<>();
        // The access token is read from DE at call time. If the server rejects it, the 400/401
        // branch starts a refresh, but this request still reports failure.
        params.put("access_token", DE.getGlobalVar("C2_ACCESS_TOKEN"));
        requestGetByAsyn(getUserInfo,params,callBack);
    }

    public void c2UpdateToken(final ReqCallBack callBack){
        //新的accessToken 生成
        String updataUrl = ServerEngineLogic.getC2AuthUrl() + "oauth2/refresh_token";
        HashMap<String,String> params = new HashMap<>();
        params.put("client_id",ServerEngineLogic.getC2AuthClientId());
        params.put("client_secret",ServerEngineLogic.getC2AuthClientSecret());
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", DE.getGlobalVar("C2_REFRESH_TOKEN"));
        // Passing true selects the refresh path. On success the new tokens are written back to DE.
        // On 400/401 a token-failure broadcast is sent instead of another refresh, so a rejected
        // refresh token cannot loop.
        requestGetByAsyn(true, updataUrl,params,callBack);
    }

    public void c2TokenCheck(final ReqCallBack callBack){
        String tokenCheck = ServerEngineLogic.getC2AuthUrl() + "oauth2/introspect";
        HashMap<String,String> params = new HashMap<>();
        params.put("access_token", DE.getGlobalVar("C2_ACCESS_TOKEN"));
        requestGetByAsyn(tokenCheck,params,callBack);
    }

    public void c2LogOut(final ReqCallBack callBack){
        String logoutUrl = ServerEngineLogic.getC2AuthUrl() + "oauth2/applogout";

        HashMap<String,String> params = new HashMap<>();
        params.put("client_id",ServerEngineLogic.getC2AuthClientId());
        params.put("response_type","code");
        params.put("sso_token", DE.getGlobalVar("SSO_TOKEN"));
        requestGetByAsyn(logoutUrl,params,callBack);
    }


    /**
     * Connect, read and write are each capped at 10 seconds. The Handler is bound to the main
     * looper, so results reach callers on the UI thread even though OkHttp calls back on its own
     * threads.
     */
    public C2AuthUtils(Context context) {
        //1、创建OkHttpClient
        mOkHttpClient = new OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS)
				.build();
        //2、创建handler
        okHttpHandler = new Handler(context.getMainLooper());
    }


    /**
     * Only the first caller's Context is used; later calls ignore their argument and return the
     * same instance.
     */
    public static C2AuthUtils getInstance(Context context) {
        if (mInstance == null) {
            synchronized (C2AuthUtils.class) {
                if (mInstance == null) {
                    mInstance = new C2AuthUtils(context);
                }
            }
        }
        return mInstance;
    }



    /**
     * okHttp的get请求
     *  @param actionUrl   地址
     * @param paramsMap   参数
     * @param callBack    请求返回数据回调
     */
    private void requestGetByAsyn(final boolean isRefresh, String actionUrl,
                                 HashMap<String,String> paramsMap, final ReqCallBack callBack){
        StringBuilder tempParams = new StringBuilder();
        try {
            //处理参数
            int pos = 0;
            // The "&" goes only between pairs. HashMap iteration order, not insertion order,
            // decides parameter order: {code=a b, grant_type=authorization_code} may become
            // grant_type=authorization_code&code=a+b, with the space encoded as '+'.
            for (String key : paramsMap.keySet()) {
                if (pos > 0) {
                    tempParams.append("&");
                }
                //对参数进行URLEncoder
                tempParams.append(String.format("%s=%s", key,
                        URLEncoder.encode(paramsMap.get(key), "utf-8")));
                pos++;
            }
            //补全请求地址
            String requestUrl = String.format("%s?%s", actionUrl, tempParams.toString());
            //创建一个请求

            Request request = addHeaders()
                    .url(requestUrl)
                    .build();
            //创建一个Call
            final Call call = mOkHttpClient.newCall(request);
            //执行请求
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    failedCallBack("访问失败",callBack);
                    Log.e("","FLAG-----errorr-"+e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseBody = response.body().string();
                        // A 2xx body starting with exactly this doctype (case-sensitive) is
                        // treated as a server error page rather than JSON.
                        if(responseBody.startsWith("<!DOCTYPE HTML>")){
                            failedCallBack("服务器错误",callBack);
                            return;
                        }
                        final Map result;
                        try {
                            result = gson.fromJson(responseBody, Map.class);
                        } catch (JsonSyntaxException e) {
                            failedCallBack("服务器错误",callBack);
                            return;
                        }
                        // Gson returns null for an empty body, which is reported the same way as
                        // malformed JSON.
                        if(result == null){
                            failedCallBack("服务器错误",callBack);
                            return;
                        }
                        // Only refresh responses update the stored tokens; a missing field reaches
                        // StrUtils.o2s as null.
                        if(isRefresh){
                            DE.setGlobalVar("C2_ACCESS_TOKEN", StrUtils.o2s(result.get("access_token")));
                            DE.setGlobalVar("C2_REFRESH_TOKEN", StrUtils.o2s(result.get("refresh_token")));
                        }
                        successCallBack(result, callBack);
                    }else if(response.code() == 401 || response.code() == 400){
                        failedCallBack("授权过期",callBack);
                        if(isRefresh){
                            Intent intent = new Intent(Constant.C2_BROADCAST_TOKEN_FAILUER);
                            BaseApplication.getInstance().sendBroadcast(intent, Constant.BROADCAST_PERMISSION);
                        }else{
                            c2UpdateToken(null);
                        }
                    }else{
                        failedCallBack("服务器错误",callBack);
                    }
                }
            });
        } catch (Exception e) {
            // Reached when building the request throws, e.g. a null parameter value such as an
            // unset token makes URLEncoder.encode throw. The callback is then never invoked.
            Log.e("","FLAG-----error-"+e.toString());
        }
    }

    /**
     * okHttp的get请求
     *
     *
     * @param actionUrl   地址
     * @param paramsMap   参数
     * @param callBack   请求返回数据回调
     */
    private void requestGetByAsyn(String actionUrl,
                                 HashMap<String,String> paramsMap, final ReqCallBack callBack){
        requestGetByAsyn(false, actionUrl, paramsMap, callBack);
    }

    /**
     * 成功回调
     *
     * @param result   请求返回数据
     * @param callBack    请求返回数据回调
     */
    private void successCallBack(final Map result,final ReqCallBack callBack){
        // Runs on the UI thread. A null callback is allowed because the automatic refresh passes
        // null.
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                if(callBack != null){
                    callBack.onReqSuccess(result);
                }
            }
        });
    }

    /**
     *  失败回调
     *
     * @param errorMsg  错误信息
     * @param callBack  请求返回数据回调
     */
    private void failedCallBack(final String errorMsg,final ReqCallBack callBack) {
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                if(callBack != null){
                    callBack.onReqFailed(errorMsg);
                }
            }
        });
    }

    private Request.Builder addHeaders() {
        return new Request.Builder()
                .addHeader("Connection", "keep-alive")
                .addHeader("platform", "android")
                .addHeader("phoneModel", Build.MODEL)
                .addHeader("systemVersion", Build.VERSION.RELEASE)
                .addHeader("Content-Type", "application/json")
                .addHeader("accept", "application/json")
                .addHeader("appVersion", BaseApplication.getInstance().getAppVersion());
    }

}
