/*
 * Turns a picked image into a file and shrinks it. toFile gives a readable path, copying a content
 * URI into the target file. compress downsamples by powers of two and scales to the pixel limit,
 * then lowers JPEG quality until the size limit is met. Failures surface as TException.
 */
package core.eamp.cc.base.takephoto.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import core.eamp.cc.base.takephoto.model.TException;
import core.eamp.cc.base.takephoto.model.TExceptionType;

/**
 * 取到的图片落成文件并压缩
 */
public class CompressImage {

    /**
     * 文件地址直接用；content 地址拷到 target
     */
    public static String toFile(Context context, Uri uri, File target) throws TException {
        // A null URI means nothing was picked.
        if (uri == null) {
            throw new TException(TExceptionType.TYPE_NO_IMAGE);
        }
        // File URIs are used in place, so target is left untouched.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns 0 or -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // Any open, read or write failure is reported as no image.
            throw new TException(TExceptionType.TYPE_NO_IMAGE);
        }
        return target.getPath();
    }

    /**
     * 先缩到长边不超过 maxPixel，再降低质量直到不超过 maxSize，写到 target
     */
    public static String compress(String path, CompressConfig config, File target) throws TException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the dimensions, without loading pixels.
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        // Zero or negative sizes mean the file could not be read as an image.
        if (longSide <= 0) {
            throw new TException(TExceptionType.TYPE_NO_IMAGE);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while the halved image would still reach the limit. Example: a
        // 5000-pixel long side with a 1200 limit gives 2 (2500), then 4 (1250), and stops because
        // 625 is below 1200.
        while (longSide / (options.inSampleSize * 2) >= config.getMaxPixel()) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new TException(TExceptionType.TYPE_COMPRESS_FAIL);
        }
        // Exact scaling finishes the job; in the example, 1200/1250 = 0.96 shrinks the bitmap to
        // 1200 pixels, and a bitmap already within the limit is left as is.
        float scale = config.getMaxPixel() / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        // Quality steps down from 90 by 10; the loop stops at 10 even if the output is still over
        // maxSize.
        while (bytes.size() > config.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        // Writes whatever the last compression produced.
        try (OutputStream out = new FileOutputStream(target)) {
            bytes.writeTo(out);
        } catch (Exception e) {
            throw new TException(TExceptionType.TYPE_COMPRESS_FAIL);
        }
        return target.getPath();
    }
}
