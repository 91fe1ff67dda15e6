/*
 * Tests the photo helper the way a screen uses it: through the permission proxy, with compression
 * turned on. Native graphics mode makes bitmaps really encode and decode. setUp builds an activity
 * and wraps a TakePhotoImpl in the invocation-handler proxy. This test is both the result listener
 * and the invoke listener, and compression is enabled last. The invoke hook asks PermissionManager
 * about each proxied call and keeps the call when the answer is WAIT, so the permission test can
 * replay it after granting. A success is stored in result, and a failure or cancel fails the test
 * at once.
 */
package core.eamp.cc.base.takephoto.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import core.eamp.cc.base.takephoto.compress.CompressConfig;
import core.eamp.cc.base.takephoto.model.InvokeParam;
import core.eamp.cc.base.takephoto.model.TContextWrap;
import core.eamp.cc.base.takephoto.model.TResult;
import core.eamp.cc.base.takephoto.permission.InvokeListener;
import core.eamp.cc.base.takephoto.permission.PermissionManager;
import core.eamp.cc.base.takephoto.permission.TakePhotoInvocationHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TakePhoto as the screens join it: through the permission proxy, with 50 KB / 800 px compression. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePhotoImplTest implements TakePhoto.TakeResultListener, InvokeListener {

    private Activity activity;
    private TakePhoto takePhoto;
    /**
     * The proxied call held back while the permission prompt is open. Only invoke sets it, and
     * only when PermissionManager answers WAIT.
     */
    private InvokeParam waiting;
    /**
     * Filled by takeSuccess and null until a take succeeds.
     */
    private TResult result;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Calls go through the proxy bound with this class as InvokeListener, so invoke sees each
        // call before TakePhotoImpl does. Calling the impl directly would bypass that hook.
        takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(activity, this));
        // The capture test checks against both bounds: at most 50 * 1024 = 51,200 bytes, and 800
        // px wide, so a 2400 × 1800 source must come out 800 × 600.
        takePhoto.onEnableCompress(new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create(), true);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(activity), invokeParam.getMethod());
        // Any answer other than WAIT is returned unchanged and nothing is kept.
        if (type == PermissionManager.TPermissionType.WAIT) {
            waiting = invokeParam;
        }
        return type;
    }

    @Override
    public void takeSuccess(TResult result) {
        this.result = result;
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Turns a failure reported through the listener into a failed test that carries the
        // library's message.
        throw new AssertionError(msg);
    }

    @Override
    public void takeCancel() {
        throw new AssertionError("cancelled");
    }

    @Test
    public void aCapturedPhotoIsCompressedToTheBounds() throws Exception {
        // Both permissions are granted before the call, so the capture request is started at once
        // rather than held in waiting.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(activity.getFilesDir(), "photo.png");
        Bitmap noise = Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888);
        // Seed 1 makes the noise identical on every run. Random opaque pixels compress badly as
        // PNG, so the source file is far over 50 KB and the compressor must really shrink it.
        Random random = new Random(1);
        int[] pixels = new int[2400 * 1800];
        for (int i = 0; i < pixels.length; i++) {
            // 0xFF000000 makes every pixel fully opaque, and nextInt(0xFFFFFF) supplies the colour
            // bits.
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        noise.setPixels(pixels, 0, 2400, 0, 0, 2400, 1800);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The URI comes from the FileProvider with authority package name plus ".fileprovider", so
        // the capture target already holds the prepared image.
        takePhoto.onPickFromCapture(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo));
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Reporting RESULT_OK with no data intent ends the capture, and the impl then reads the
        // file behind the URI. The test reads result straight afterwards, so it relies on success
        // being reported within this call.
        takePhoto.onActivityResult(TakePhotoImpl.REQUEST_CAPTURE, Activity.RESULT_OK, null);

        File compressed = new File(result.getImage().getCompressPath());
        // The compressed copy is written to a takephoto folder under the cache directory.
        assertEquals(new File(activity.getCacheDir(), "takephoto"), compressed.getParentFile());
        assertTrue(compressed.length() <= 50 * 1024);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the image size is read into outWidth and outHeight, and no
        // pixels are decoded.
        BitmapFactory.decodeFile(compressed.getPath(), bounds);
        assertEquals(800, bounds.outWidth);
        // 2400 × 1800 is 4:3, so capping the width at 800 gives a height of 600.
        assertEquals(600, bounds.outHeight);
    }

    @Test
    public void aPickWaitsForThePermissionPromptAndRunsOnceGranted() {
        // No permission has been granted in this test, so the check answers WAIT and the pick is
        // kept in waiting.
        takePhoto.onPickFromGallery();
        // Something is started, the permission request, but not the gallery pick. The next line
        // shows nothing else followed it.
        assertNotEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Write access to external storage is the first permission the gallery pick asks for.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);

        shadowOf(activity.getApplication()).grantPermissions(asked);
        // Builds the same answer the system returns when the user grants the request.
        // handlePermissionsResult then replays the held call through this listener.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(
                PermissionManager.REQUEST_CODE_PERMISSION, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        PermissionManager.handlePermissionsResult(activity, type, waiting, this);
        // Once granted, the replayed call starts the ACTION_PICK intent.
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
