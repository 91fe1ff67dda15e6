/*
 * Reads and writes the local contact table through the greenDAO session from
 * AdBookContactDBHelper. Full syncs delete a slice of rows, chosen by type or by type and
 * department, then reinsert the given maps as Contact entities in one transaction. Incremental
 * syncs delete the rows marked OPERATE D and upsert the rest. Readers query by type, id, primary
 * key, ref-id prefix or search text. Some use raw SQL and map each row by hand onto a Contact that
 * holds only a few fields. getRootPath climbs from a contact through each parent's ref id.
 */
package creator.eamp.cc.contact.db.dbhelper;

import android.database.Cursor;

import core.eamp.cc.base.utils.StrUtils;

import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.db.gen.ContactDao;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

public class ContactDaoLogic {

    public static final String BOOK_TYPE_PRIVATE = "private";
    public static final String BOOK_TYPE_PUBLIC = "public";

    // type类型 ： 机构：O  用户：U  分组：C  根：R  层级(级联条)辅助标签：S
    public static final String CONTACT_TYPE_GROUP = "O";
    public static final String CONTACT_TYPE_USER = "U";
    public static final String CONTACT_TYPE_CLASS = "C";
    public static final String CONTACT_TYPE_ROOT = "R";
    public static final String CONTACT_TYPE_SESSION = "S";

    protected static boolean initLocalDBContactsTyps(List<Map<String, Object>> insert_contacts, String book_type) {
        // Removes every row whose Emp_type equals book_type, so afterwards the table holds just
        // the given list for that type. The bulk delete does not detach entities the session has
        // already cached.
        AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().queryBuilder()
                .where(ContactDao.Properties.Emp_type.eq(book_type))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        ArrayList<Contact> tables = new ArrayList<>();
        for (int i = 0; i < insert_contacts.size(); i++) {
            Contact contact = new Contact(insert_contacts.get(i),book_type);
            tables.add(contact);
        }
        // Runs in one transaction; a row with an existing key is replaced. The method always
        // returns true.
        AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().insertOrReplaceInTx(tables);
        return true;
    }

    protected static boolean initLocalDBContacts(List<Map<String, Object>> insert_contacts, boolean isUpdateOrg, Map<String, Object> map_sel) {
        if (map_sel == null || map_sel.get("class") == null) {
            // With no class selector, the whole O or U slice is replaced. With one, only rows of
            // that type whose Emp_dept equals the class value are removed, and other departments
            // stay.
            AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().queryBuilder()
                    .where(ContactDao.Properties.Emp_type.eq(isUpdateOrg?CONTACT_TYPE_GROUP:CONTACT_TYPE_USER)).buildDelete().executeDeleteWithoutDetachingEntities();
        } else {
            String doc_sel = StrUtils.o2s(map_sel.get("class"));
            AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().queryBuilder()
                    .where(ContactDao.Properties.Emp_type.eq(isUpdateOrg?CONTACT_TYPE_GROUP:CONTACT_TYPE_USER))
                    .where(ContactDao.Properties.Emp_dept.eq(doc_sel))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        }
        ArrayList<Contact> tables = new ArrayList<>();
        for (Map<String, Object> item : insert_contacts) {
            Contact contact = new Contact(item, isUpdateOrg, map_sel);
            tables.add(contact);
        }
        AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().insertOrReplaceInTx(tables);
        return true;
    }

    protected static void insertContactsByType(List<Map<String, Object>> insert_contacts, String type) {
        ArrayList<Contact> update_tables = new ArrayList<>();// 待更新联系人集合
        ArrayList<Contact> delete_tables = new ArrayList<>();// 待删除联系人集合
        Map<String, Object> map;
        for (int i = 0; i < insert_contacts.size(); i++) {
            map = insert_contacts.get(i);
            Contact contact = new Contact(map, type);
            // 过滤掉通讯录中已经删除的联系人
            if ("D".equals(map.get("OPERATE"))) {
                delete_tables.add(contact);
            } else {
                update_tables.add(contact);
            }
        }
        // Upserts run before deletes, so an entity that appears both ways in one batch ends up
        // deleted. Deletion matches on the key of the Contact built from the map.
        AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().insertOrReplaceInTx(update_tables);// 用插入方法更新
        AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().deleteInTx(delete_tables);
    }


    /**
     * 获取全部机构/用户
     *
     * @param isGroup
     * @return
     */
    protected static List<Contact> getContactByType(boolean isGroup) {
        ContactDao contactDao = AdBookContactDBHelper.getInstance().getDaoSession().getContactDao();
        QueryBuilder cb = contactDao.queryBuilder();
        // LOG_SQL and LOG_VALUES are static on QueryBuilder, so setting them turns on query
        // logging for every builder from then on.
        cb.LOG_SQL = true;
        cb.LOG_VALUES = true;
        List<Contact> contacts = cb.where(ContactDao.Properties.Emp_type.eq(isGroup?CONTACT_TYPE_GROUP:CONTACT_TYPE_USER))
                .orderAsc(ContactDao.Properties.Emp_py)
                .list();
        return contacts;
    }

    /**
     * 判断表中不存在的id
     *
     * @param user_id_array
     * @return
     */
    protected static List<String> isTableNoContainIds(List<String> user_id_array) {
        ContactDao contactDao = AdBookContactDBHelper.getInstance().getDaoSession().getContactDao();
        QueryBuilder builder = contactDao.queryBuilder();
        try {
            // Changes the caller's list in place, removing one copy of the id for each row found.
            // For input [a, b] with only a in the table, the result is [b]. Any query failure
            // returns a new empty list instead.
            List<Contact> contacts = builder.where(ContactDao.Properties.Emp_id.in(user_id_array)).list();
            if (contacts != null && contacts.size() > 0) {
                for (Contact contact : contacts) {
                    user_id_array.remove(contact.getEmp_id());
                }
            }
        } catch (Exception e) {
            user_id_array = new ArrayList<>();
        }
        return user_id_array;
    }

    protected static List<Contact> getGroupMembers(String emp_ids){
        ContactDao contactDao = AdBookContactDBHelper.getInstance().getDaoSession().getContactDao();
        Database db = contactDao.getDatabase();
        List<String> ids = splitIdList(emp_ids);
        List<Contact> contacts = new ArrayList<>();
        // Ids are bound in batches of at most 500, under SQLite's default limit of 999 parameters
        // per statement. For example, 1200 ids run as batches of 500, 500 and 200, and results are
        // appended in that order.
        final int chunkSize = 500;
        for (int start = 0; start < ids.size(); start += chunkSize) {
            List<String> chunk = ids.subList(start, Math.min(start + chunkSize, ids.size()));
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < chunk.size(); i++) {
                placeholders.append(i == 0 ? "?" : ",?");
            }
            // The inner query groups by EMP_ID, so a equals EMP_ID and the filter keeps rows whose
            // id is in the chunk. DISTINCT then merges rows that are identical in the six selected
            // columns.
            Cursor cursor = db.rawQuery("select distinct EMP_ID,EMP_NAME,EMP_HEAD_IMG,EMP_TYPE,EMP_WORK_NUM,EMP_DEPT from CONTACT where EMP_ID in (select a from( select EMP_ID, max(EMP_ID) a from CONTACT group by EMP_ID) t  where t.EMP_ID in (" + placeholders + "))", chunk.toArray(new String[0]));
            while (cursor.moveToNext()) {
                // Only these six columns are filled; other Contact fields keep their defaults.
                Contact contact = new Contact();
                contact.setEmp_id(cursor.getString(cursor.getColumnIndex("EMP_ID")));
                contact.setEmp_name(cursor.getString(cursor.getColumnIndex("EMP_NAME")));
                contact.setEmp_head_img(cursor.getString(cursor.getColumnIndex("EMP_HEAD_IMG")));
                contact.setEmp_type(cursor.getString(cursor.getColumnIndex("EMP_TYPE")));
                contact.setEmp_work_num(cursor.getString(cursor.getColumnIndex("EMP_WORK_NUM")));
                contact.setEmp_dept(cursor.getString(cursor.getColumnIndex("EMP_DEPT")));
                contacts.add(contact);
            }
            cursor.close();
        }
        return contacts;
    }

    private static List<String> splitIdList(String emp_ids) {
        // The LinkedHashSet drops duplicate ids and keeps the order in which they first appear.
        Set<String> ids = new LinkedHashSet<>();
        if (emp_ids != null) {
            for (String part : emp_ids.split(",")) {
                String id = part.trim();
                // An id wrapped in matching single or double quotes is unwrapped, and doubled
                // quotes inside it collapse to one. For example, 'it''s' becomes it's and "x"
                // becomes x. Null input or only empty parts give an empty list, so getGroupMembers
                // runs no SQL.
                if (id.length() >= 2 && ((id.startsWith("'") && id.endsWith("'")) || (id.startsWith("\"") && id.endsWith("\"")))) {
                    char quote = id.charAt(0);
                    id = id.substring(1, id.length() - 1).replace("" + quote + quote, "" + quote);
                }
                if (!id.isEmpty()) {
                    ids.add(id);
                }
            }
        }
        return new ArrayList<>(ids);
    }
    /**
     * 根据rf_id获取相关机构下的联系人
     *
     * @param isGroup
     * @param rf_id
     * @return
     */
    protected static List<Contact> getContactsByPkId(boolean isGroup, String rf_id) {
        ContactDao contactDao = AdBookContactDBHelper.getInstance().getDaoSession().getContactDao();
        QueryBuilder cb = contactDao.queryBuilder();
        cb.LOG_SQL = true;
        cb.LOG_VALUES = true;
        cb.where(ContactDao.Properties.Emp_type.eq(isGroup?CONTACT_TYPE_GROUP:CONTACT_TYPE_USER))
                .where(ContactDao.Properties.Emp_ref_id.like(rf_id+"%"));
        List<Contact> contacts = cb.list();
        return contacts;
    }

    /**
     * 就只是得到所有的用户
     *
     * @return
     */
    protected static List<Contact> getAllContacts() {
        ContactDao contactDao = AdBookContactDBHelper.getInstance().getDaoSession().getContactDao();
        Database db = contactDao.getDatabase();
        // Returns only type U rows, ordered by work number, with DISTINCT removing rows that are
        // identical in these columns. The finally block closes the cursor even if reading fails.
        Cursor cursor = db.rawQuery("select distinct EMP_ID,EMP_NAME,EMP_HEAD_IMG,EMP_TYPE,EMP_WORK_NUM,EMP_DEPT from CONTACT where emp_type = 'U' order by EMP_WORK_NUM", null);
        List<Contact> contacts = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                contact.setEmp_id(cursor.getString(cursor.getColumnIndex("EMP_ID")));
                contact.setEmp_name(cursor.getString(cursor.getColumnIndex("EMP_NAME")));
                contact.setEmp_head_img(cursor.getString(cursor.getColumnIndex("EMP_HEAD_IMG")));
                contact.setEmp_type(cursor.getString(cursor.getColumnIndex("EMP_TYPE")));
                contact.setEmp_work_num(cursor.getString(cursor.getColumnIndex("EMP_WORK_NUM")));
                contact.setEmp_dept(cursor.getString(cursor.getColumnIndex("EMP_DEPT")));
                contacts.add(contact);
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    /**
     * 根据机构获联系人姓名-获取根路径
     *
     * @param doc_id
     * @return
     */
    protected static List<Contact> getRootPath(String doc_id) {
        // Returns the ancestors from the direct parent up to the root, excluding the contact
        // itself. The walk stops at a blank ref id or one with no matching row. If several rows
        // share an id, the first is followed. An id with no row has an empty path.
        List<Contact> contactList = new ArrayList<>();
        Contact myContact = queryContactById(doc_id);
        String rf_id = myContact == null ? "" : myContact.getEmp_ref_id();
        while (!StrUtils.isBlank(rf_id)) {
            List<Contact> contacts = getContactByRFID(rf_id);
            if(contacts!=null&&contacts.size()>0){
                Contact parentContact = contacts.get(0);
                contactList.add(parentContact);
                rf_id = parentContact.getEmp_ref_id();
            }else{
                rf_id = "";
            }
        }
        return contactList;
    }

    /**
     * 根据rfId获取contact
     * @param rf_id
     * @return
     */
    private static List<Contact> getContactByRFID(String rf_id) {
        ContactDao contactDao = AdBookContactDBHelper.getInstance().getDaoSession().getContactDao();
        // Returns every row with this Emp_id, possibly none; getRootPath follows the first.
        return contactDao.queryBuilder().where(ContactDao.Properties.Emp_id.eq(rf_id)).list();
    }

    /**
     * 根据ID查找contact
     * @param emp_id
     * @return
     */
    protected static List<Contact> getContactById(String emp_id) {
        ContactDao contactDao = AdBookContactDBHelper.getInstance().getDaoSession().getContactDao();
        QueryBuilder cb = contactDao.queryBuilder();
        cb.LOG_SQL = true;
        cb.LOG_VALUES = true;
        // Returns all rows with this Emp_id; queryContactById below runs the same query and keeps
        // only the first row, or null.
        List<Contact> contacts = cb.where(ContactDao.Properties.Emp_id.eq(emp_id)).list();
        return contacts;
    }

    protected static Contact queryContactById(String emp_id){
        ContactDao contactDao = AdBookContactDBHelper.getInstance().getDaoSession().getContactDao();
        QueryBuilder cb = contactDao.queryBuilder();
        cb.LOG_SQL = true;
        cb.LOG_VALUES = true;
        List<Contact> contacts = cb.where(ContactDao.Properties.Emp_id.eq(emp_id)).list();
        if(contacts!=null&&contacts.size()>0){
            return contacts.get(0);
        }else {
            return null;
        }
    }
    /**
     * 模糊查询联系人
     *
     * @param strArgs
     * @return
     */
    protected static ArrayList<Contact> getSearchResult(String strArgs){
        // Matches a substring of the name, mobile or pinyin, passed as bound parameters. For input
        // li the pattern is %li%, and any % or _ typed in also acts as a wildcard. GROUP BY EMP_ID
        // returns one row per id, with SQLite taking the other columns from one row of each group.
        String sql = "select * from CONTACT where EMP_NAME like ? or EMP_MOB like ? or EMP_PY like ? group by EMP_ID";
        String likeArg = "%" + strArgs + "%";
        ContactDao contactDao = AdBookContactDBHelper.getInstance().getDaoSession().getContactDao();
        Database db = contactDao.getDatabase();
        Cursor cursor = db.rawQuery(sql, new String[] { likeArg, likeArg, likeArg });
        ArrayList<Contact> contacts = new ArrayList<>();
        while (cursor.moveToNext()) {
            Contact contact = new Contact();
            contact.setEmp_pk_id(cursor.getString(cursor.getColumnIndex("EMP_PK_ID")));
            contact.setEmp_id(cursor.getString(cursor.getColumnIndex("EMP_ID")));
            contact.setEmp_name(cursor.getString(cursor.getColumnIndex("EMP_NAME")));
            contact.setEmp_mob(cursor.getString(cursor.getColumnIndex("EMP_MOB")));
            contact.setEmp_head_img(cursor.getString(cursor.getColumnIndex("EMP_HEAD_IMG")));
            contact.setEmp_type(cursor.getString(cursor.getColumnIndex("EMP_TYPE")));
            contact.setEmp_work_num(cursor.getString(cursor.getColumnIndex("EMP_WORK_NUM")));
            contact.setEmp_dept(cursor.getString(cursor.getColumnIndex("EMP_DEPT")));
            contacts.add(contact);
        }
        cursor.close();
        return contacts;
    }

    /**
     * 根据用户主键IDs号，查询联系人
     * @param ids
     * @return
     */
    protected static List<Contact> queryContactByPKIds(List<String> ids){
        ContactDao contactDao = AdBookContactDBHelper.getInstance().getDaoSession().getContactDao();
        QueryBuilder cb = contactDao.queryBuilder();
        cb.LOG_SQL = true;
        cb.LOG_VALUES = true;
        // Matches the primary key column Emp_pk_id; queryContactByIds below matches Emp_id
        // instead.
        List<Contact> contacts = cb.where(ContactDao.Properties.Emp_pk_id.in(ids)).list();
        // Returns null, not an empty list, when nothing matches, so callers must check for null;
        // queryContactByIds does the same.
        if (contacts!=null&&contacts.size()>0) {
            return contacts;
        }
        return null;
    }

    protected static List<Contact> queryContactByIds(List<String> ids){
        ContactDao contactDao = AdBookContactDBHelper.getInstance().getDaoSession().getContactDao();
        QueryBuilder cb = contactDao.queryBuilder();
        cb.LOG_SQL = true;
        cb.LOG_VALUES = true;
        List<Contact> contacts = cb.where(ContactDao.Properties.Emp_id.in(ids)).list();
        if (contacts!=null&&contacts.size()>0) {
            return contacts;
        }
        return null;
    }
}
