/*
 * Holds the tags that say how a mail is being composed, which MailUtils reads to pick titles and
 * decide on quoting. It also holds the signature and placeholder text added to sent bodies, and
 * the folder names used when opening mailboxes.
 */
package com.meltano.eamp.mail.utils;

/**
 * Desc:邮件模块中一些固定字段的常量定义
 * <p>
 * ================================================
 */

public class MailConstant {
    //发送新邮件的方式
    public static final String SEND_TYPE_CONTACT = "ContactDetails";
    /**
     * Extra keys that go with the contact start type, one for the contact's name and one for the
     * address.
     */
    public static final String SEND_TYPE_CONTACT_NAME = "mail_contact_name";
    public static final String SEND_TYPE_CONTACT_ADDRESS = "mail_contact_address";

    public static final String SEND_TYPE_ATTACH = "sendEmailWithAttach";
    public static final String SEND_TYPE_ATTACH_PATH = "mail_attah_send";

    //新建传递邮件方式
    public static final String SEND_TYPE_NEW = "sendNewEmail";
    // 草稿箱开始编辑传递邮件方式
    public static final String SEND_TYPE_DRAFTER = "sendDrafterEmail";
    // 邮件回复操作
    public static final String SEND_TYPE_REPLY = "sendReplyEmail";
    // 邮件回复全部
    public static final String SEND_TYPE_REPLYALL = "sendReplyEmailAll";
    // 邮件转发
    public static final String SEND_TYPE_FORWARD = "sendForwarderEmail";


    //发送邮件末尾的签名
    public static final String CONTENT_SIGN = "<br/>----------------------------<br/>来自APP客户端";
    /**
     * Plain-text form of the signature for bodies without HTML, with line breaks instead of br
     * tags.
     */
    public static final String CONTENT_SIGN_NO_HTML = "\n\n\n\n----------------------------来APP客户端";


    //发送邮件没有正文
    public static final String CONTENT_NO_BODY = "<br/>----------------------------<br/>无正文<br/>----------------------------<br/>来自APP客户端";
    //获取正文失败
    public static final String CONTENT_BODY_ERR = "<br/>----------------------------<br/>获取正文失败<br/>----------------------------<br/>来自APP客户端";


    //收件箱
    public static final String MAIL_FOLDER_INBOX = "INBOX";
    //已经发送
    public static final String MAIL_FOLDER_SEND = "已发送";
    //草稿箱
    public static final String MAIL_FOLDER_DRAFT = "草稿箱";


}
