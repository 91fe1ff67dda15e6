/*
 * Holds a server response as a string-keyed HashMap, with constants that name its keys and list
 * result codes beside their matching descriptions. Getters substitute a default for a missing
 * entry, and the rest of the map stays reachable through the extra accessors, toMap and appendMap.
 */
package core.eamp.cc.net.upload;

import java.util.HashMap;
import java.util.Map;

public class ResponeseMap {
    public final static String CODE = "CODE";
    public final static String URL = "URL";
    public final static String STATUS = "STATUS";
    public final static String DESC = "DESC";
    public final static String SUCCEED = "SUCCEED";
    public final static String FAIL = "FAIL";

    /**
     * Each CodeN constant pairs with the DescN constant of the same suffix, for example Code101
     * with Desc101; the bare Code and Desc form the catch-all pair.
     */
    public final static String Code200 = "200";
    public final static String Code404 = "404";
    public final static String Code500 = "500";
    public final static String Code101 = "101";
    public final static String Code102 = "102";
    public final static String Code = "000";

    public final static String Code1 = "1";// 文件上传失败，非法上传文件；
    public final static String Code2 = "2";// 云引擎服务器处理失败；
    public final static String Code3 = "3";// 网络连接失败；


    public final static String Desc200 = "正常返回数据";
    public final static String Desc404 = "URL错误";
    public final static String Desc500 = "服务器异常";
    public final static String Desc101 = "文件夹已经存在!";
    public final static String Desc102 = "创建失败!";
    public final static String Desc = "未知异常";

    public final static String Desc1 = "校验码不正确，非法上传文件！";
    public final static String Desc2 = "服务器异常";
    public final static String Desc3 = "网络异常";

    private HashMap<String, String> map;

    public ResponeseMap() {
        map = new HashMap<String, String>();
    }

    public ResponeseMap(HashMap<String, String> params) {
        map = params;
    }

    public String getFileURL() {
        return map.get(URL) == null ? "" : map.get(URL).toString();
    }

    public void setFileURL(String fileUrl) {
        map.put(URL, fileUrl);
    }

    public String getCode() {
        // A missing code reads as -1, which matches none of the code constants, so comparisons
        // against them find no match.
        return map.get(CODE) == null ? "-1" : map.get(CODE);
    }

    public void setCode(String code) {
        map.put(CODE, code);
    }

    public String getStatus() {
        // STATUS is stored as text; a missing value reads as the string false, not as a boolean.
        return map.get(STATUS) == null ? "false" : map.get(STATUS);
    }

    public void setStatus(String isSeccuss) {
        map.put(STATUS, isSeccuss);
    }

    public String getDesc() {
        return map.get(DESC) == null ? "" : map.get(DESC).toString();
    }

    public void setDesc(String desc) {
        map.put(DESC, desc);
    }

    public Object getExtra(String key) {
        return map.get(key);
    }

    public void setExtra(String key, String value) {
        map.put(key, value);
    }

    public HashMap<String, String> toMap() {
        return map;
    }

    /**
     * Copies every entry of appendMap in, overwriting keys already present; the null check only
     * matters when the map came from a null constructor argument, and appendMap itself must not be
     * null.
     */
    public void appendMap(Map<String, String> appendMap) {
        if (map == null) {
            map = new HashMap<>();
        }
        for (String key : appendMap.keySet()) {
            map.put(key, appendMap.get(key));
        }
    }
}
