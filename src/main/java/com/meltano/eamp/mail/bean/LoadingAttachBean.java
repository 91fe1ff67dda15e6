/*
 * Records the progress of one attachment download, keyed by the attachment's md5 name. It carries
 * a result code whose text description is chosen from the MailResponse constants when the object
 * is constructed.
 */
package com.meltano.eamp.mail.bean;

public class LoadingAttachBean {

    private String fileName;
    private int porgress;


    private int code;
    private String desc;
    private String md5Name;
    public String getMd5Name() {
        return md5Name;
    }
        public LoadingAttachBean(String fileName,String md5Name, int porgress , int code){
        this.fileName = fileName;
        this.porgress = porgress;
        this.md5Name = md5Name;
        this.code = code;

        // The description is derived only here, and any unknown code gets an empty string. setCode
        // later leaves desc unchanged, so setDesc must be called with it.
        if(code == MailResponse.MAIL_LOADING){
            this.desc =MailResponse.MAIL_LOADING_DESC;
        }else if(code == MailResponse.MAIL_ATTACH_LOAD_OK){
            this.desc =MailResponse.MAIL_ATTACH_LOAD_OK_DESC;
        }else if(code == MailResponse.MAIL_ATTACH_LOAD_FIAL){
            this.desc =MailResponse.MAIL_ATTACH_LOAD_FIAL_DESC;
        }else{
            this.desc ="";
        }
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getPorgress() {
        return porgress;
    }

    public void setPorgress(int porgress) {
        this.porgress = porgress;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {

        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {

        this.desc = desc;
    }
}
