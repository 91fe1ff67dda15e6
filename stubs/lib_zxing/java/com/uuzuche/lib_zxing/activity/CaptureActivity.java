/*
 * Stand-in for lib_zxing's camera scanner: the camera is a device, so what it sees is handed in as
 * an image (CaptureActivity.cameraView, set by whoever plays the device); the code in it is decoded
 * for real and returned as the scanner returns it: result_type (1 found, 2 not) and result_string.
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    /** What the camera is pointed at; null when it sees nothing. */
    public static Bitmap cameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = cameraView == null ? null : CodeUtils.decode(cameraView);
        Bundle bundle = new Bundle();
        bundle.putInt(CodeUtils.RESULT_TYPE, text == null ? CodeUtils.RESULT_FAILED : CodeUtils.RESULT_SUCCESS);
        bundle.putString(CodeUtils.RESULT_STRING, text == null ? "" : text);
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }
}
