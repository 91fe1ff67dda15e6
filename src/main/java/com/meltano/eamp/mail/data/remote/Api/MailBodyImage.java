/*
 * Saves the inline images that a message body refers to by Content-ID into one local directory,
 * and notifies a listener for each requested ID. donwloadContentImage2Local calls saveImage on the
 * whole message once per ID. saveImage searches the body parts, descending into related parts, and
 * hands the first match to saveFile, which writes it as a .jpg under savePath.
 */
package com.meltano.eamp.mail.data.remote.Api;

import com.sun.mail.imap.IMAPBodyPart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;

/**
 * Desc:下载一封邮件的所有图片并回调通知页面。
 * <p>
 * ================================================
 */

public class MailBodyImage {

    private static MailBodyImage INSTANCE = null;

    private String savePath;//下载地址。


    /**
     * 获取Api 单例方法
     */
    public static MailBodyImage getInstance(String savePath) {
        // savePath only takes effect on the first call. Later calls get the existing instance with
        // its original path, whatever they pass. The public constructor can still make separate
        // instances with other paths.
        if (INSTANCE == null) {
            synchronized (MailBodyImage.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MailBodyImage(savePath);
                }
            }
        }

        return INSTANCE;

    }

    public MailBodyImage(String savePath) {
        this.savePath = savePath;


    }

    /**
     * 下载邮件正文的所有的图片到本地
     */
    public void donwloadContentImage2Local(List<String> cid, String fileAttach, Message message, BodyImageListener bodyImageListener) {
        try {
            // Any exception ends the loop, so the IDs after a failing one are neither saved nor
            // reported. The listener is still called for an ID whose part was not found, because
            // saveImage then returns without error.
            for (int i = 0; i < cid.size(); i++) {
                String paramFromJ = cid.get(i);


                String s = fileAttach + paramFromJ.replace(":", "_") + ".jpg";

                saveImage(message, paramFromJ);
                if (bodyImageListener != null) {
                    bodyImageListener.onBodyImageListner(paramFromJ);

                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 下载邮件正文中指定cid的图片
     *
     * @param part     邮件实体
     * @param cid
     */
    public void saveImage(Part part, String cid) throws Exception {
        String filename = cid;
        if (part.isMimeType("multipart/*")) {
            Multipart mp = (Multipart) part.getContent();
            for (int i = 0; i < mp.getCount(); i++) {
                // This cast means the message must come from an IMAP store. Any other part type
                // throws ClassCastException, which stops the whole download loop.
                IMAPBodyPart mpart = (IMAPBodyPart) mp.getBodyPart(i);
                String conType = mpart.getContentType();
                String contentID = mpart.getContentID();
                if (contentID != null) {
                    if (conType.toLowerCase().contains("application")) {
                        // The first four characters of cid are dropped and the rest is searched
                        // for inside the Content-ID, which is written in angle brackets. For
                        // cid:abc123, the part with Content-ID <abc123> matches and is saved as
                        // cid_abc123.jpg. cid must be at least four characters long.
                        if (contentID.contains(cid.substring(4, cid.length()))) {
                            filename = cid.replace(":", "_") + ".jpg";
                            saveFile(filename, mpart.getInputStream());
                            return;
                        }
                    } else if (conType.toLowerCase().contains("name")) {
                        if (contentID.contains(cid.substring(4, cid.length()))) {
                            filename = cid.replace(":", "_") + ".jpg";
                            saveFile(filename, mpart.getInputStream());
                            return;
                        }
                    } else {
                        if (conType.toLowerCase().contains("image")) {
                            if (contentID.contains(cid.substring(4, cid.length()))) {
                                filename = cid.replace(":", "_") + ".jpg";
                                saveFile(filename, mpart.getInputStream());
                                return;
                            }
                        }
                    }
                } else {
                    // A part without a Content-ID is searched only if its type contains related.
                    if (conType.toLowerCase().contains("related")) {
                        saveImage(mpart, cid);
                    }
                }
            }
        }
    }

    /***
     * 保存文件
     *
     * @param filename     文件名
     */
    private void saveFile(String filename, InputStream inputStream) throws Exception {


        String storedir = savePath;
        File storefile = new File(storedir);
        if (!storefile.exists()) {
            boolean isOk = storefile.mkdirs();
            if (!isOk) {
                return;
            }
        }
        File file = new File(storefile, filename);
        // The file's canonical path must start with the directory path plus a separator. A name
        // that resolves outside savePath is skipped. The trailing separator stops a sibling such
        // as /data/img2 from passing as inside /data/img.
        String basePath = storefile.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            return;
        }
        if (!file.exists()) {
            boolean isOK = file.createNewFile();
            if (!isOK) {
                return;
            }
        }

        FileOutputStream fileOutputStream = new FileOutputStream(file);
        int byteread = 0;

        while ((byteread = inputStream.read()) != -1) {
            fileOutputStream.write(byteread);
        }
        fileOutputStream.close();
        inputStream.close();
    }

    public interface BodyImageListener {
        void onBodyImageListner(String cid);


    }



}
