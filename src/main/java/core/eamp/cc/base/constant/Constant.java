/*
 * Holds the string keys used to store values in preferences and the action names used for in-app
 * broadcasts, plus one mutable switch read by the base activity. APP_ID is built while the class
 * initialises, from BaseApplication.getInstance().getAppID(), so the application instance must be
 * reachable before any member here is first touched. Every broadcast action below is APP_ID
 * followed by a fixed suffix, which makes the action strings differ between apps with different
 * IDs while keeping the suffix readable.
 */
package core.eamp.cc.base.constant;

import core.eamp.cc.base.application.BaseApplication;

/**
 * 常量类
 */
public class Constant {
    /**
     * Computed once at class load and reused by every broadcast constant below. For example, if
     * getAppID() returned "X", BROADCAST_LOGIN_OUT would be
     * "XmobilechinacreatorBROADCAST_LOGIN_OUT".
     */
    public static final String APP_ID = BaseApplication.getInstance().getAppID() + "mobilechinacreator";
    /**
     * C2登录成功后获取的Cookie，连接c2的所有资源需要加入
     */
    public static final String C2_COOKIE = "C2_COOKIE";
    /**
     * C2登录成功后获取的口令
     */
    public static final String C2_ACCESS_TOKEN = "C2_ACCESS_TOKEN";

    /**
     * 标识设置通知公告的提醒
     */
    public static final String NOTICE_NEED = "NOTICE_NEED";

    /**
     * 是否设置声音提醒
     */
    public static final String SOUND_NOTICE = "SOUND_NOTICE";

    /**
     * 是否设置震动提醒
     */
    public static final String VIBRATE_NOTICE = "VIBRATE_NOTICE";

    /**
     * 通知桌面提醒时间(小时)
     */
    public static final String NOTICE_TIME_BUCKET_START = "NOTICE_TIME_BUCKET_START";

    /**
     * 通知桌面截止能提醒的时间点(小时)
     */
    public static final String NOTICE_TIME_BUCKET_END = "NOTICE_TIME_BUCKET_END";

    /**
     * 是否打开过引导页
     */
    public static final String LOOK_NEWVERSION = "LOOK_NEWVERSION";

    /**
     * 是否已经登录过
     */
    public static final String LOGIN_PHONE_AND_ACCOUNT = "LOGIN_PHONE_AND_ACCOUNT";

    /**
     * 是否是游客模式
     */
    public static final String GUEST_LOCK = "GUEST_LOCK";
    /**
     * 地址本版本号
     */
    public static final String LOCAL_ADDRESS_VERSION = "LOCAL_ADDRESS_VERSION";

    /**
     * CCRNLibService_heart的包名
     */
    public static final String CCRNLIB_HEART_PACKAGE = "CCRNLIB_HEART_PACKAGE";


    /**
     * 推送 HMS HMS_PUSH_TOKONE
     */
    public static final String HMS_PUSH_TOKONE = "HMS_PUSH_TOKONE";
    /**
     * Key for the Xiaomi push token, stored alongside the HMS one.
     */
    public static final String XIAOMI_PUSH_TOKONE = "XIAOMI_PUSH_TOKONE";

    /**
     * C2登录成功后获取的SSO口令
     */
    public static final String C2_SSO_TOKEN = "SSO_TOKEN";


    /**
     * WebView缓存目录
     */
    public static final String C2_WEBVIEW_CACAHE_DIRNAME = "/webcache";
    /**
     * Stored value key; unlike the broadcast names it carries no APP_ID prefix.
     */
    public static final String PREFS_DEVICE_ID = "PREFS_DEVICE_ID";

    /**
     * The two splash keys and the flag below use short camel-case values rather than the
     * upper-case style of the other keys.
     */
    public static final String SPLASH_AD_URL = "splashADUrl";
    public static final String SPLASH_AD_IMG = "splashADImg";

    public static final String HAS_SPLASH_AD = "hasSplashA";



    /**
     * String forms of booleans, for string-only stores such as the global preferences in DE.
     */
    public static final String TRUE = "TRUE";
    public static final String FALSE = "FALSE";
    /**
     * 刷新口令
     */
    public static final String C2_REFRESH_TOKEN = "C2_REFRESH_TOKEN";

    /**
     * 标识是不是新版本
     */
    public static final String IS_NEW_VERSION = "IS_NEW_VERSION";

    /**
     * 看过引导页
     */
    public static final String LOOK_INTRDOUCE = "LOOK_INTRDOUCE";

    /**
     * 应用内广播的权限（签名级），收发令牌过期、强制登出和新消息广播都带它
     */
    public static final String BROADCAST_PERMISSION = "eamp.cc.com.eamp.permission.BROADCAST";
    /**
     * * C2口令过期的广播
     */
    public static final String C2_BROADCAST_TOKEN_FAILUER = APP_ID
            + "C2_BROADCAST_TOKEN_FAILUER";
    /**
     * * 用户退出登录的广播
     */
    public static final String BROADCAST_LOGIN_OUT = APP_ID
            + "BROADCAST_LOGIN_OUT";
    /**
     * * 强制退出登录的广播
     */
    public static final String BROADCAST_LOGIN_OUT_FORCE = APP_ID
            + "BROADCAST_LOGIN_OUT_FORCE";
    /**
     * * 签到报错的广播
     */
    public static final String BROADCAST_CHECK_IN_ERR = APP_ID
            + "BROADCAST_CHECK_IN_ERR";

    /**
     * * 新消息到来的广播
     */
    public static final String BROADCAST_NEW_MSG_COME = APP_ID
            + "BROADCAST_NEW_MESSAGE_COME";
    /**
     * * 推送关闭，被后台设为下线广播
     */
    public static final String BROADCAST_PUSH_CLOSE_BYBROKER = APP_ID
            + "BROADCAST_PUSH_CLOSE_BYBROKER";

    /**
     * * 推送关闭，被提下线广播
     */
    public static final String BROADCAST_PUSH_CLOSE_KICK = APP_ID
            + "BROADCAST_PUSH_CLOSE_KICK";
    /**
     * * 推送断开连接了
     */
    public static final String BROADCAST_PUSH_LOST = APP_ID
            + "BROADCAST_PUSH_LOST";

    /**
     * * 推送将要开始连接
     */
    public static final String BROADCAST_WILL_CONNECT_PUSH = APP_ID
            + "BROADCAST_WILL_CONNECT_PUSH";

    /**
     * * 推送已经连接成功
     */
    public static final String BROADCAST_PUSH_CONNECTED = APP_ID
            + "BROADCAST_PUSH_CONNECTED";

    /**
     * * 结束聊天界面的广播
     */
    public static final String BROADCAST_DISMISS_MESSAGE_CHAT = APP_ID
            + "BROADCAST_DISMISS_MESSAGE_CHAT";

    /**
     * * 结束关闭视频的广播
     */
    public static final String BROADCAST_DISMISS_VIDEO_MEETING = APP_ID
            + "BROADCAST_DISMISS_VIDEO_MEETING";

    /**
     * 更新接口请求的时间
     */
    public static final String UPDATE_VERSION_TIME = "update_version_time";

    /**
     * Not final, so it can be switched at runtime; while false, BaseActivity.setImageToolbar does
     * nothing at all.
     */
    public static boolean IS_NEED_IMAGEBAC = false;
}
