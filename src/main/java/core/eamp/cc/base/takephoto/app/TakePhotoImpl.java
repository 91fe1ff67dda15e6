/*
 * Starts the gallery or camera for the host activity and turns the result into a file path. It
 * copies content URIs into the cache, optionally compresses the file, and reports both paths to
 * the listener. State between starting and result is only outPutUri and the compression config.
 * The host must pass its results back through onActivityResult and keep outPutUri across
 * recreation through the two state methods.
 */
package core.eamp.cc.base.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

import core.eamp.cc.base.takephoto.compress.CompressConfig;
import core.eamp.cc.base.takephoto.compress.CompressImage;
import core.eamp.cc.base.takephoto.model.TException;
import core.eamp.cc.base.takephoto.model.TExceptionType;
import core.eamp.cc.base.takephoto.model.TImage;
import core.eamp.cc.base.takephoto.model.TResult;

/**
 * 从相册或相机取图，按 CompressConfig 压缩后把路径交给监听者
 */
public class TakePhotoImpl implements TakePhoto {

    /**
     * Only results with these request codes are handled in onActivityResult.
     */
    public static final int REQUEST_GALLERY = 0x5401;
    public static final int REQUEST_CAPTURE = 0x5402;

    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    /**
     * The camera writes to this URI and the result is read from it, so it is saved and restored
     * with the instance state.
     */
    private Uri outPutUri;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        start(intent, REQUEST_GALLERY);
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        this.outPutUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        // Lets the camera app write to, and read, the provided URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, REQUEST_CAPTURE);
    }

    /**
     * If no app can handle the intent, failure is reported to the listener with a null result
     * rather than thrown.
     */
    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(null, new TException(TExceptionType.TYPE_NO_CAMERA).getDetailMessage());
        }
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compressConfig = config;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable("outPutUri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("outPutUri", outPutUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unrelated codes return at once, so a host can forward every result here.
        if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAPTURE) {
            return;
        }
        // Any result other than OK counts as a cancel.
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        // A capture reads the saved URI; a gallery pick reads the returned data URI; a missing
        // intent gives null, which toFile turns into a no-image failure.
        Uri source = requestCode == REQUEST_CAPTURE ? outPutUri : data == null ? null : data.getData();
        try {
            String originalPath = toFile(source);
            // Without a config, the compressed path is the original path.
            String compressPath = compressConfig == null ? originalPath : compress(originalPath);
            listener.takeSuccess(new TResult(new TImage(originalPath, compressPath)));
        } catch (TException e) {
            listener.takeFail(null, e.getDetailMessage());
        }
    }

    /**
     * 文件地址直接用；content 地址先拷成缓存文件
     */
    private String toFile(Uri uri) throws TException {
        return CompressImage.toFile(activity, uri, newCacheFile("original"));
    }

    private String compress(String path) throws TException {
        return CompressImage.compress(path, compressConfig, newCacheFile("compress"));
    }

    /**
     * Files go in a takephoto folder under the cache directory and are named by kind and current
     * time; mkdirs creates the folder when needed.
     */
    private File newCacheFile(String kind) {
        File dir = new File(activity.getCacheDir(), "takephoto");
        dir.mkdirs();
        return new File(dir, kind + "_" + System.currentTimeMillis() + ".jpg");
    }
}
