/*
 * Gives React Native JavaScript three calls: save a remote image as a PNG, send a command-style
 * request, and send a REST request. saveImageToLocal downloads the image with Glide and writes it
 * into StorageEngine's image folder. serverCall goes through ServerEngine.serverCall, and
 * serverCallRest sends a request by HTTP method and service name through
 * ServerEngine.serverCallRest. Arguments arriving as ReadableMap are copied into plain HashMaps
 * before they reach the engine. Each engine callback becomes a single invoke of the JavaScript
 * callback with the success flag, response code, description and a JSON string. Apart from
 * imagePath, which is read once when the module is built, no state is shared between calls.
 */
package creator.eamp.cc.creator_extrawork.module;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableNativeArray;
import com.google.gson.Gson;

import core.eamp.cc.base.utils.StorageEngine;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class ServerCall extends ReactContextBaseJavaModule {

    private String imagePath = StorageEngine.getImagePath();

    public ServerCall(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ServerCall";
    }

    @Override
    public Map<String, Object> getConstants() {
        // No constants are exported to JavaScript; the map is always empty.
        Map<String, Object> constants = new HashMap<>();
        return constants;
    }

    @ReactMethod
    public void saveImageToLocal(final String imageUrl, final Callback serverCallback) {
        // Glide requires into() to be called on the main thread, and bridge methods do not run
        // there, so the request is posted to the UI thread.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(getCurrentActivity())
                        .load(imageUrl)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                boolean saved = true;
                                File imageDir = new File(imagePath);
                                if (!imageDir.exists()) {
                                    imageDir.mkdirs();
                                }
                                try {
                                    // Each image is saved as "<current time in milliseconds>.png"
                                    // in imagePath. PNG is lossless, so the quality argument 100
                                    // has no effect.
                                    FileOutputStream out = new FileOutputStream(imagePath + "/" + System.currentTimeMillis() + ".png");
                                    resource.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    out.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    saved = false;
                                }
                                // JavaScript receives true once the file is written. It receives
                                // false if the directory, stream or compression fails, or if the
                                // load itself fails.
                                serverCallback.invoke(saved);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                serverCallback.invoke(false);
                            }
                        });
            }
        });
    }

    /**
     * 普通服务请求
     * @param cmd
     * @param params
     * @param serverCallback
     */
    @ReactMethod
    public void serverCall(String cmd, ReadableMap params, final Callback serverCallback) {
        HashMap<String, Object> paramTemp = new HashMap<>();

        if (params == null) {
            paramTemp = new HashMap<>();
        } else {
            // Every value is read with getString and echoed to standard output, so the map is
            // expected to hold only string values.
            ReadableMapKeySetIterator it = params.keySetIterator();
            while (it.hasNextKey()) {
                String key = it.nextKey();
                System.out.println( "key= " + key + " and value= " + params.getString(key));
                paramTemp.put(key, params.getString(key));
            }
        }

        ServerEngine.serverCall(cmd, paramTemp, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean isSuccess, int responseCode, String description, Map<String, Object> request_params) {
                String response_dataJson = "";
                // The whole response map is serialized only on success. On failure the fourth
                // argument is a bare empty string, not a JSON-encoded one as in serverCallRest.
                if(isSuccess){
                    Gson gson = new Gson();
                    response_dataJson = gson.toJson(data);
                }
                serverCallback.invoke(isSuccess, responseCode, description, response_dataJson);
                return false;
            }
        });
    }

    /**
     * 根据服务名称，请求方式获得数据
     * @param menthod
     * @param name
     * @param params
     * @param body
     * @param serverCallback
     */
    @ReactMethod
    public void serverCallRest(String menthod, String name, ReadableMap params, ReadableMap body, final Callback serverCallback){
            HashMap<String, Object> paramTemp = new HashMap<>();
            if(params != null) {
                ReadableMapKeySetIterator it = params.keySetIterator();
                while(it.hasNextKey()) {
                    String key = it.nextKey();
                    // Each value is converted by its ReadableType. Numbers always become Double,
                    // so 3 arrives as 3.0. Nested maps stay ReadableMap, and arrays become
                    // ArrayList. An unknown type throws before any request is sent.
                    switch(params.getType(key)) {
                        case Null:
                            paramTemp.put(key, null);
                            break;
                        case Boolean:
                            paramTemp.put(key, params.getBoolean(key));
                            break;
                        case Number:
                            paramTemp.put(key, params.getDouble(key));
                            break;
                        case String:
                            paramTemp.put(key, params.getString(key));
                            break;
                        case Map:
                            paramTemp.put(key, params.getMap(key));
                            break;
                        case Array:
                            paramTemp.put(key, ((ReadableNativeArray) params.getArray(key)).toArrayList());
                            break;
                        default:
                            throw new IllegalArgumentException("Could not convert object with key: " + key + ".");
                    }
                }
            }

            HashMap<String, Object> bodyTemp = new HashMap<>();
            if(body != null) {
                ReadableMapKeySetIterator it = body.keySetIterator();
                while(it.hasNextKey()) {
                    String key = it.nextKey();
                    // The body is converted with the same per-type rules as the query parameters.
                    switch(body.getType(key)) {
                        case Null:
                            bodyTemp.put(key, null);
                            break;
                        case Boolean:
                            bodyTemp.put(key, body.getBoolean(key));
                            break;
                        case Number:
                            bodyTemp.put(key, body.getDouble(key));
                            break;
                        case String:
                            bodyTemp.put(key, body.getString(key));
                            break;
                        case Map:
                            bodyTemp.put(key, body.getMap(key));
                            break;
                        case Array:
                            bodyTemp.put(key, ((ReadableNativeArray) body.getArray(key)).toArrayList());
                            break;
                        default:
                            throw new IllegalArgumentException("Could not convert object with key: " + key + ".");
                    }
                }
            }

        ServerEngine.serverCallRest(menthod, name, paramTemp, bodyTemp, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean isSuccess, int responseCode, String description, Map<String, Object> request_params) {
                String response_dataJson = "";
                String descc = description;
                Gson gson = new Gson();
                if(isSuccess){
                    // A 204 response carries no body, so a JSON-encoded empty string is sent.
                    // Otherwise only the "data" entry of the response map is serialized.
                    if (responseCode==204) {
                        response_dataJson = gson.toJson("");
                    } else {
                        response_dataJson = gson.toJson(data.get("data"));
                    }
                }else{
                    if (data!=null) {
                        // On failure the description is replaced by errorData.errorMessage when
                        // that is present and not blank. For example, errorData {errorMessage:
                        // "x"} makes descc "x". The data argument is then a JSON-encoded empty
                        // string.
                        Map<String, Object> map = (Map<String, Object>) data.get("errorData");
                        if (map == null || StrUtils.isBlank(map.get("errorMessage"))){
                            descc = description;
                        } else {
                            descc = StrUtils.o2s(map.get("errorMessage"));
                        }
                    }
                    response_dataJson = gson.toJson("");
                }
                serverCallback.invoke(isSuccess, responseCode, descc, response_dataJson);
                return false;
            }
        });
    }

}
