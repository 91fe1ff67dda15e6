/*
 * Reads and writes login users in the LOGIN_USER table, one row per user id, with the profile
 * stored as Gson JSON. initLoginInfo2DB merges server data into the current user's row by reading
 * it through getLoginUser and writing it back through initLoginBean.
 */
package creator.eamp.cc.contact.db.dbhelper;

import android.database.Cursor;

import com.google.gson.Gson;

import java.util.Map;

import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.utils.StrUtils;
import creator.eamp.cc.contact.db.entity.LoginUser;

/**
 * 登录用户的读写（表 LOGIN_USER，资料存为JSON）
 */
@SuppressWarnings("unchecked")
public class LoginUserHelper {

    private static final Gson gson = new Gson();

    /**
     * 没有该用户时为 null
     */
    public static LoginUser getLoginUser(String userId) {
        Cursor cursor = AdBookContactDBHelper.getInstance().getDatabase().rawQuery(
                "SELECT USER_NAME, USER_INFO FROM LOGIN_USER WHERE USER_ID = ?", new String[]{StrUtils.o2s(userId)});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // USER_INFO is parsed back into a Map. Gson reads numbers as doubles.
            return new LoginUser(userId, cursor.getString(0), gson.fromJson(cursor.getString(1), Map.class));
        } finally {
            cursor.close();
        }
    }

    /**
     * 保存登录用户
     */
    public static void initLoginBean(LoginUser loginUser) {
        // A blank user id falls back to the current signed-in user.
        String userId = StrUtils.isBlank(loginUser.getUserId()) ? DE.getUserId() : loginUser.getUserId();
        // INSERT OR REPLACE rewrites the whole row for that USER_ID.
        AdBookContactDBHelper.getInstance().getDatabase().execSQL(
                "INSERT OR REPLACE INTO LOGIN_USER (USER_ID, USER_NAME, USER_INFO) VALUES (?, ?, ?)",
                new Object[]{userId, loginUser.getUserName(), gson.toJson(loginUser.getValues())});
    }

    /**
     * 服务端的用户资料并入当前登录用户，本地另存的设置（如邮箱）保留
     */
    public static void initLoginInfo2DB(Map<String, Object> info) {
        String userId = DE.getUserId();
        LoginUser loginUser = getLoginUser(userId);
        if (loginUser == null) {
            loginUser = new LoginUser(userId, null, null);
        }
        // Server keys overwrite matching local keys, and other local keys are kept. The name
        // changes only when realname is non-blank.
        loginUser.getValues().putAll(info);
        if (!StrUtils.isBlank(info.get("realname"))) {
            loginUser.setUserName(StrUtils.o2s(info.get("realname")));
        }
        initLoginBean(loginUser);
    }
}
