/*
 * Contract for picking one image from the gallery or the camera, with optional compression. The
 * host activity must forward its onCreate, onSaveInstanceState and activity-result calls here. The
 * outcome is reported through TakeResultListener as success, failure with a message, or cancel.
 */
package core.eamp.cc.base.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.eamp.cc.base.takephoto.compress.CompressConfig;
import core.eamp.cc.base.takephoto.model.TResult;

/**
 * 从相册或相机取一张图，可压缩
 */
public interface TakePhoto {

    void onPickFromGallery();

    /**
     * 相机把照片写到 outPutUri
     */
    void onPickFromCapture(Uri outPutUri);

    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    /**
     * These two let the implementation keep pending state, such as the camera output location,
     * across activity recreation.
     */
    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
