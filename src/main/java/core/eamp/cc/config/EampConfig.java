package core.eamp.cc.config;

/**
 * 模块间以类名相互打开的界面
 */
public class EampConfig {

    /**
     * 通用网页容器
     */
    public static final String EampWebViewActivity = "eamp.cc.com.eamp.ui.activity.webview.EampWebActivity";

    /**
     * 聊天界面
     */
    public static final String ChatActivity = "eamp.cc.com.eamp.ui.activity.im.MyMessageDetailsActivity";

    /**
     * 应用号详情（应用会话的设置与进入应用）
     */
    public static final String AppDetailActivity = "eamp.cc.com.eamp.ui.activity.im.MyPublicAppDetialActivity";
}
