/*
 * Stores workspace apps in the PUBLIC_ACCOUNT table. A server list replaces the table inside one
 * transaction, with each app's list position saved as SORT, and every read maps rows back to
 * PublicAccount objects in that order.
 */
package creator.eamp.cc.contact.db.dbhelper;

import android.database.Cursor;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import creator.eamp.cc.contact.db.entity.PublicAccount;

/**
 * 工作台应用的读写（表 PUBLIC_ACCOUNT，按服务端给出的顺序）
 */
public class PublicAccountHelper {

    /**
     * The same column order is used by the insert and by the cursor reads, so the indexes 0 to 6
     * line up.
     */
    private static final String COLUMNS = "APP_ID, APP_NAME, HEAD_IMG, URL, APP_TYPE, GROUP_ID, GROUP_NAME";

    public static PublicAccount getPublicById(String appId) {
        List<PublicAccount> accounts = query("WHERE APP_ID = ?", appId);
        // APP_ID is the primary key, so there is at most one row. Null is returned when there is
        // none.
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    public static List<PublicAccount> getAllPublicAccount() {
        return query("ORDER BY SORT");
    }

    public static List<PublicAccount> getPublicAccountByGroupId(String groupId) {
        return query("WHERE GROUP_ID = ? ORDER BY SORT", groupId);
    }

    /**
     * 以服务端的应用列表整体替换本地的
     */
    public static void updataDBwithSQLiteStatement(List<Map<String, Object>> apps) {
        Database db = AdBookContactDBHelper.getInstance().getDatabase();
        // The delete and all inserts sit in one transaction. If anything throws,
        // setTransactionSuccessful is skipped, endTransaction rolls back, and the old list stays.
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM PUBLIC_ACCOUNT");
            DatabaseStatement statement = db.compileStatement(
                    "INSERT OR REPLACE INTO PUBLIC_ACCOUNT (" + COLUMNS + ", SORT) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
            for (int i = 0; i < apps.size(); i++) {
                PublicAccount app = new PublicAccount(apps.get(i));
                String[] values = {app.appId, app.appName, app.headImg, app.url, app.appType, app.groupId, app.groupName};
                // Bindings are cleared so values from the previous row cannot carry over.
                statement.clearBindings();
                for (int j = 0; j < values.length; j++) {
                    statement.bindString(j + 1, values[j]);
                }
                // SORT is the app's index in the server list. For example, the third app gets 2,
                // and that keeps ORDER BY SORT in server order.
                statement.bindLong(values.length + 1, i);
                statement.execute();
            }
            statement.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static List<PublicAccount> query(String condition, String... args) {
        // The condition is appended as SQL text. Values go in as bound ? arguments, and with none
        // the varargs array is empty.
        Cursor cursor = AdBookContactDBHelper.getInstance().getDatabase().rawQuery(
                "SELECT " + COLUMNS + " FROM PUBLIC_ACCOUNT " + condition, args);
        List<PublicAccount> accounts = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                PublicAccount app = new PublicAccount();
                app.appId = cursor.getString(0);
                app.appName = cursor.getString(1);
                app.headImg = cursor.getString(2);
                app.url = cursor.getString(3);
                app.appType = cursor.getString(4);
                app.groupId = cursor.getString(5);
                app.groupName = cursor.getString(6);
                accounts.add(app);
            }
        } finally {
            cursor.close();
        }
        return accounts;
    }
}
