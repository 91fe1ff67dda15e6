/*
 * Registers this app's four native modules with React Native. A new instance of each is built for
 * every context, and no view managers are added.
 */
package creator.eamp.cc.creator_extrawork.rnpackage;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import creator.eamp.cc.creator_extrawork.module.ChooseContactAbility;
import creator.eamp.cc.creator_extrawork.module.ChooseFileAbility;
import creator.eamp.cc.creator_extrawork.module.ServerCall;
import creator.eamp.cc.creator_extrawork.module.SplashScreen;

/**
 * 应用给 React 端的原生模块：选联系人、选文件、服务调用、启动页
 */
public class AndReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list of exactly these four modules.
        return Arrays.<NativeModule>asList(new ChooseContactAbility(reactContext), new ChooseFileAbility(reactContext),
                new ServerCall(reactContext), new SplashScreen(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
