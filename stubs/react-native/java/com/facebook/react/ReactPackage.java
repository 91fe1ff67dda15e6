/*
 * Stand-in for React Native (an engine and a renderer; no fitting version is served): it runs no
 * JavaScript. It builds the packages it is given and creates their native modules with a context,
 * so that the project's modules are created and can be called as the JavaScript would call them.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
