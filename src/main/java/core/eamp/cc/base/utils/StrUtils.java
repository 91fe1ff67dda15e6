/*
 * Static string helpers: a blank test, null-to-empty conversion, and splitting a URL into its part
 * before "?" and its query parameters.
 */
package core.eamp.cc.base.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 字符串工具
 */
public class StrUtils {

    /**
     * null、空白串与"null"都视为空
     */
    public static boolean isBlank(Object str) {
        // "null" matches only when str is a String; other objects are tested through their
        // toString.
        return str == null || str.toString().trim().length() == 0 || "null".equals(str);
    }

    public static String o2s(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * 地址中"?"之前的部分
     */
    public static String UrlPage(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf('?');
        // Trimmed result: "a/b?x=1" gives "a/b".
        return (index < 0 ? url : url.substring(0, index)).trim();
    }

    /**
     * 地址中"?"之后的参数
     */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> params = new HashMap<>();
        int index = url == null ? -1 : url.indexOf('?');
        if (index < 0) {
            return params;
        }
        // Pairs without "=" or with an empty name are skipped, values are not URL-decoded, and a
        // later duplicate name overwrites an earlier one.
        for (String pair : url.substring(index + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }
}
