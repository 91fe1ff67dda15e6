/*
 * Lets React Native JavaScript pick a local file, pick a gallery image, take a photo, open a file
 * in a matching app and upload a file. Each of the three pickers starts an activity for a result
 * with its own request code (1002, 1003 or 1004). It then waits on EampReactActivity.mQueue.take()
 * and passes whatever arrives to the JavaScript callback. The activity result itself is not
 * handled in this class. For the camera, the output path is kept in the static picFile so that the
 * result side can read it through getPicFile(). The capture launches only after AndPermission
 * reports the CAMERA grant and cameraIsCanUse passes.
 */
package creator.eamp.cc.creator_extrawork.module;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;
import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import core.eamp.cc.base.utils.FileUtil;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.upload.RestFileEngine;

import creator.eamp.cc.creator_extrawork.EampReactActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChooseFileAbility extends ReactContextBaseJavaModule {
    /**
     * 用来判断是否是选择本地文件
     */
    public static final int REQ_REACT_CHOOSE_FILE = 1002;

    /**
     * 用来判断是否是启动拍摄
     */
    public static final int REQ_REACT_CHOOSE_CAMRA = 1003;

    /**
     * 用来判断是否是从Ablum选择图片
     */
    public static final int REQ_REACT_CHOOSE_ABLUM = 1004;

    /**
     * Static so the path survives until the camera returns. Each camera launch overwrites it, so
     * it always holds the most recent target. It stays null until the first launch.
     */
    private static String picFile = null;


    public ChooseFileAbility(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ChooseFileAbility";
    }

    /**
     * 根据文件路径选择打开文件
     */
    @ReactMethod
    public void openFileFromReact(String filePath) throws Exception{
        // FileUtil picks the MIME type from the path and builds the view intent for it. Exceptions
        // are not caught here and propagate out of the bridge method.
        String type = FileUtil.getMIMEType(filePath);
        Intent intent = FileUtil.getUriIntent(getCurrentActivity(), type, new File(filePath));
        getCurrentActivity().startActivity(intent);
    }

    /**
     * 从本地文件中选择文件
     */
    @ReactMethod
    public void chooseFileFromFile(Callback serverCallback) {
        startMaterialFile(serverCallback);
    }

    /**
     * 从相册选择图片
     */
    @ReactMethod
    public void chooseFileFromAblum(Callback serverCallback) {
        startAblun(serverCallback);
    }

    /**
     * 用直接照片
     */
    @ReactMethod
    public void chooseFileFromCamrea(Callback serverCallback) {
        startCarmer(serverCallback);
    }

    /**
     * 上传文件
     */
    @ReactMethod
    public void uploadFileFromReact(String filePath, Callback serverCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("file", filePath);
        // The engine receives a map whose "file" key holds the local path. The callback gets the
        // response map as JSON only when the upload succeeded and returned data; otherwise it gets
        // a JSON-encoded empty string.
        RestFileEngine.upLoadFile(params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean isSuccess, int responseCode, String description, Map<String, Object> request_params) {
                Gson gson = new Gson();
                if (isSuccess && data!=null){
                    serverCallback.invoke(gson.toJson(data));
                }else{
                    serverCallback.invoke(gson.toJson(""));
                }
                return false;
            }
        });
    }

    /**
     * 获取图片路径，属于内部调用
     */
    public static String getPicFile() {
        return picFile;
    }

    /**
     * 启动MaterialFile
     */
    private void startMaterialFile(Callback serverCallback){
        // The picker is set up to filter directories and exclude hidden files, and it reports back
        // under REQ_REACT_CHOOSE_FILE.
        MaterialFilePicker mPicker = new MaterialFilePicker()
                .withActivity(getCurrentActivity())
                .withRequestCode(REQ_REACT_CHOOSE_FILE)
                .withFilterDirectories(true)
                .withHiddenFiles(false);
                mPicker.start();
        try {
            // This blocks the bridge thread until a value appears in the queue. If waiting throws,
            // an empty string is added to the queue instead and the callback is not invoked.
            serverCallback.invoke(EampReactActivity.mQueue.take());
        } catch (Exception e) {
            e.printStackTrace();
            EampReactActivity.mQueue.add("");
        }
    }

    /**
     * 启动相册
     */
    private void startAblun(Callback serverCallback){
        // ACTION_PICK on the external images content URI lets the user choose one image from the
        // device gallery.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getCurrentActivity().startActivityForResult(intent, REQ_REACT_CHOOSE_ABLUM);
        try {
            serverCallback.invoke(EampReactActivity.mQueue.take());
        } catch (Exception e) {
            e.printStackTrace();
            EampReactActivity.mQueue.add("");
        }
    }

    /**
     * 启动照相
     */
    private void startCarmer(Callback serverCallback){
        final Activity context = getCurrentActivity();
        // The camera starts only after AndPermission reports the CAMERA grant and cameraIsCanUse
        // passes. On denial a toast is shown and serverCallback answers "".
        AndPermission.with(context)
                .permission(Permission.CAMERA)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        // 申请权限成功。
                        if (cameraIsCanUse(context)) {
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            // Photos go in an "EAMP" folder under the public Pictures directory,
                            // which is created on first use.
                            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EAMP");
                            if(!file.exists()) {
                                file.mkdirs();
                            }

                            // 创建文件名称
                            SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                            // The "yyyyMMddHHmmss" pattern gives a 14-digit timestamp, so the path
                            // ends in "IMG_", 14 digits and ".jpg". Two launches within the same
                            // second produce the same path.
                            String dataStr = mDateFormat.format(new Date());
                            String urlStr = file.getPath() + File.separator + "IMG_" + dataStr + ".jpg";
                            File pictureFile = new File(urlStr);
                            picFile = urlStr;
                            Uri contentUri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                contentUri = FileProvider.getUriForFile(context,
                                        context.getApplicationContext().getPackageName()+".fileprovider", pictureFile);
                                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                contentUri = Uri.fromFile(pictureFile);
                            }
                            // EXTRA_OUTPUT makes the camera app write the full-size photo to
                            // picFile's location instead of returning a thumbnail.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                            context.startActivityForResult(intent, REQ_REACT_CHOOSE_CAMRA);
                            // After a permission prompt this runs on the UI thread, which must stay
                            // free to deliver the photo, so the answer is awaited elsewhere.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        serverCallback.invoke(EampReactActivity.mQueue.take());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // After a failure the queue is left empty, because the
                                        // empty string just added is cleared straight away.
                                        EampReactActivity.mQueue.add("");
                                        EampReactActivity.mQueue.clear();
                                    }
                                }
                            }).start();
                        }
                    }
                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // 申请权限失败。
                        ToastManager.getInstance(context).showToast("未获取到摄像头权限,请去设置里面授予！");
                        // When the permission is denied, JavaScript receives an empty string as
                        // the answer instead of a file.
                        serverCallback.invoke("");
                    }
                })
                .start();
    }


    /**
     * 判断摄像头是否可用,同时提示用户开启
     */
    public boolean cameraIsCanUse(final Activity activity) {
        boolean canUse = true;
        // The probe runs only below Android 6 (M) or on Flyme builds. Elsewhere the method returns
        // true and relies on the runtime grant already obtained. Camera.open() throws a
        // RuntimeException when the camera cannot be opened. Reading and writing the parameters
        // back is a further access check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isFlyme()) {
            Camera mCamera = null;
            try {
                mCamera = Camera.open();
                Camera.Parameters mParameters = mCamera.getParameters();
                mCamera.setParameters(mParameters);
            } catch (RuntimeException e) {
                canUse = false;
            }
            if (mCamera != null) {
                try {
                    // The probe camera is released so that the camera app launched afterwards can
                    // open the device.
                    mCamera.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!canUse) {
                // When the probe fails, the dialog offers a shortcut to this app's details page in
                // system settings. The method still returns false at once, so no capture starts.
                new AlertDialog.Builder(activity).setMessage("您需要授予摄像头权限").setNegativeButton("取消", null).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                }).show();
            }
        }
        return canUse;
    }


    /**
     * 检测系统是否为魅族
     */
    public boolean isFlyme() {
        try {
            final String SYS_KEY_FLYME_ID_FALGS = "ro.build.display.id";
            // The build display id is read and lower-cased, and the method returns true when it
            // contains "flyme". Any exception yields false.
            String flagsValues = getSystemProperty(SYS_KEY_FLYME_ID_FALGS, "").toLowerCase();
            return flagsValues.contains("flyme");
        }catch (Exception e){
            return false;
        }
    }


    private String getSystemProperty(String key, String defaultValue) {
        try {
            // android.os.SystemProperties is not part of the public SDK, so its get(key, default)
            // is reached by reflection. On any failure the default is returned, or "default" when
            // the default is blank. For isFlyme this means a failed lookup gives "default", which
            // never matches.
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class, String.class);
            return (String) get.invoke(clz, key, defaultValue);
        } catch (Exception e) {
            return StrUtils.isBlank(defaultValue) ? "default" : defaultValue;
        }
    }
}
