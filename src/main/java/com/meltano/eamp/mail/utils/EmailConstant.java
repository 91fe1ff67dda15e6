package com.meltano.eamp.mail.utils;

/**
 * Desc:邮件模块的本地存储的key的常量类。
 * <p>
 * ================================================
 */

public class EmailConstant {

    /******************** 本地存储数据的key ********************/

    /******************** 用户账号相关 ********************/
    /**
     * 邮件用户账号
     */
    public static final String EMAIL_USER_ACCOUNT = "emailAddress";
    /**
     * 用户邮箱密码
     */
    public static final String EMAIL_USER_PWD = "emailPwd";


    /******************** 收件服务器信息相关 ********************/
    /**
     * 收件服务器地址
     */
    public static final String EMAIL_RECV_HOST = "emailReceiveHost";
    /**
     * 收件服务器端口
     */
    public static final String EMAIL_RECV_PORT = "emailReveivePort";
    /**
     * 收件SSL
     */
    public static final String EMAIL_RECV_SSL = "emailSsl";

    /******************** 发件服务器信息相关 ********************/
    /**
     * 发件服务器地址
     */
    public static final String EMAIL_SEND_HOST = "emailSendHost";
    /**
     * 发件服务器端口
     */
    public static final String EMAIL_SEND_PORT = "emailSendPort";
    /**
     * 邮件用户姓名
     */
    public static final String EMAIL_NAME = "serverName";


    /******************** 本地存储数据的key ********************/

}
