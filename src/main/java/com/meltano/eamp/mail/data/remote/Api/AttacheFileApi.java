/*
 * Finds an attachment in a mail part by its decoded file name and streams it into a local file,
 * reporting percentage progress to an optional listener. saveAttachMent looks at the direct body
 * parts of a multipart, or unwraps an embedded message and searches that instead. Each part whose
 * name equals the requested one goes to saveFile, which writes it under storePath with md5Name as
 * the file name. All work runs on the caller's thread.
 */
package com.meltano.eamp.mail.data.remote.Api;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeUtility;

/**
 * Desc:下载收件箱顶部大附件的api。
 * <p>
 * ================================================
 */

public class AttacheFileApi {
    private static AttacheFileApi INSTANCE = null;

    /**
     * 获取Api 单例方法
     */
    public static AttacheFileApi getInstance() {
        // Created lazily on the first call and shared by every later call.
        if (INSTANCE == null) {
            synchronized (AttacheFileApi.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AttacheFileApi();
                }
            }
        }

        return INSTANCE;

    }



    /**
     * 根据附件名下载附件信息
     *  @param part     邮件实体
     * @param getFileName 要下载的附件名
     * @param md5Name 本地保存的文件名
     * @param storePath 本地保存目录
     */
    public void saveAttachMent(Part part, String getFileName, String md5Name, String storePath, AttachDownListener emailDownListener) throws Exception {

        String filename = "";

        // Only a multipart's direct body parts are examined; a multipart nested inside one of them
        // is not opened.
        if (part.isMimeType("multipart/*")) {

            Multipart mp = (Multipart) part.getContent();
            for (int i = 0; i < mp.getCount(); i++) {
                BodyPart mpart = mp.getBodyPart(i);
                // Each part is matched by its own name only.
                filename = "";

                String dispostion = mpart.getDisposition();
                // A part marked attachment or inline is matched on its MIME-decoded file name
                // alone, and the match must be exact, case included.
                if ((dispostion != null) && ((dispostion.equals(Part.ATTACHMENT)) || (dispostion.equals(Part.INLINE)))) {
                    if (!TextUtils.isEmpty(mpart.getFileName())) {
                        filename = MimeUtility.decodeText(mpart.getFileName());
                    }
                    // Each part with the requested name is written to the same md5Name file. The
                    // output stream is opened without append, so the last such part is what stays
                    // on disk.
                    if (filename != null && filename.equals(getFileName)) {
                        // 下载附件到本地
                        saveFile(filename, md5Name, mpart.getInputStream(), mpart.getSize(), storePath, emailDownListener);
                    }
                } else {
                    String conType = mpart.getContentType();

                    // The two content-type tests are separate if statements, not an else-if chain,
                    // so one part can pass both and be written twice to the same file.
                    if (conType.toLowerCase().contains("appliaction")) {
                        if (!TextUtils.isEmpty(mpart.getFileName())) {
                            filename = MimeUtility.decodeText(mpart.getFileName());
                        }
                        if (filename != null && filename.equals(getFileName)) {
                            // 下载附件到本地

                            saveFile(filename, md5Name, mpart.getInputStream(), mpart.getSize(), storePath, emailDownListener);

                        }

                    }

                    if (conType.toLowerCase().contains("name")) {
                        if (!TextUtils.isEmpty(mpart.getFileName())) {
                            filename = MimeUtility.decodeText(mpart.getFileName());
                        }
                        if (filename != null && filename.equals(getFileName)) {
                            // 下载附件到本地
                            saveFile(filename, md5Name, mpart.getInputStream(), mpart.getSize(), storePath, emailDownListener);
                        }
                    }

                }
            }
        } else if (part.isMimeType("message/rfc822")) {
            // An attached message holds a whole Message as its content, and the search repeats on
            // it with the same arguments.
            saveAttachMent((Part) part.getContent(), getFileName, md5Name, storePath, emailDownListener);
        }
    }

    /***
     * 保存文件
     * @param filename     文件名

     */
    private void saveFile(String filename, String md5Name, InputStream inputStream, int size, String storedir, AttachDownListener emailDownListener) throws Exception {

        File storefile = new File(storedir);
        if (!storefile.exists()) {
            storefile.mkdirs();
        }

        File file = new File(storefile, md5Name);
        if (!file.exists()) {
            file.createNewFile();
        }

        FileOutputStream fileOutputStream = new FileOutputStream(file);

        int byteread = 0;
        // Progress is measured against three quarters of the size the part reports. For size 4000,
        // bytetotal is 3000, so 1500 bytes on disk give barProgress 50.
        float bytetotal = size * 0.75f;

        float oldProgress = 0;

        int barProgress = 0;
        while ((byteread = inputStream.read()) != -1) {
            fileOutputStream.write(byteread);
            // The count is the file's length on disk, read again after each single-byte write.
            barProgress = (int) ((file.length() * 100L) / bytetotal);

            // A report is sent only when progress has risen more than 10 points since the last
            // one. Starting from 0, the first report comes at 11 and the next at 22 or more.
            if (barProgress - oldProgress > 10) {


                if (emailDownListener != null) {
                    emailDownListener.onAttachDownProgress(barProgress, filename, md5Name);
                }
                oldProgress = barProgress;
            }
        }

        // Once the stream ends, 100 is sent whatever the last intermediate value was.
        if (emailDownListener != null) {


            emailDownListener.onAttachDownProgress(100, filename, md5Name);
        }

        fileOutputStream.close();
        inputStream.close();
    }

    /**
     * Progress comes with both the decoded attachment name and the local file name, so one
     * listener can tell several downloads apart.
     */
    public interface AttachDownListener {
        public void onAttachDownProgress(int byteprogress, String filename, String md5Name);

    }


}
