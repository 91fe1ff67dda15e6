/*
 * The public face of the contact book. It forwards lookups and writes to ContactDaoLogic and adds
 * tree walks over the group hierarchy, where emp_ref_id links each entry to its parent group.
 */
package creator.eamp.cc.contact.db.dbhelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import core.eamp.cc.base.utils.StrUtils;
import creator.eamp.cc.contact.db.entity.Contact;

/**
 * 通讯录的对外入口：ContactDaoLogic 的查询与写入
 */
public class ContactDaoHelper extends ContactDaoLogic {

    public static Contact queryContactById(String emp_id) {
        return ContactDaoLogic.queryContactById(emp_id);
    }

    /**
     * 没有一个匹配时为 null
     */
    public static ArrayList<Contact> queryContactByIds(List<String> ids) {
        List<Contact> contacts = ContactDaoLogic.queryContactByIds(ids);
        // The logic's list is copied into an ArrayList, and a null result stays null.
        return contacts == null ? null : new ArrayList<>(contacts);
    }

    public static ArrayList<Contact> getSearchResult(String strArgs) {
        return ContactDaoLogic.getSearchResult(strArgs);
    }

    /**
     * 从根到该机构的上级，根在前
     */
    public static List<Contact> getRootPath(String doc_id) {
        List<Contact> path = ContactDaoLogic.getRootPath(doc_id);
        // Reverses in place the list returned by getRootPath in ContactDaoLogic, so the root comes
        // first.
        java.util.Collections.reverse(path);
        return path;
    }

    /**
     * 顶层机构（没有上级的机构）
     */
    public static List<Contact> getRootGroups() {
        List<Contact> roots = new ArrayList<>();
        for (Contact group : getContactByType(true)) {
            // A group with a blank parent id counts as a root.
            if (StrUtils.isBlank(group.getEmp_ref_id())) {
                roots.add(group);
            }
        }
        return roots;
    }

    /**
     * 机构的直接下级：先下级机构，后人员
     */
    public static List<Contact> getChildren(String doc_id) {
        List<Contact> children = new ArrayList<>();
        // The two passes put groups before users.
        for (boolean isGroup : new boolean[]{true, false}) {
            for (Contact contact : getContactsByPkId(isGroup, doc_id)) {
                // Only entries whose parent is exactly doc_id are kept.
                if (doc_id.equals(contact.getEmp_ref_id())) {
                    children.add(contact);
                }
            }
        }
        return children;
    }

    /**
     * 写入同步来的通讯录：全量时按类型整批替换，增量时逐条更新，OPERATE 为 D 的删除
     */
    public static void saveContacts(List<Map<String, Object>> groups, List<Map<String, Object>> users, boolean isFull) {
        // Full sync replaces each type wholesale through initLocalDBContacts. Incremental sync
        // goes entry by entry through insertContactsByType.
        if (isFull) {
            initLocalDBContacts(groups, true, null);
            initLocalDBContacts(users, false, null);
        } else {
            insertContactsByType(groups, CONTACT_TYPE_GROUP);
            insertContactsByType(users, CONTACT_TYPE_USER);
        }
    }
}
