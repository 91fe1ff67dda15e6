/*
 * Holds IMAP connection settings for one mail account: user, password, host, port and an ssl flag
 * string, plus a local storage path. Both constructors first pick a default host, port and ssl
 * from the domain in the account name. useStoredServer then replaces all three with the receive
 * server saved for the current login user, when that user has one.
 */
package com.meltano.eamp.mail.bean;

import com.meltano.eamp.mail.utils.MailUtils;

import core.eamp.cc.base.engine.DE;

import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.entity.LoginUser;

public class MailAccountBean {

    private String user;
    private String password;
    private String host;
    private String port;
    private String ssl;

    private String storePath;//存储路径


    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    public MailAccountBean(String userAcount, String pwd) {
        this.user = userAcount;
        this.password = pwd;
        // Domains are matched by substring in this order, and the first match wins; an account
        // matching none of them gets the final branch. Port 993 goes with ssl "1" and port 143
        // with ssl "0". A null account throws here.
        if (userAcount.contains("@163.com")) {
            host = "imap.163.com";
            port = "993";
            ssl = "1";
        } else if (userAcount.contains("@qq.com")) {
            host = "imap.qq.com";
            port = "993";
            ssl = "1";
        } else if (userAcount.contains("@client.example")) {
            host = "imap.client.example";
            port = "143";
            ssl = "0";
        } else if (userAcount.contains("@vendor.example")) {
            host = "mail.vendor.example";
            port = "143";
            ssl = "0";
        } else {
            host = "imap.139.com";
            port = "143";
            ssl = "0";
        }
        useStoredServer();
    }

    /**
     * 邮箱登录或邮箱设置保存的收件服务器优先于按域名推断的服务器
     */
    private void useStoredServer() {
        // The override applies only when the stored host is non-blank. Port and ssl are then
        // replaced together with it, so a blank stored port takes the place of the domain default.
        LoginUser loginUser = LoginUserHelper.getLoginUser(DE.getUserId());
        if (loginUser != null && !MailUtils.isBlank(loginUser.getValue("emailReceiveHost"))) {
            host = MailUtils.o2s(loginUser.getValue("emailReceiveHost"));
            port = MailUtils.o2s(loginUser.getValue("emailReveivePort"));
            ssl = MailUtils.o2s(loginUser.getValue("emailSsl"));
        }
    }

    public MailAccountBean(String userAcount, String pwd, String storePath) {
        this.user = userAcount;
        this.password = pwd;

        if (userAcount.contains("@163.com")) {
            host = "imap.163.com";
            port = "993";
            ssl = "1";
        } else if (userAcount.contains("@qq.com")) {
            host = "imap.qq.com";
            port = "993";
            ssl = "1";
        } else if (userAcount.contains("@client.example")) {
            host = "imap.client.example";
            port = "143";
            ssl = "0";
        } else if (userAcount.contains("@vendor.example")) {
            host = "mail.vendor.example";
            port = "143";
            ssl = "0";
        } else {
            host = "imap.139.com";
            port = "143";
            ssl = "0";
        }
        // Runs after the domain defaults so that the stored server wins; storePath is independent
        // of it.
        useStoredServer();

        this.storePath = storePath;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getSsl() {
        return ssl;
    }

    public void setSsl(String ssl) {
        this.ssl = ssl;
    }

    public String getStorePath() {
        return storePath;
    }
}
