package core.eamp.cc.net.upload;

/**
 * 云引擎对外接口
 *
 */
public class CloudEngine {

    public static final String UPLOAD_TYPE_PICTURE = "picture";
    public static final String UPLOAD_TYPE_VIDEO = "video";
    public static final String UPLOAD_TYPE_AUDIO = "audio";

    /**
     * 文件上传接口
     *
     * @param filePath 本地文件路径
     * @param path     文件保存路径
     * @param data     回调函数参数
     * @param callback 请求回调函数
     */
    public static void writeFile(String filePath, String path, Object data, CloudCallback callback) {
        // Delegates unchanged to CloudEngineLogic, which adds the fixed client name and key to the
        // request.
        CloudEngineLogic.writeFile(filePath, path, data, callback);
    }

    /***
     * 创建文件路径
     *
     * @param path     路径
     * @param data     回调函数参数
     * @param callback 请求回调函数
     */
    public static void createPath(String path, Object data, CloudCallback callback) {
        // Same delegation as writeFile, for creating the directory given by path.
        CloudEngineLogic.createPath(path, data, callback);
    }
}
