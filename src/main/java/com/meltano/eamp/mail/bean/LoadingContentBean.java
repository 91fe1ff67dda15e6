/*
 * Carries the state of loading a single mail's content: a status code, a description, a loading
 * flag and, once it is available, the javax.mail Message.
 */
package com.meltano.eamp.mail.bean;

import javax.mail.Message;

public class LoadingContentBean {

    private boolean isLoading;//loading状态
    private String desc;
    private int code;
    private Message mailMessage;

    public Message getMailMessage() {
        return mailMessage;
    }

    /**
     * Leaves the message null, so getMailMessage returns null; the four-argument constructor is
     * the one that attaches a loaded Message.
     */
    public LoadingContentBean(int code, String desc,boolean isLoading){
        this.isLoading = isLoading;
        this.desc = desc;
        this.code = code;
        this.mailMessage = null;
    }

    public LoadingContentBean(int code, String desc,boolean isLoading,Message message){
        this.isLoading = isLoading;
        this.desc = desc;
        this.code = code;
        this.mailMessage = message;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
