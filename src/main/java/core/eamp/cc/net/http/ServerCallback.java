package core.eamp.cc.net.http;

import java.util.Map;

/**
 * 服务调用的回调，在主线程执行
 */
public interface ServerCallback {

    /**
     * @param name    命令名或REST路径
     * @param data    /appif 为返回的 data；REST 成功为 {data: …}，失败为 {errorData: {errorCode, errorMessage}}
     * @param success 是否成功
     * @param code    /appif 为返回的结果码，REST 为 HTTP 状态码
     * @param desc    结果描述或错误信息
     * @param params  请求参数
     */
    boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> params);
}
