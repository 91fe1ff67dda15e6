/*
 * Wraps one private SharedPreferences file named "global" as a string key-value store and derives
 * login state from values kept there. The user id is also cached in a static field, so reads skip
 * storage once it is set in this process. The prefixed overloads join prefix and key into one
 * stored key.
 */
package core.eamp.cc.base.engine;

import android.content.SharedPreferences;

import core.eamp.cc.base.application.BaseApplication;
import core.eamp.cc.base.constant.Constant;
import core.eamp.cc.base.utils.StrUtils;

/**
 * 数据全局工具
 */

public class DE {

    /**
     * Process-wide cache. setUserId writes both this field and storage, and getUserId falls back
     * to storage when it is blank, for example after a process restart.
     */
    private static String userID;

    /**
     * 已登录
     */
    public static boolean isLogin() {
        boolean returnValue = false;
        // Logged in only when all four values are non-blank: access token, user id, SSO token and
        // the IS_NEW_VERSION marker. Any one missing yields false.
        if (!StrUtils.isBlank(DE.getGlobalVar(Constant.C2_ACCESS_TOKEN))
                && !StrUtils.isBlank(DE.getUserId()) && !StrUtils.isBlank(DE.getGlobalVar(Constant.C2_SSO_TOKEN))&& !StrUtils.isBlank(DE.getGlobalVar(Constant.IS_NEW_VERSION))) {
            returnValue = true;
        }

        return returnValue;
    }


    // 内存中没有时从全局变量读取
    public static String getUserId() {
        if (!StrUtils.isBlank(userID)) {
            return userID;
        } else {
            return getGlobalVar("userId");
        }
    }

    public static void setUserId(String id) {
        userID = id;
        setGlobalVar("userId", userID);
        // A blank id also overwrites the stored password with an empty string; the entry is not
        // removed.
        if (StrUtils.isBlank(id)) {
            setUserPassword("");
        }
    }

    public static String getUserPassword() {
        return getGlobalVar("userPassword");
    }

    public static void setUserPassword(String pwd) {
        setGlobalVar("userPassword", pwd);
    }


    /***
     * 读取全局变量
     *
     * @param key 变量key
     * @return 返回val
     */
    public static String getGlobalVar(String key) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences storage = BaseApplication.getInstance()
                .getSharedPreferences("global", 0);
        // Returns null when the key was never written.
        return storage.getString(key, null);
    }

    public static String getGlobalVar(String key, String prefix) {
        SharedPreferences storage = BaseApplication.getInstance()
                .getSharedPreferences("global", 0);
        // The key read is prefix + key, e.g. prefix "u1" and key "name" give "u1name"; a null
        // prefix gives "nullname" by Java string concatenation.
        return storage.getString(prefix + key, null);
    }


    /***
     * 写入全局变量
     *
     * @param key
     * @param val
     */
    public static void setGlobalVar(String key, String val) {
        SharedPreferences.Editor storage = BaseApplication.getInstance()
                .getSharedPreferences("global", 0).edit();
        storage.putString(key, val);
        // commit() writes synchronously on the calling thread; its boolean result is ignored.
        storage.commit();
    }

    public static void setGlobalVar(String key, String val, String prefix) {
        SharedPreferences.Editor storage = BaseApplication.getInstance()
                .getSharedPreferences("global", 0).edit();
        storage.putString(prefix + key, val);
        storage.commit();
    }


}
