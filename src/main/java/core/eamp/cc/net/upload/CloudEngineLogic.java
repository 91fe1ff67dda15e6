/*
 * Builds a fresh parameter map holding the fixed client name and key plus the caller's target
 * path, then hands it to CouldHttpRequester either to upload one local file or to create a remote
 * path. The caller's data and callback are forwarded unchanged, and both operations share the same
 * static credentials and URL helper.
 */
package core.eamp.cc.net.upload;

import java.io.File;

/**
 * 云引擎逻辑实现类
 *
 */
public class CloudEngineLogic {
    private static String clientName = "mobile_SC";
    private static String clientKey = "1";

    /**
     * 文件上传接口
     *
     * @param filePath 文件路径
     */
    public static void writeFile(String filePath, String path, Object data, CloudCallback callback) {
        // A new map is made on each call, so parameters never carry over from one request to the
        // next.
        RequestMap map = new RequestMap();
        map.setClientKey(clientKey);
        map.setClientName(clientName);
        map.setSavePath(path);

        File file = new File(filePath);
        CouldHttpRequester.uploadFile("writeFile", file, map, eamp_requestURL(), data, callback);
    }

    private static String eamp_requestURL() {
        return "";
    }

    /**
     * 创建文件路径
     */
    public static void createPath(String path, Object data, CloudCallback callback) {
        RequestMap map = new RequestMap();
        map.setClientKey(clientKey);
        map.setClientName(clientName);
        map.setSavePath(path);

        CouldHttpRequester.createPath("createPath", map, eamp_requestURL(), data, callback);
    }
}
