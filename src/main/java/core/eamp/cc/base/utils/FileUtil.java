/*
 * Static file helpers: take names from paths and extensions, map an extension to a MIME type from
 * a fixed table, build a view intent that shares a file through FileProvider, query or delete
 * files by path, and read an asset as one string. Missing files give 0, false or an empty string.
 */
package core.eamp.cc.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;
import java.util.Scanner;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * Pairs of lower-case extension and MIME type, searched in order.
     */
    private static final String[][] MIME_TYPES = {
            {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
            {"bmp", "image/bmp"}, {"txt", "text/plain"}, {"htm", "text/html"}, {"html", "text/html"},
            {"xml", "text/xml"}, {"pdf", "application/pdf"}, {"doc", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"zip", "application/zip"}, {"rar", "application/x-rar-compressed"},
            {"apk", "application/vnd.android.package-archive"}, {"mp3", "audio/mpeg"},
            {"wav", "audio/x-wav"}, {"amr", "audio/amr"}, {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}};

    public static String getFileNameByAbsolutePath(String filePath) {
        // With no '/', lastIndexOf is -1 and the whole string is returned; "a/b.txt" gives
        // "b.txt".
        return filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    /**
     * 去掉扩展名的文件名
     */
    public static String getFileNameNoEx(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name whole: ".profile" stays, "a.b.txt" gives "a.b", and
        // null returns null.
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * 按扩展名取MIME类型，未知时为任意类型
     */
    public static String getMIMEType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot >= 0) {
            String end = fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH);
            for (String[] type : MIME_TYPES) {
                if (type[0].equals(end)) {
                    return type[1];
                }
            }
        }
        return "*/*";
    }

    /**
     * 打开文件的Intent，文件经 FileProvider 授权给打开它的应用
     */
    public static Intent getUriIntent(Context context, String mimeType, File file) {
        // The authority is the package name plus ".fileprovider"; it must match a provider in the
        // manifest whose paths cover the file, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context start it; the read grant lets the receiving app
        // open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, mimeType);
        return intent;
    }

    public static long getFilseSize(String filePath) {
        File file = new File(filePath);
        // Directories and missing paths report 0.
        return file.isFile() ? file.length() : 0;
    }

    public static boolean isExistsFile(String filePath) {
        return new File(filePath).exists();
    }

    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Only regular files are deleted; a directory or missing path returns false.
        return file.isFile() && file.delete();
    }

    /**
     * 读取 assets 中的脚本
     */
    public static String readAssetsJS(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName);
             Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so one token is the whole
            // stream; an empty asset or any open or read failure gives "".
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
