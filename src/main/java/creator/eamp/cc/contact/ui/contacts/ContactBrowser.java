/*
 * Drives one RecyclerView over the local contact book and shows a breadcrumb in a TextView.
 * showRoot, open and search each replace the shared items list through show. The fields current
 * and searching record what is on screen, so back can either restore the list shown before a
 * search or climb to the parent group. When a chosen map is given, clicks on people toggle entries
 * in that caller-owned map. The static sync pulls changes from the server and runs a callback,
 * after which callers redraw with showRoot.
 */
package creator.eamp.cc.contact.ui.contacts;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.eamp.cc.base.constant.Constant;
import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.ui.adapter.BaseRecyclerAdapter;
import core.eamp.cc.base.ui.adapter.BaseViewHolder;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;
import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.dbhelper.ContactDaoLogic;
import creator.eamp.cc.contact.db.entity.Contact;

/**
 * 按机构逐级浏览与搜索本地通讯录；给了 chosen 时人员可勾选
 */
@SuppressWarnings("unchecked")
public class ContactBrowser {

    private final TextView pathView;
    /**
     * Null means browse only, with no checkboxes. Otherwise the map is keyed by emp_id and is
     * changed in place by clicks, so its owner sees every pick without a callback.
     */
    private final Map<String, Contact> chosen;
    private final BaseRecyclerAdapter<Contact> adapter;
    /**
     * The adapter was built over this exact list instance, so show must refill it in place rather
     * than assign a new list.
     */
    private final List<Contact> items = new ArrayList<>();
    /**
     * The group whose children are listed; null while the multi-root top list is shown. back
     * returns false at that top level.
     */
    private Contact current;
    /**
     * True while search results are listed. back uses it to restore the previous list instead of
     * moving up a level.
     */
    private boolean searching;

    public ContactBrowser(Context context, RecyclerView list, TextView pathView, final Map<String, Contact> chosen) {
        this.pathView = pathView;
        this.chosen = chosen;
        adapter = new BaseRecyclerAdapter<Contact>(context, items, R.layout.item_contact) {
            @Override
            public void convert(BaseViewHolder holder, Contact contact) {
                // Group rows get an empty info line, the group icon and no checkbox. For people,
                // emp_sex "2" picks the woman icon, and any other value, null included, picks the
                // man icon.
                boolean isGroup = ContactDaoLogic.CONTACT_TYPE_GROUP.equals(contact.getEmp_type());
                holder.setText(R.id.contact_name, contact.getEmp_name());
                holder.setText(R.id.contact_info, isGroup ? "" : StrUtils.o2s(contact.getEmp_dept()) + " " + StrUtils.o2s(contact.getEmp_work_num()));
                holder.setImageResource(R.id.contact_icon, isGroup ? R.drawable.contact_group
                        : "2".equals(contact.getEmp_sex()) ? R.drawable.default_contact_woman : R.drawable.default_contact_man);
                // The flag is true for group rows and for every row when chosen is null.
                holder.setGoneOrVi(R.id.contact_check, isGroup || chosen == null);
                holder.setChecked(R.id.contact_check, chosen != null && chosen.containsKey(contact.getEmp_id()));
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Contact contact = adapter.getItem(position);
                if (ContactDaoLogic.CONTACT_TYPE_GROUP.equals(contact.getEmp_type())) {
                    open(contact);
                } else if (chosen != null) {
                    // remove returns the previous entry. null means the person was not chosen, so
                    // they are added; otherwise the remove itself unticks them. Only this row is
                    // redrawn to refresh its checkbox.
                    if (chosen.remove(contact.getEmp_id()) == null) {
                        chosen.put(contact.getEmp_id(), contact);
                    }
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Long clicks are not consumed.
                return false;
            }
        });
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        pathView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * 只有一个顶层机构时直接进入它
     */
    public void showRoot() {
        // With exactly one top-level group, that group is opened, so current is set and the
        // breadcrumb shows its name. With zero or several, the roots are listed under the plain
        // title.
        List<Contact> roots = ContactDaoHelper.getRootGroups();
        if (roots.size() == 1) {
            open(roots.get(0));
        } else {
            current = null;
            show(roots, "通讯录");
        }
    }

    /**
     * Leaving search mode here means a following back climbs the tree instead of restoring a list.
     * Each contact from getRootPath is appended before the group's own name. For example, a path
     * of [A] for group B gives "通讯录 / A / B".
     */
    public void open(Contact group) {
        current = group;
        searching = false;
        StringBuilder path = new StringBuilder("通讯录");
        for (Contact parent : ContactDaoHelper.getRootPath(group.getEmp_id())) {
            path.append(" / ").append(parent.getEmp_name());
        }
        show(ContactDaoHelper.getChildren(group.getEmp_id()), path.append(" / ").append(group.getEmp_name()).toString());
    }

    /**
     * 退出搜索或回到上级机构；已在顶层时返回 false
     */
    public boolean back() {
        // During a search, back re-shows what was visible before it, the current group or the top
        // list, and returns true so the back press is consumed.
        if (searching) {
            if (current == null) {
                showRoot();
            } else {
                open(current);
            }
            return true;
        }
        // A blank emp_ref_id marks a top-level group, so back also returns false inside a single
        // root that showRoot opened directly.
        if (current == null || StrUtils.isBlank(current.getEmp_ref_id())) {
            return false;
        }
        Contact parent = ContactDaoHelper.queryContactById(current.getEmp_ref_id());
        // A parent id with no local row falls back to the top list instead of failing.
        if (parent == null) {
            showRoot();
        } else {
            open(parent);
        }
        return true;
    }

    /**
     * 按姓名、手机号或拼音搜人
     */
    public void search(String text) {
        // searching is set before back so that back takes its restore branch. Without it, clearing
        // the search box would move up one group level.
        if (StrUtils.isBlank(text)) {
            searching = true;
            back();
            return;
        }
        searching = true;
        List<Contact> users = new ArrayList<>();
        // The trimmed text is used for the query and the label. Group results are dropped, so only
        // people are listed.
        for (Contact contact : ContactDaoHelper.getSearchResult(text.trim())) {
            if (ContactDaoLogic.CONTACT_TYPE_USER.equals(contact.getEmp_type())) {
                users.add(contact);
            }
        }
        show(users, "搜索：" + text.trim());
    }

    private void show(List<Contact> contacts, String path) {
        items.clear();
        items.addAll(contacts);
        adapter.notifyDataSetChanged();
        pathView.setText(path);
    }

    /**
     * 从服务端同步通讯录：本地没有版本号时全量，否则只取该版本之后的变化；done 可为 null
     */
    public static void sync(final Runnable done) {
        Map<String, Object> params = new HashMap<>();
        params.put("version", DE.getGlobalVar(Constant.LOCAL_ADDRESS_VERSION, DE.getUserId()));
        ServerEngine.serverCallRest("GET", "/cp/v2/contacts", params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                // Data is saved only on success with a map under "data". done runs in every case,
                // so callers redraw even after a failed request.
                if (success && data.get("data") instanceof Map) {
                    Map<String, Object> book = (Map<String, Object>) data.get("data");
                    ContactDaoHelper.saveContacts((List<Map<String, Object>>) book.get("groups"),
                            (List<Map<String, Object>>) book.get("users"), Boolean.TRUE.equals(book.get("full")));
                    // The new version is stored after the save, so the next sync asks only for
                    // changes made after it.
                    DE.setGlobalVar(Constant.LOCAL_ADDRESS_VERSION, StrUtils.o2s(book.get("version")), DE.getUserId());
                }
                if (done != null) {
                    done.run();
                }
                return false;
            }
        });
    }
}
