/*
 * Hosts a React Native screen that runs the bundled extra-work script under the component name
 * baseline and passes the launching intent's appId and id as initial properties. onCreate builds a
 * ReactInstanceManager with the app's native packages, mounts the root view and shows a splash
 * screen set up from the intent's appId and url. The lifecycle and back-key overrides forward
 * events to that manager, and onDestroy tears it down. Results from the file, album, camera and
 * contact pickers arrive in onActivityResult, which turns each into one string placed in the
 * static single-slot mQueue.
 */
package creator.eamp.cc.creator_extrawork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.google.gson.Gson;

import core.eamp.cc.base.utils.FileUtil;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;

import creator.eamp.cc.creator_extrawork.datetime.RCTDateTimePickerPackage;
import creator.eamp.cc.creator_extrawork.module.ChooseContactAbility;
import creator.eamp.cc.creator_extrawork.module.ChooseFileAbility;
import creator.eamp.cc.creator_extrawork.module.SplashScreen;
import creator.eamp.cc.creator_extrawork.rnpackage.AndReactPackage;
import creator.eamp.cc.creator_extrawork.utils.ImageChooseDealUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

public class EampReactActivity extends Activity implements DefaultHardwareBackBtnHandler {
    /**
     * Capacity is one, and each onActivityResult call adds one entry, so the previous entry must
     * be taken first; add throws IllegalStateException on a full queue.
     */
    public static ArrayBlockingQueue<Object> mQueue = new ArrayBlockingQueue<Object>(1);
    //代表是否是debug模式，设置为true才能用react dev tool
    public static Boolean DEBUG = true;
    private ReactRootView mReactRootView;
    private ReactInstanceManager mReactInstanceManager;


    //初始化一个ReactInstanceManager,这个是用来管理和Activity的生命周期相关的事情
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReactRootView = new ReactRootView(this);
        // The script is loaded from the named asset, and developer support is switched on whatever
        // DEBUG holds.
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setBundleAssetName("index_extra_work.android.jsbundle")
                .addPackage(new MainReactPackage())
                .addPackage(new AndReactPackage()).addPackage(new RCTDateTimePickerPackage(this))
                .setUseDeveloperSupport(true)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();

        Bundle launch = new Bundle();

        //这里你能传需要的参数到react端
        launch.putString("appId",getIntent().getStringExtra("appId"));
        // A missing id is sent as an empty string, while a missing appId stays null.
        launch.putString("id",getIntent().getStringExtra("id")!=null?getIntent().getStringExtra("id") : "");

        // The component name must match the one that the JS bundle registers.
        mReactRootView.startReactApplication(mReactInstanceManager,"baseline", launch);//开始执行react端代码
        setContentView(mReactRootView);
        //显示SplashScreen
        SplashScreen.appId = getIntent().getStringExtra("appId");
        SplashScreen.url = getIntent().getStringExtra("url");
        SplashScreen.show(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DEBUG && mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DEBUG && mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DEBUG && mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy();
        }
        // Each visit builds its own instance, so the view is unmounted and the instance destroyed.
        if (mReactInstanceManager != null) {
            mReactRootView.unmountReactApplication();
            mReactInstanceManager.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        //重写的返回键
        if (mReactInstanceManager != null) {
            // The manager gives the back press to the JS side; if JS leaves it unhandled,
            // invokeDefaultOnBackPressed below runs.
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls Activity's own handler directly, so the back press does not loop back into the
        // manager.
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens React Native's developer menu only while DEBUG is true; other keys
        // get the default handling.
        if (DEBUG && keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    //用来把文件选择等的的回调传回给react端
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ChooseFileAbility.REQ_REACT_CHOOSE_FILE && resultCode== RESULT_OK) {
            String filePath = data.getStringExtra("result_file_path");
            // The file's size in bytes decides which of the three entries below is queued.
            long size = FileUtil.getFilseSize(filePath);
            // The limit is 10 × 1024 × 1024 = 10,485,760 bytes. An oversized or empty file shows a
            // toast and answers the waiting module with an empty path.
            if(size > 1024*1024*10){
                ToastManager.getInstance(this).showToast("文件大小不能超过10M！");
                mQueue.add("");
            }else if(size == 0 ){
                ToastManager.getInstance(this).showToast("无效的文件！");
                mQueue.add("");
            }else {
                mQueue.add(filePath);
            }
        }else if(requestCode == ChooseFileAbility.REQ_REACT_CHOOSE_ABLUM && resultCode == RESULT_OK && data != null){
            // The album pick reads the picture from the intent's URI, so data must not be null.
            String imagePath = StrUtils.o2s(ImageChooseDealUtil.dealPicBeforeUpload(this, data.getData().toString(), true).get("file"));
            mQueue.add(imagePath);
        }else if(requestCode == ChooseFileAbility.REQ_REACT_CHOOSE_CAMRA && resultCode == RESULT_OK){
            // The camera takes the picture file held by ChooseFileAbility, not the intent.
            String imagePath = StrUtils.o2s(ImageChooseDealUtil.dealPicBeforeUpload(this, ChooseFileAbility.getPicFile(), true).get("file"));
            mQueue.add(imagePath);
        }else if(resultCode == RESULT_OK && requestCode == ChooseContactAbility.REQUESTCODE_FROM_JS_CHOOSE_CONTACT && data!=null) {
            // The contact picker returns a list of maps, which is handed to the JS side as one JSON string.
            ArrayList<Map<String, Object>> selectedIds = (ArrayList<Map<String, Object>>) data.getExtras().getSerializable("data");
            Gson gson = new Gson();
            String selectedIdsString = gson.toJson(selectedIds);
            mQueue.add(selectedIdsString);
        }else {
            // Cancelled pickers, an album result without data and any other request code still
            // queue an empty string, so every call adds exactly one entry.
            mQueue.add("");
        }
    }
}
