/*
 * Stand-in for React Native (an engine and a renderer; no fitting version is served): it runs no
 * JavaScript. It builds the packages it is given and creates their native modules with a context,
 * so that the project's modules are created and can be called as the JavaScript would call them.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An array as the JavaScript side hands it over: strings, numbers (Double), booleans, null. */
public class ReadableNativeArray implements ReadableArray {

    private final List<Object> values;

    public ReadableNativeArray(Object... values) {
        this.values = new ArrayList<>(Arrays.asList(values));
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(values);
    }
}
