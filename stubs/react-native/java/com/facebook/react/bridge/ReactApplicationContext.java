/*
 * Stand-in for React Native (an engine and a renderer; no fitting version is served): it runs no
 * JavaScript. It builds the packages it is given and creates their native modules with a context,
 * so that the project's modules are created and can be called as the JavaScript would call them.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.List;

/** The context modules are created with: the application, the current activity and the modules. */
public class ReactApplicationContext extends ContextWrapper {

    private final List<NativeModule> modules = new ArrayList<>();
    private Activity currentActivity;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void addNativeModules(List<NativeModule> created) {
        modules.addAll(created);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> type) {
        for (NativeModule module : modules) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }
}
