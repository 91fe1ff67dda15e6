/*
 * The entry point for server calls. It stores the gateway, HTTPS and project addresses and the C2
 * auth settings through ServerEngineLogic, and adds shorter REST and project call overloads.
 */
package core.eamp.cc.net.http;

import java.util.Map;

/**
 * 服务调用入口：服务地址的初始化与常用的调用形式
 */
public class ServerEngine extends ServerEngineLogic {

    public static void initServerPath(String gatewayUri, String serverPathHttps, String projectUri, String c2AuthUrl,
                                      String c2ClientId, String c2ClientSecret, String c2RedirectUri) {
        // PROJECT_URI is assigned directly. The other six values go through the inherited setters.
        PROJECT_URI = projectUri;
        setGatewayUri(gatewayUri);
        setServerPathHttps(serverPathHttps);
        setC2AuthUrl(c2AuthUrl);
        setC2AuthClientId(c2ClientId);
        setC2AuthClientSecret(c2ClientSecret);
        setC2RedictUri(c2RedirectUri);
    }

    public static Map<String, Object> serverCallRest(String method, String name, Map<String, Object> params,
                                                     Object bodyData, ServerCallback callback) {
        // Same as the six-argument form, with the trailing flag fixed to false.
        return serverCallRest(method, name, params, bodyData, callback, false);
    }

    public static Map<String, Object> serverProjectCall(String method, String name, Map<String, Object> params,
                                                        Object bodyData, ServerCallback callback) {
        // Same as the six-argument project call, with the trailing flag fixed to false.
        return serverProjectCall(method, name, params, bodyData, callback, false);
    }
}
