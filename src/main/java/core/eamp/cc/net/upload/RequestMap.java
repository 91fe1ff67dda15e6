/*
 * Wraps a string-keyed HashMap of request parameters, with typed accessors for the client name,
 * client key and save path and open access to any other key. Getters return an empty string for a
 * missing entry instead of null.
 */
package core.eamp.cc.net.upload;

import java.util.HashMap;

/**
 * 云引擎请求参数类
 *
 */
public class RequestMap {
    public final static String ClientName = "ClientName";
    public final static String ClientKey = "ClientKey";
    public final static String SavePath = "SavePath";
    public static final String CMD = "cmd";
    private HashMap<String, String> map;

    public RequestMap() {
        map = new HashMap<String, String>();
    }

    /**
     * Keeps the given map itself, not a copy, so later writes through either reference are seen by
     * both; the argument must not be null, or every accessor throws.
     */
    public RequestMap(HashMap<String, String> params) {
        map = params;
    }

    public String getClientName() {
        return map.get(ClientName) == null ? "" : map.get(ClientName).toString();
    }

    public void setClientName(String clientName) {
        map.put(ClientName, clientName);
    }

    public String getClientKey() {
        return map.get(ClientKey) == null ? "" : map.get(ClientKey).toString();
    }

    public void setClientKey(String clientKey) {
        map.put(ClientKey, clientKey);
    }

    public String getSavePath() {
        // Puts the client name in as the first path segment: with client name mobile_SC and save
        // path docs/a the result is /mobile_SC/docs/a, and with no save path set it is
        // /mobile_SC/.
        return "/" + getClientName() + "/" + (map.get(SavePath) == null ? "" : map.get(SavePath).toString());
    }

    public void setSavePath(String savePath) {
        map.put(SavePath, savePath);
    }

    public Object getExtra(String key){
        return  map.get(key);
    }

    public void setExtra(String key,String value){
         map.put(key,value);
    }

    /**
     * Returns the live backing map, so edits made to it change this object.
     */
    public HashMap<String, String> toMap() {
        return map;
    }
}
