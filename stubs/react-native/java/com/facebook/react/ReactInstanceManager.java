/*
 * Stand-in for React Native (an engine and a renderer; no fitting version is served): it runs no
 * JavaScript. It builds the packages it is given and creates their native modules with a context,
 * so that the project's modules are created and can be called as the JavaScript would call them.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    private final ReactApplicationContext reactContext;
    private final List<ReactPackage> packages;
    private DefaultHardwareBackBtnHandler backHandler;
    private boolean created;

    private ReactInstanceManager(Builder builder) {
        reactContext = new ReactApplicationContext(builder.application);
        packages = builder.packages;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Creates the packages' native modules once, as starting the JavaScript would. */
    void createReactContext() {
        if (!created) {
            for (ReactPackage reactPackage : packages) {
                reactContext.addNativeModules(reactPackage.createNativeModules(reactContext));
                reactPackage.createViewManagers(reactContext);
            }
            created = true;
        }
    }

    public ReactApplicationContext getCurrentReactContext() {
        return created ? reactContext : null;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler) {
        reactContext.setCurrentActivity(activity);
        backHandler = handler;
    }

    public void onHostPause() {
    }

    public void onHostDestroy() {
        reactContext.setCurrentActivity(null);
    }

    /** Ends the instance: its context and modules are no longer handed out. */
    public void destroy() {
        reactContext.setCurrentActivity(null);
        created = false;
    }

    /** No JavaScript handles back, so the default runs. */
    public void onBackPressed() {
        if (backHandler != null) {
            backHandler.invokeDefaultOnBackPressed();
        }
    }

    public void showDevOptionsDialog() {
    }

    public static class Builder {
        private Application application;
        private final List<ReactPackage> packages = new ArrayList<>();

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        /** The bundle (not shipped here) that the engine would run. */
        public Builder setBundleAssetName(String bundleAssetName) {
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            packages.add(reactPackage);
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState state) {
            return this;
        }

        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }
}
