/*
 * Holds one mail's header data as a Room row and converts it to and from string maps and
 * javax.mail messages. The MimeMessage constructor reads the sender, date, subject, read and
 * flagged state, To/CC lists and attachment rows from the message. It stores the flags as "1"/"0"
 * strings and the recipient lists as JSON arrays. Attachment rows go into attachSimpleInfo, which
 * Room ignores, so they are not stored in this table. The map constructor and toMailHashMap use
 * the same camelCase keys, so the fields survive a round trip through a map.
 */
package com.meltano.eamp.mail.data.local.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meltano.eamp.mail.bean.MailAccountBean;
import com.meltano.eamp.mail.utils.MailUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

@Entity(primaryKeys={"mail_uiid","user_address","folder_type"})
public class MailReceiver implements Serializable{

    // A fixed version id; if the fields change without it changing, old serialized objects can
    // load with mismatched state.
    static final long serialVersionUID = -1L;

    // Together with user_address and folder_type this forms the primary key, so all three must be
    // set before an insert.
    @NonNull
    public Long mail_uiid;
    @NonNull
    public String user_address;
    @NonNull
    public String folder_type;

    public String send_user_name; //发件人
    public String send_user_address; //发件人地址

    public String send_date; //发送日期
    public String mail_subject; //邮件主题
    // Set only by the map constructor or setMail_body_text; the MimeMessage constructor leaves it
    // null.
    public String mail_body_text;
    public String to_person_name; //收件人
    public String cc_person_name; //抄送
    //是否已读
    public String is_read;
    public String is_attachment;//0无附件，1有附件
    public String is_open_mail; //是否已经打开过？
    // "1" when the message has the FLAGGED system flag, otherwise "0"; setIs_mark can change it
    // later.
    public String is_mark;
    // @Ignore keeps this list out of the MailReceiver table. Only the MimeMessage constructor
    // fills it.
    @Ignore
    public List<AttachmentName> attachSimpleInfo;

    // Long.parseLong throws NumberFormatException when "uiid" is missing or not numeric. Any other
    // missing key just leaves its field null.
    public MailReceiver(Map<String,String> map){
        this.mail_uiid=Long.parseLong(map.get("uiid"));
        this.user_address=map.get("userAddress");
        this.mail_subject=map.get("subject");
        this.send_user_name=map.get("sendUserName");
        this.send_user_address=map.get("sendUserAddress");
        this.send_date=map.get("date");
        this.is_read=map.get("isRead");
        this.is_attachment=map.get("isAttachment");
        this.is_open_mail=map.get("isOpenMail");
        this.to_person_name=map.get("toPersonName");
        this.cc_person_name=map.get("ccPersonName");
        this.folder_type=map.get("folderType");
        this.is_mark=map.get("isMark");
        this.mail_body_text=map.get("bodyText");
    }

    // The inverse of the map constructor, with the same keys. A null mail_uiid becomes the string
    // "null", which the map constructor would reject on the way back.
    public HashMap<String,String> toMailHashMap(){
        HashMap<String,String> map=new HashMap<String, String>();
        map.put("sendUserName",this.send_user_name);
        map.put("sendUserAddress",this.send_user_address);
        map.put("userAddress",this.user_address);
        map.put("date",this.send_date);
        map.put("subject",this.mail_subject);
        map.put("isRead",this.is_read);
        map.put("isAttachment",this.is_attachment);
        map.put("uiid",String.valueOf(this.mail_uiid));
        map.put("isOpenMail",this.is_open_mail);
        map.put("folderType",this.folder_type);
        map.put("toPersonName",this.to_person_name);
        map.put("ccPersonName",this.cc_person_name);
        map.put("bodyText",this.mail_body_text);
        map.put("isMark",this.is_mark);
        return map;
    }

    // Leaves every field null, including the key fields.
    public MailReceiver(){

    }
    // 构造邮件
    public MailReceiver(long mailUid, MimeMessage message,
                        MailAccountBean mailAccountBean) throws MessagingException, UnsupportedEncodingException {
        // getFrom always returns two entries, both empty strings when the message has no From
        // header.
        String[] sendUser=this.getFrom(message);
        this.send_user_name=sendUser[0];
        this.send_user_address=sendUser[1];
        this.user_address=mailAccountBean.getUser();
        this.send_date=this.getSendDate(message);
        this.mail_subject=this.getSubject(message);
        this.is_read=this.isSeen(message)?"1":"0";
        // The folder's full name is used both as folder_type here and in each attachment row, so a
        // mail and its attachments share the same uid, account and folder key.
        List<AttachmentName> attachNames = this.getContainAttch(mailUid,mailAccountBean.getUser(),message.getFolder().getFullName(), message);

        this.is_attachment=attachNames.size()>0?"1":"0";
        this.attachSimpleInfo=attachNames;
        this.mail_uiid=mailUid;
        // A newly built mail counts as not yet opened.
        this.is_open_mail="0";
        this.is_mark=isFlagged(message) ? "1" : "0";
        this.folder_type=message.getFolder().getFullName();

        String to=this.parseMailAddress(message, "TO");
        String cc=this.parseMailAddress(message, "CC");
        this.to_person_name=to;
        this.cc_person_name=cc;
    }

    private String parseMailAddress(MimeMessage message,String addrType) throws MessagingException, UnsupportedEncodingException {
        InternetAddress[] internetAddresses = null;
        if (addrType.equals("TO")) {
            internetAddresses = (InternetAddress[]) message.getRecipients(Message.RecipientType.TO);
        } else if (addrType.equals("CC")) {
            internetAddresses = (InternetAddress[]) message.getRecipients(Message.RecipientType.CC);
        } else if (addrType.equals("BCC")) {
            internetAddresses = (InternetAddress[]) message.getRecipients(Message.RecipientType.BCC);
        }

        Gson gson=new Gson();
        if (internetAddresses == null) {
            return gson.toJson(new ArrayList<Map<String, String>>());
        } else {
            List<Map<String,String>> mailAddressInfoList=new ArrayList<>();
            for (int i = 0; i < internetAddresses.length; i++) {
                HashMap<String, String> mailInfo=new HashMap<>();
                String mailAddress=internetAddresses[i].getAddress();
                if(MailUtils.isBlank(mailAddress)) {
                    mailAddress="";
                }else {
                    mailAddress = MimeUtility.decodeText(mailAddress);
                }
                // Checked again after decoding, so an address that decodes to blank is left out of
                // the list.
                if(!MailUtils.isBlank(mailAddress)) {
                    String personalName = internetAddresses[i].getPersonal();
                    if(MailUtils.isBlank(personalName)) {
                        if(mailAddress.contains("@")) {
                            personalName=mailAddress.substring(0, mailAddress.indexOf("@"));
                        }else{
                            personalName=mailAddress;
                        }
                    }else {
                        personalName = MimeUtility.decodeText(personalName);
                    }

                    // Each map holds one pair, so the JSON is a list of single-pair objects rather
                    // than one combined object.
                    mailInfo.put(MailUtils.o2sNoSymbol(mailAddress), MailUtils.o2sNoSymbol(personalName));
                    mailAddressInfoList.add(mailInfo);
                }

            }
            return gson.toJson(mailAddressInfoList);
        }
    }

    // Uses only the first From address and returns [name, address]; the name falls back to the
    // part before '@' the same way parseMailAddress does.
    private String[] getFrom(MimeMessage message)
            throws MessagingException, UnsupportedEncodingException {
        String[] addressAndNameArr={"",""};
        InternetAddress[] address = (InternetAddress[]) message.getFrom();
        if (address != null) {
            String fromAddress=address[0].getAddress();
            if(fromAddress==null) {
                fromAddress="";
            }else {
                fromAddress=MimeUtility.decodeText(fromAddress);
            }
            String personalName = address[0].getPersonal();
            if(MailUtils.isBlank(personalName)) {
                if(fromAddress.contains("@")) {
                    personalName=fromAddress.substring(0, fromAddress.indexOf("@"));
                }else{
                    personalName=fromAddress;
                }
            }else {
                personalName = MimeUtility.decodeText(personalName);
            }
            addressAndNameArr[0]= MailUtils.o2sNoSymbol(personalName);
            addressAndNameArr[1]=MailUtils.o2sNoSymbol(fromAddress);
        }
        return addressAndNameArr;
    }

    /**
     * 获取邮件的附件，一封邮件可能有一个或多个附件
     */
    private List<AttachmentName> getContainAttch(long uuid,String userAddress,String folderType,Part part)
    {
        // Scans only the direct children of a multipart. A multipart nested inside one of them is
        // not searched, and only the forwarded-message case below recurses.
        List<AttachmentName> attachNames = new ArrayList<AttachmentName>();
        try {
            if (part.isMimeType("multipart/*")) {
                Multipart multipart = (Multipart) part.getContent();
                int count = multipart.getCount();
                for (int i = 0; i < count; i++) {
                    BodyPart bodypart = multipart.getBodyPart(i);
                    String dispostion = bodypart.getDisposition();
                    // A part counts only when its disposition is exactly "attachment" and it has a
                    // non-empty file name. The decoded name is checked again because decoding can
                    // produce an empty string.
                    if (dispostion != null
                            && dispostion.equals(Part.ATTACHMENT)
                            && !TextUtils.isEmpty(bodypart.getFileName())
                            ) {
                        String attachName=MimeUtility.decodeText(bodypart.getFileName());
                        if(!TextUtils.isEmpty(attachName)) {
                            AttachmentName attachmentName = new AttachmentName();
                            attachmentName.user_address = userAddress;
                            attachmentName.mail_uiid = Long.toString(uuid);
                            attachmentName.folder_type = folderType;
                            attachmentName.attachment_name = attachName;
                            // base64 encoded size scaled down to the approximate decoded size
                            attachmentName.attachment_size = MailUtils.getFormatSize((bodypart.getSize() * 3.0 / 4.0));
                            // The size line above turns a getSize of 4000 into 3000.0 before
                            // formatting; an unknown size of -1 becomes -0.75. md5_name is derived
                            // from the same four key values that identify the row.
                            attachmentName.md5_name = MailUtils.getMD5FroAttach(Long.toString(uuid), userAddress, folderType, attachName);
                            attachNames.add(attachmentName);
                        }
                    }
                }
            } else if (part.isMimeType("message/rfc822")) {
                // A forwarded message (message/rfc822) is searched by recursing into its content
                // with the same keys, so its attachments are counted for the outer mail.
                attachNames = getContainAttch(uuid,userAddress,folderType, (Part) part.getContent());
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return attachNames;
    }


    // True only when the SEEN system flag is present; null flags count as unread.
    private boolean isSeen(MimeMessage message) throws MessagingException {
        boolean isSeen = false;
        Flags flags = message.getFlags();
        if(flags!=null) {
            Flags.Flag[] flag = flags.getSystemFlags();
            for (int i = 0; i < flag.length; i++) {
                if (flag[i] == Flags.Flag.SEEN) {
                    isSeen = true;
                    break;
                }
            }
        }else{
            return false;
        }
        return isSeen;
    }

    // Scans the flags the same way as isSeen, but for FLAGGED, and the result becomes is_mark.
    private boolean isFlagged(MimeMessage message) throws MessagingException {
        boolean isFlagged = false;
        Flags flags = message.getFlags();
        if(flags!=null) {
            Flags.Flag[] flag = flags.getSystemFlags();
            for (int i = 0; i < flag.length; i++) {
                if (flag[i] == Flags.Flag.FLAGGED) {
                    isFlagged = true;
                    break;
                }
            }
        }else{
            return false;
        }
        return isFlagged;
    }

    // A null subject, or one that decodes to empty, is replaced by the fixed text "无主题".
    private String getSubject(MimeMessage message) throws MessagingException, UnsupportedEncodingException {
        String sub=message.getSubject();
        String subject="";
        if(sub == null){
            subject="无主题";
        }else{
            subject=MimeUtility.decodeText(sub);
            if(subject == null || "".equals(subject)){
                subject="无主题";
            }
        }
        return subject;
    }

    // When the sent date is missing, the current time is used. The stored text has a two-digit
    // year, minute precision and no zone, and is formatted in the device's default time zone.
    private String getSendDate(MimeMessage message) throws MessagingException {

        Date sendDate=message.getSentDate();
        if(sendDate == null){
            sendDate=new Date();
        }
        SimpleDateFormat smd=new SimpleDateFormat("yy-MM-dd HH:mm");
        return smd.format(sendDate);
    }

    // Setters exist only for is_mark, is_read and mail_body_text; other fields can be changed only
    // through the public fields themselves.
    public void setIs_mark(String is_mark) {
        this.is_mark = is_mark;
    }
    public Long getMail_uiid() {
        return mail_uiid;
    }

    public String getUser_address() {
        return user_address;
    }

    public String getSend_user_name() {
        return send_user_name;
    }

    public String getSend_user_address() {
        return send_user_address;
    }

    public String getSend_date() {
        return send_date;
    }



    public String getMail_subject() {
        return mail_subject;
    }

    public String getTo_person_name() {
        return to_person_name;
    }

    public String getCc_person_name() {
        return cc_person_name;
    }

    public String getIs_read() {
        return is_read;
    }

    public String getIs_attachment() {
        return is_attachment;
    }

    public String getIs_open_mail() {
        return is_open_mail;
    }

    public String getFolder_type() {
        return folder_type;
    }

    public String getIs_mark() {

        return is_mark;
    }

    // Null for objects built from a map or with the no-argument constructor, since only the
    // MimeMessage constructor fills it.
    public List<AttachmentName> getAttachSimpleInfo() {
        return attachSimpleInfo;
    }


    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    public String getMail_body_text() {
        return mail_body_text;
    }

    public void setMail_body_text(String mail_body_text) {
        this.mail_body_text = mail_body_text;
    }
}
