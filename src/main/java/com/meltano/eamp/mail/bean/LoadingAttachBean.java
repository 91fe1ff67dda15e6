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

        // 4: 加载中, 8: 下载成功, 9: 下载失败
        if(code == 4){
            this.desc ="加载中...";
        }else if(code == 8){
            this.desc ="附件下载成功";
        }else if(code == 9){
            this.desc ="附件下载失败";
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
