/*
 * Holds one To or Cc entry: an id, a display name, an address and an integer type tag. It starts
 * from the no-argument constructor and is filled through setters.
 */
package com.meltano.eamp.mail.bean;

/**
 * 邮件收件人/抄送人
 * mailType: 1 来自邮件数据库, 2 手动输入, 3 选择的联系人（id 为联系人 emp_pk_id）
 */
public class MailSendContactBean {
    private String id;
    private String name;
    private String email;
    /**
     * Written only through setMailType.
     */
    private int mailType;

    public MailSendContactBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMailType(int mailType) {
        this.mailType = mailType;
    }
}
