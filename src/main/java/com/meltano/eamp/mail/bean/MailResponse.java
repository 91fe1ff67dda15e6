/*
 * Carries the outcome of a mail operation to the UI: an integer status code, a readable
 * description and, for list fetches, the mails received. The public constants pair each code with
 * its Chinese description. The code-only constructor looks the description up from those pairs, so
 * callers usually pass just a code or, on success, just the list. PAGE_SIZE and PROGRESS_SIZE sit
 * alongside as paging settings, and no method changes an instance after construction.
 */
package com.meltano.eamp.mail.bean;

import com.meltano.eamp.mail.data.local.entity.MailReceiver;

import java.util.List;

/**
 * 服务器上返回的邮件结果
 */
public class MailResponse {

    public static final int MAIL_SUCCESS = 0;
    public static final String MAIL_SUCCESS_DESC = "获取邮件列表成功";

    public static final int MAIL_EMPTY = 1;
    public static final String MAIL_EMPTY_DESC = "该分类下暂无邮件";

    public static final int MAIL_NO_MORE = 2;
    public static final String MAIL_NO_MORE_DESC = "没有更多邮件获取";

    public static final int MAIL_SUCCESS_NONEW = 3;
    public static final String MAIL_SUCCESS_NONEW_DESC = "没有新邮件";

    public static final int MAIL_LOADING = 4;
    public static final String MAIL_LOADING_DESC = "加载中...";

    public static final int MAIL_PARAM_ERROR = 5;
    public static final String MAIL_PARAM_ERROR_DESC = "参数错误";

    public static final int MAIL_FAIL = 6;
    public static final String MAIL_FAIL_DESC = "获取邮件列表获取失败";

    /**
     * The only negative code; it marks a failed connection rather than a failed fetch.
     */
    public static final int MAIL_ACCESS_FAIL = -1;
    public static final String MAIL_ACCESS_FAIL_DESC = "无法与邮箱服务器连接";

    public static final int MAIL_NO_CONTENT = 7;
    public static final String MAIL_NO_CONTENT_DESC = "没有获取到正文";


    public static final int MAIL_ATTACH_LOAD_OK = 8;
    public static final String MAIL_ATTACH_LOAD_OK_DESC = "附件下载成功";

    public static final int MAIL_ATTACH_LOAD_FIAL = 9;
    public static final String MAIL_ATTACH_LOAD_FIAL_DESC = "附件下载失败";

    public static final int MAIL_ATTACH_LOADING = 10;
    public static final String MAIL_ATTACH_LOADING_DESC = "附件下载中";

    public static final int MAIL_SEND_OK = 11;
    public static final String MAIL_SEND_OK_DESC = "邮件发送成功";

    public static final int MAIL_SEND_ERROE = 12;
    public static final String MAIL_SEND_ERR_DESC = "邮件发送失败";

    /**
     * Has the same value, 10, as MAIL_ATTACH_LOADING, and the code-only constructor resolves 10 to
     * the sending description.
     */
    public static final int MAIL_SEND_ING = 10;
    public static final String MAIL_SEND_ING_DESC = "邮件发送中";

    public static final int PAGE_SIZE = 30;//每页邮件的封数
    public static final int PROGRESS_SIZE = 10;//获取邮件为了显示进度多少次回调


    //状态属性 code
    private int code;

    //描述信息属性 desc
    private String desc;

    private List<MailReceiver> list;

    /**
     * Full constructor; the list is kept by reference as given.
     */
    public MailResponse(int code, String desc, List<MailReceiver> list){
        this.code = code;
        this.desc = desc;
        this.list = list;
    }

    /**
     * For results with no mail list; getList then returns null.
     */
    public MailResponse(int code, String desc){
        this.code = code;
        this.desc = desc;
        list = null;
    }

    /**
     * Picks the description for a known code; any code not tested here falls to MAIL_FAIL_DESC, so
     * new MailResponse(MAIL_LOADING) keeps code 4 but describes a failed fetch. Use the
     * two-argument constructor to give such codes their own text.
     */
    public MailResponse(int code){
        this.code = code;
        if(code == MAIL_PARAM_ERROR){
            this.desc = MAIL_PARAM_ERROR_DESC;
        }else if(code == MAIL_SUCCESS_NONEW){
            this.desc = MAIL_SUCCESS_NONEW_DESC;
        }else if(code == MAIL_EMPTY){
            this.desc = MAIL_EMPTY_DESC;
        }else if(code == MAIL_NO_MORE){
            this.desc = MAIL_NO_MORE_DESC;
        }else if(code == MAIL_FAIL){
            this.desc = MAIL_FAIL_DESC;
        } else if (code == MAIL_ACCESS_FAIL) {
            this.desc = MAIL_ACCESS_FAIL_DESC;
        } else if (code == MAIL_SEND_ING) {
            this.desc = MAIL_SEND_ING_DESC;
        } else if (code == MAIL_SEND_OK) {
            this.desc = MAIL_SEND_OK_DESC;
        } else if (code == MAIL_SEND_ERROE) {
            this.desc = MAIL_SEND_ERR_DESC;
        }else{
            this.desc = MAIL_FAIL_DESC;
        }

        list = null;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * 邮件列表获取成功
     * @param list  返回的邮件列表
     */
    public MailResponse(List<MailReceiver> list){
        // The code is MAIL_SUCCESS even when the list is empty or null; a caller wanting
        // MAIL_EMPTY must use a code constructor.
        code = MAIL_SUCCESS;
        desc = MAIL_SUCCESS_DESC;
        this.list = list;
    }

    /**
     * Null for responses built without a list.
     */
    public List<MailReceiver> getList() {
        return list;
    }
}
