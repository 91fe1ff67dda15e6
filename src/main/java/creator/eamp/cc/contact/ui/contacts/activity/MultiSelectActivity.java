/*
 * Lets the user pick several people from the contact book and returns them. Contacts passed in
 * under "data" seed choosedData. A ContactBrowser shares that map and toggles entries as rows are
 * clicked. The toolbar action packs the map's values back under "data" with RESULT_OK. Back first
 * walks up the browser, and only leaves the screen at the top level.
 */
package creator.eamp.cc.contact.ui.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import core.eamp.cc.base.ui.basic.BaseActivity;
import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.ui.contacts.ContactBrowser;

/**
 * 选人：Bundle "data" 带入已选的人（ArrayList&lt;Contact&gt;），确定后以 "data" 返回所选
 */
public class MultiSelectActivity extends BaseActivity {

    /**
     * Keyed by emp_id, so duplicate entries in the input collapse to one. Insertion order makes
     * the result list the preselected people first, then new picks in click order. Unticking and
     * ticking again moves a person to the end.
     */
    protected Map<String, Contact> choosedData = new LinkedHashMap<>();
    private ContactBrowser browser;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select);
        if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("data") != null) {
            for (Contact contact : (List<Contact>) getIntent().getExtras().getSerializable("data")) {
                choosedData.put(contact.getEmp_id(), contact);
            }
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.create_toolbar);
        toolbar.setTitle("选择联系人");
        toolbar.setNavigationIcon(R.drawable.top_return_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.menu_contacts_mult_select_contact);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_mult_select) {
                    returnData();
                }
                return true;
            }
        });
        // The browser gets this same map, so every checkbox click changes choosedData directly.
        browser = new ContactBrowser(this, (RecyclerView) findViewById(R.id.contact_list),
                (TextView) findViewById(R.id.contact_path), choosedData);
        browser.showRoot();
        // showRoot has already drawn whatever is local. Only an empty book triggers a sync, and
        // the list is redrawn once it finishes, whatever the outcome.
        if (ContactDaoHelper.getRootGroups().isEmpty()) {
            ContactBrowser.sync(new Runnable() {
                @Override
                public void run() {
                    browser.showRoot();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // back returns false only at the top level. Before that, each press leaves search mode or
        // moves up one group.
        if (!browser.back()) {
            super.onBackPressed();
        }
    }

    protected void returnData() {
        Bundle bundle = new Bundle();
        // The values view is copied into an ArrayList so the Bundle gets a Serializable list.
        bundle.putSerializable("data", new ArrayList<>(choosedData.values()));
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }
}
