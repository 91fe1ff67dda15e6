package com.meltano.eamp.mail.bean;

import com.meltano.eamp.mail.data.local.entity.AttachmentName;
import com.meltano.eamp.mail.utils.MailUtils;

public class MailAttachSendBean {

    public boolean isOrgin = false;
    public AttachmentName attachmentName;//若是本地的附件 attachment = null

    public String filePath;
    public String fileName;
    public String fileSize;

    public boolean haveThumbnails;
    public int res;

    /**
     * For an existing attachment, filePath is dirPath followed directly by md5_name, so dirPath
     * needs its trailing separator: "/mail/" + "ab12" gives "/mail/ab12". The thumbnail check and
     * the icon use the attachment's own name, not the md5 name.
     */
    public MailAttachSendBean(AttachmentName attachmentName , String dirPath) {
        this.attachmentName = attachmentName;
        this.isOrgin = true;
        this.filePath = dirPath + attachmentName.md5_name;
        this.fileName = attachmentName.attachment_name;
        this.fileSize = attachmentName.attachment_size;
        this.haveThumbnails = MailUtils.isFileSuffix(this.fileName,new String[]{".png",".jpg",".jpeg"});
        res = MailUtils.getAttachIconBySuffix(this.fileName);
    }

    /**
     * For a newly added local file, the name is taken from the path and the size is read from disk
     * and formatted. attachmentName stays null, so the adapter never looks up progress for it.
     */
    public MailAttachSendBean(String filePath) {
        this.filePath = filePath;
        this.fileName = MailUtils.getFileNameByAbsolutePath(filePath);
        this.haveThumbnails = MailUtils.isFileSuffix(this.fileName,new String[]{".png",".jpg",".jpeg"});
        this.res = MailUtils.getAttachIconBySuffix(this.fileName);
        this.fileSize = MailUtils.getFormatSize(MailUtils.getFileSize(filePath));
        this.isOrgin = false;
    }
}
