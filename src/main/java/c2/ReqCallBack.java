package c2;

import java.util.Map;

public interface ReqCallBack {

    /**
     * 成功回调函数
     *
     * @param result 请求返回数据
     */
    void onReqSuccess(Map result);

    /**
     * 失败回调函数
     *
     * @param errorMsg 错误信息
     */
    void onReqFailed(String errorMsg);
}
