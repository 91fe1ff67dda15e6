/*
 * Turns a picked image into a file in the app cache before upload, optionally writing a compressed
 * copy. The result map carries the final path under "file".
 */
package creator.eamp.cc.creator_extrawork.utils;

import android.app.Activity;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import core.eamp.cc.base.takephoto.compress.CompressConfig;
import core.eamp.cc.base.takephoto.compress.CompressImage;
import core.eamp.cc.base.takephoto.model.TException;

/**
 * 上传前处理选到的图片：相册的 content 地址或相机的文件路径落成文件，按需压缩
 */
public class ImageChooseDealUtil {

    /**
     * @return "file" 为处理后的图片路径，处理失败时为 ""
     */
    public static Map<String, Object> dealPicBeforeUpload(Activity activity, String picture, boolean compress) {
        Map<String, Object> result = new HashMap<>();
        // Files go in a "react_pick" cache subfolder. mkdirs simply returns false when the folder
        // already exists.
        File dir = new File(activity.getCacheDir(), "react_pick");
        dir.mkdirs();
        try {
            // A leading "/" marks a plain file path, as from the camera. Anything else is parsed
            // as a URI, such as a gallery content address.
            Uri uri = picture.startsWith("/") ? Uri.fromFile(new File(picture)) : Uri.parse(picture);
            // Millisecond timestamps name the files, so the original and the compressed copy are
            // separate files.
            String path = CompressImage.toFile(activity, uri, new File(dir, System.currentTimeMillis() + "_original.jpg"));
            if (compress) {
                path = CompressImage.compress(path, new CompressConfig.Builder().create(), new File(dir, System.currentTimeMillis() + ".jpg"));
            }
            result.put("file", path);
        } catch (TException e) {
            result.put("file", "");
        }
        return result;
    }
}
