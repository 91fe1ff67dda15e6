/*
 * Opens one local SQLite database per signed-in user. It holds the greenDAO contact tables plus
 * five raw tables for login users, workspace apps, sessions, messages and extra message state.
 * getInstance caches one helper and rebuilds it whenever the current user id or the application
 * instance changes, and the other helpers in this package reach the database through it.
 */
package creator.eamp.cc.contact.db.dbhelper;

import org.greenrobot.greendao.database.Database;

import core.eamp.cc.base.application.BaseApplication;
import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.utils.StrUtils;
import creator.eamp.cc.contact.db.gen.DaoMaster;
import creator.eamp.cc.contact.db.gen.DaoSession;

/**
 * 本地库：每个登录用户一个，含通讯录（greenDAO）与用户、应用、会话、消息各表
 */
public class AdBookContactDBHelper {

    /**
     * The cached helper. Access goes through the synchronized getInstance.
     */
    private static AdBookContactDBHelper instance;

    private final String userId;
    private final BaseApplication application;
    private final DaoSession daoSession;

    /**
     * The file name is adbook_<userId>.db, with tourist used for a blank id. For example, user
     * "u1" gives adbook_u1.db.
     */
    private AdBookContactDBHelper(String userId) {
        this.userId = userId;
        application = BaseApplication.getInstance();
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(application,
                "adbook_" + (StrUtils.isBlank(userId) ? "tourist" : userId) + ".db") {
            @Override
            public void onCreate(Database db) {
                super.onCreate(db);
                db.execSQL("CREATE TABLE LOGIN_USER (USER_ID TEXT PRIMARY KEY NOT NULL, USER_NAME TEXT, USER_INFO TEXT)");
                db.execSQL("CREATE TABLE PUBLIC_ACCOUNT (APP_ID TEXT PRIMARY KEY NOT NULL, APP_NAME TEXT, HEAD_IMG TEXT,"
                        + " URL TEXT, APP_TYPE TEXT, GROUP_ID TEXT, GROUP_NAME TEXT, SORT INTEGER)");
                db.execSQL("CREATE TABLE MESSAGE_SESSION (SESSION_ID TEXT PRIMARY KEY NOT NULL, SESSION_INFO TEXT,"
                        + " CONTENT TEXT, OTHER_INFO TEXT, BADGE_NUMBER INTEGER, UPDATE_TIME INTEGER)");
                db.execSQL("CREATE TABLE MESSAGE (ID TEXT PRIMARY KEY NOT NULL, SESSION_ID TEXT, MESSAGE_INFO TEXT, TIMESTAMP INTEGER)");
                db.execSQL("CREATE TABLE ADDITION_MESSAGE (ID TEXT PRIMARY KEY NOT NULL, SESSION_ID TEXT, MESSAGE_ID TEXT,"
                        + " MESSAGE_TYPE TEXT, SEND_STATE TEXT, SENDER_ID TEXT, RECEIVER_ID TEXT, TIMESTAMP INTEGER,"
                        + " OTHER_INFO TEXT, UPDATE_TIME INTEGER)");
            }
        };
        // The writable database is opened right here in the constructor.
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * 登录用户（或应用进程）变了就换成他的库
     */
    public static synchronized AdBookContactDBHelper getInstance() {
        String currentUser = StrUtils.o2s(DE.getUserId());
        // Example: after switching from user "u1" to "u2", the next call opens adbook_u2.db. An
        // empty user id maps to the tourist file.
        if (instance == null || !instance.userId.equals(currentUser) || instance.application != BaseApplication.getInstance()) {
            instance = new AdBookContactDBHelper(currentUser);
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public Database getDatabase() {
        return daoSession.getDatabase();
    }
}
