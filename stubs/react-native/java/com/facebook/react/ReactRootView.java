/*
 * Stand-in for React Native (an engine and a renderer; no fitting version is served): it runs no
 * JavaScript. It builds the packages it is given and creates their native modules with a context,
 * so that the project's modules are created and can be called as the JavaScript would call them.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/** Where the JavaScript's views would be rendered; the stand-in renders none. */
public class ReactRootView extends FrameLayout {

    private ReactInstanceManager reactInstanceManager;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle launchOptions) {
        reactInstanceManager = manager;
        manager.createReactContext();
    }

    public void unmountReactApplication() {
        reactInstanceManager = null;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }
}
