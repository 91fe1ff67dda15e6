/*
 * Pairs a MailRequest with its MailResponse and a loading flag, so a loading or finished state can
 * be tied to the request that produced it.
 */
package com.meltano.eamp.mail.bean;

import android.support.annotation.NonNull;

public class LoadingBean {

    private MailResponse mailResponse; //数据
    private boolean isLoading;//loading状态
    private MailRequest mailRequest;

    public LoadingBean(@NonNull MailResponse mailResponse, MailRequest mailRequest , boolean isLoading){
        this.mailResponse = mailResponse;
        this.isLoading = isLoading;
        this.mailRequest = mailRequest;
    }

    /**
     * Starts with a MAIL_LOADING response, so getMailResponse does not return null for objects
     * built this way.
     */
    public LoadingBean(MailRequest mailRequest , boolean isLoading){
        this.mailResponse = new MailResponse(MailResponse.MAIL_LOADING, MailResponse.MAIL_LOADING_DESC);
        this.isLoading = isLoading;
        this.mailRequest = mailRequest;
    }

    public MailResponse getMailResponse() {
        return mailResponse;
    }

    public void setMailResponse(MailResponse mailResponse) {
        this.mailResponse = mailResponse;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }
}
