/*
 * Static helpers for the mail module: null-tolerant string handling, address checks, building the
 * quoted original for replies and forwards, mapping compose types to titles, hashing attachment
 * names, picking icons and colours by file suffix, and converting sizes between text and bytes.
 * The methods share no state.
 */
package com.meltano.eamp.mail.utils;

import com.meltano.eamp.mail.R;
import com.meltano.eamp.mail.data.local.entity.MailReceiver;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailUtils {

    public static boolean isBlank(Object str) {
        // A String exactly equal to null also counts as blank. Since that test is made before
        // trimming, "  " and "null" are blank but " null " is not.
        return ((str == null) || (str.toString().trim().length() == 0) || ("null".equals(str)));
    }

    public static String o2s(Object obj) {
        if (obj == null) {
            return "";
        } else {
            return obj.toString();
        }
    }

    /**
     * Only double quotes, single quotes and the space character are removed, so 'a b' becomes ab
     * while tabs remain. null gives an empty string through o2s.
     */
    public  static  String o2sNoSymbol(Object str){
        //将一些特殊字符替换成空
        return o2s(str).replace("\"", "").replace(" ", "").replace("'", "");
    }
    // 正则校验是否为邮箱地址
    public static boolean  isMailFormat(String str){
        // Same expression as EmailHtmlContentUtils.isMailFormat.
        String rule = "^([a-zA-Z0-9_\\.\\-])+@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$";
        return str.matches(rule);
    }

    /**
     * 系统中邮件还会存着  原内容
     *
     * @param mailReceiver 正文信息实体
     * @return
     */
    public static String createOldMailConent4WebView(MailReceiver mailReceiver) {
        String oldMailInfoHtml = "<br/>";
        // A null entity yields a single line break, so callers can append the result
        // unconditionally.
        if (mailReceiver == null) {
           return oldMailInfoHtml;
        }
        // isHasCCPerson is a placeholder that is replaced below by a CC row or by nothing.
        // String.replace changes every occurrence, including any inside the quoted body text. In
        // recipient names, each backslash becomes &lt;.
        oldMailInfoHtml = "<br/>" +
                "<br/>" +
                "<br/> <div>---原始邮件---</div>"

                + "<div style='padding-bottom: 20px;'><div style='background-color:#eee'> "

                + "<div><b>发件人:</b>" + mailReceiver.getSend_user_name() + "&lt;" + mailReceiver.getSend_user_address() + "&gt;</div> "

                + "<div><b>收件人:</b>" + mailReceiver.getTo_person_name().replace("\\", "&lt;")
                + "</div> isHasCCPerson"

                + "<div><b>主题:</b>" + mailReceiver.getMail_subject() + "</div> "

                + "<div><b>发送时间:</b> " + mailReceiver.getSend_date() + "</div> "

                + "</div>"

                + "<br/><br/><br/> " + mailReceiver.getMail_body_text();

        if (mailReceiver.getCc_person_name() != null && mailReceiver.getCc_person_name().length() > 0) {
            String replace = "<div><b>抄送:</b>" + mailReceiver.getCc_person_name().replace("\\", "&lt;") + "</div> ";
            oldMailInfoHtml = oldMailInfoHtml.replace("isHasCCPerson", replace);
        } else {
            oldMailInfoHtml = oldMailInfoHtml.replace("isHasCCPerson", "");
        }
        return oldMailInfoHtml;
    }

    /**
     * Types not listed, such as a new mail, a contact or attachment start, or null, keep the
     * default title. The draft case sets that same title.
     */
    public static String getSendTitle(String senderType) {
        String title = "发送邮件";
        if (MailConstant.SEND_TYPE_DRAFTER.equals(senderType)) {
            title = "发送邮件";
        } else if (MailConstant.SEND_TYPE_REPLY.equals(senderType)) {
            title = "邮件回复";
        } else if (MailConstant.SEND_TYPE_REPLYALL.equals(senderType)) {
            title = "回复全部";
        } else if (MailConstant.SEND_TYPE_FORWARD.equals(senderType)) {
            title = "转发邮件";
        }
        return title;
    }

    public static boolean isSendFromOldMail(String senderType) {
        if (MailConstant.SEND_TYPE_DRAFTER.equals(senderType)
                || MailConstant.SEND_TYPE_REPLY.equals(senderType)
                || MailConstant.SEND_TYPE_REPLYALL.equals(senderType)
                || MailConstant.SEND_TYPE_FORWARD.equals(senderType)) {
            return true;
        }
        return false;
    }

    /**
     * 某些情况下需要在正文最前拼接原始邮件的正文。
     * @param senderType
     * @return
     */
    public static boolean isSendShouldAddOldMail(String senderType) {

        // The draft type is counted by isSendFromOldMail but left out here.
        if (MailConstant.SEND_TYPE_REPLY.equals(senderType)
                || MailConstant.SEND_TYPE_REPLYALL.equals(senderType)
                || MailConstant.SEND_TYPE_FORWARD.equals(senderType)) {
            return true;
        }
        return false;
    }


    public static String getMD5FroAttach(String mailId, String userAdress, String folder, String fileNam) {
        // The four values are joined directly and hashed with MD5 in the default charset. The hex
        // string drops leading zeros, so a digest starting with a zero byte gives fewer than 32
        // characters. If MD5 is unavailable, the joined string itself is returned.
        StringBuilder url = new StringBuilder(mailId + userAdress + folder + fileNam);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = url.toString().getBytes();
            digest.update(bytes, 0, bytes.length);
            url = new StringBuilder(new BigInteger(1, digest.digest()).toString(16));
        } catch (Exception ignored) {
        }
        return url.toString();
    }

    /**
     * 根据不同文件后缀来返回不同的图标
     * 目前UI图标命名 都加上了mail_attach_type_ 前缀
     *
     * @param format 格式后缀
     * @return 响应图片 id
     */
    public static int getAttachIconBySuffix(String format) {
        int res = R.drawable.mail_attach_type_unknown;
        // The format is lower-cased because the suffix tests are case-sensitive, so REPORT.PDF
        // maps to the PDF icon. Tests run in order and the first match wins; otherwise the unknown
        // icon stays. A null format throws.
        String tempFormat = format.toLowerCase();

        if (isFileSuffix(tempFormat, new String[]{".txt"})) {
            res = R.drawable.mail_attach_type_txt;
        } else if (isFileSuffix(tempFormat, new String[]{".pdf", ".pdfs"})) {
            res = R.drawable.mail_attach_type_pdf;
        } else if (isFileSuffix(tempFormat, new String[]{".pptx", ".ppts"})) {
            res = R.drawable.mail_attach_type_ppt;
        } else if (isFileSuffix(tempFormat, new String[]{".excel", ".xlsx", ".xls"})) {
            res = R.drawable.mail_attach_type_excel;
        } else if (isFileSuffix(tempFormat, new String[]{".doc", ".docs", ".docx"})) {
            res = R.drawable.mail_attach_type_word;
        } else if (isFileSuffix(tempFormat, new String[]{".zip", ".rar", ".tar"})) {
            res = R.drawable.mail_attach_type_zip;
        } else if (isFileSuffix(tempFormat, new String[]{".3gp", ".mp4", "mkv"})) {
            //视频
            res = R.drawable.mail_attach_type_video;
        } else if (isFileSuffix(tempFormat, new String[]{".png", ".jpg", ".jpeg"})) {
            //照片彩色
            res = R.drawable.mail_attach_type_pics;
        }

        return res;
    }

    /**
     * 根据不同文件后缀来返回不同的背景颜色
     *
     * @param format 格式后缀
     * @return 颜色资源 id
     */
    public static int getAttachBackgroundColor(String format) {
        int res = R.color.color_mail_attach_unknow;
        String tempFormat = format.toLowerCase();
        // The PDF test stands outside the chain below, but no later suffix can match a name ending
        // in .pdf or .pdfs, so its result stays.
        if (isFileSuffix(tempFormat, new String[]{".pdf", ".pdfs"})) {
            res = R.color.color_mail_attach_pdf;
        }
        if (isFileSuffix(tempFormat, new String[]{".pptx", ".ppts"})) {
            res = R.color.color_mail_attach_ppt;
        } else if (isFileSuffix(tempFormat, new String[]{".excel", ".xlsx", ".xls"})) {
            res = R.color.color_mail_attach_excel;
        } else if (isFileSuffix(tempFormat, new String[]{".doc", ".docs", ".docx"})) {
            res = R.color.color_mail_attach_word;
        } else if (isFileSuffix(tempFormat, new String[]{".zip", ".rar", ".tar"})) {
            res = R.color.color_mail_attach_zip;
        } else if (isFileSuffix(tempFormat, new String[]{".3gp", ".mp4", "mkv"})) {
            //视频
            res = R.color.color_mail_attach_video;
        } else if (isFileSuffix(tempFormat, new String[]{".txt", ".text"})) {
            //文本
            res = R.color.color_mail_attach_text;
        } else if (isFileSuffix(tempFormat, new String[]{".png", ".jpg", ".jpeg"})) {
            //照片彩色
            res = R.color.color_mail_attach_photo;
        }
        return res;
    }

    public static boolean isFileSuffix(String tempFormat, String[] fileFileType) {
        boolean res = false;
        // A null list or a null tempFormat gives false. Matching uses endsWith, so full file names
        // work as well as bare suffixes.
        if (fileFileType != null) {
            for (String type : fileFileType) {
                if (tempFormat!=null && tempFormat.endsWith(type)) {
                    res = true;
                    break;
                }
            }
        }

        return res;
    }
    public static double getAttchSizeWithB(String attchSize) {
        double attachSize = 0;
        if(MailUtils.isBlank(attchSize)){
            return  attachSize ;
        }
        final String attcSize = attchSize.toUpperCase(Locale.ENGLISH);
        // The unit is read from the last two characters, or from the last one if either of the two
        // is a digit. So 12.5KB gives KB and 12800.0, and 300B gives B and 300.0. An unknown unit,
        // including 300 B with a space, leaves 0. A one-character input throws, since the
        // substring would start before index 0.
        String lastTwo = attcSize.substring(attcSize.length() - 2, attcSize.length());
        Pattern pattern = Pattern.compile("[\\d]");
        Matcher matcher = pattern.matcher(lastTwo);
        if (matcher.find()) {
            lastTwo = attcSize.substring(attcSize.length() - 1, attcSize.length());
        }
        switch (lastTwo) {
            case "B":
                attachSize = Double.parseDouble(attcSize.replace("B", "").trim());
                break;
            case "KB":
                attachSize = Double.parseDouble(attcSize.replace("KB", "").trim()) * Math.pow(1024, 1);
                break;
            case "MB":
                attachSize = Double.parseDouble(attcSize.replace("MB", "").trim()) * Math.pow(1024, 2);
                break;
            case "GB":
                attachSize = Double.parseDouble(attcSize.replace("GB", "").trim()) * Math.pow(1024, 3);
                break;
            case "TB":
                attachSize = Double.parseDouble(attcSize.replace("TB", "").trim()) * Math.pow(1024, 4);
                break;
        }
        return attachSize;
    }

    /**
     * Parses and displays byte sizes as formated string (like: 10KB, 24MB, 4GB, ...)
     *
     * @param size in bytes.
     * @return formated string.
     */
    public static String getFormatSize(double size) {
        // Each step divides by 1024 and stops at the first unit below 1024. 500 gives 500.0B with
        // no rounding, 1536 gives 1.50KB, and 3145728 gives 3.00MB.
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "B";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Going through Double.toString makes HALF_UP work on the printed decimal, so 1.005
            // rounds to 1.01. The TB case builds its BigDecimal from the double's exact binary
            // value instead.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }


    /**
     * 通过文件的绝对路径获取文件的名字
     *
     * @param filePath
     * @return
     */
    public static String getFileNameByAbsolutePath(String filePath) {
        // The text after the last slash is returned. /sdcard/mail/b.pdf gives b.pdf, a path with
        // no slash comes back whole, and an empty path gives an empty name.
        String fileName = (!"".equals(filePath)) ? filePath.substring(filePath.lastIndexOf("/") + 1) : "";
        return fileName;
    }

    /**
     * 根据文件地址获取文件大小
     *
     * @param filepath 文件路径
     * @return 长度
     */
    public static long getFileSize(String filepath) {
        long length = 0;

        // A missing file, or any exception including one from a null path, gives 0 rather than an
        // error.
        try {
            File file = new File(filepath);
            if (file.exists()) {
                length = file.length();
            }
        } catch (Exception e) {
        }
        return length;
    }
}
