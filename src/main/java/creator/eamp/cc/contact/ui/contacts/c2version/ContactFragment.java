/*
 * Contacts tab: a browse-only ContactBrowser driven by a search box. Local data is shown at once,
 * then a server sync runs and the root list is redrawn when it completes. A result for
 * REFRESH_CONTACT starts another sync.
 */
package creator.eamp.cc.contact.ui.contacts.c2version;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import core.eamp.cc.base.ui.fragment.BasicFragment;
import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.ui.contacts.ContactBrowser;

/**
 * 通讯录页：同步服务端通讯录，按机构浏览，按姓名或拼音搜索
 */
public class ContactFragment extends BasicFragment {

    /**
     * Only results with this request code trigger a re-sync, and resultCode is not checked.
     */
    private static final int REFRESH_CONTACT = 1000;

    private ContactBrowser browser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        ((Toolbar) view.findViewById(R.id.contact_toolbar)).setTitle("通讯录");
        // A null chosen map makes the browser browse-only, with no checkboxes.
        browser = new ContactBrowser(getContext(), (RecyclerView) view.findViewById(R.id.contact_list),
                (TextView) view.findViewById(R.id.contact_path), null);
        ((EditText) view.findViewById(R.id.contact_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit runs a new local search. Clearing the box makes search restore the
                // list shown before searching.
                browser.search(s.toString());
            }
        });
        browser.showRoot();
        refresh();
        return view;
    }

    private void refresh() {
        ContactBrowser.sync(new Runnable() {
            @Override
            public void run() {
                // The sync can finish after the fragment is removed; isAdded skips the redraw in
                // that case.
                if (isAdded()) {
                    browser.showRoot();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // browser is null if the view was never created, so the re-sync is skipped.
        if (requestCode == REFRESH_CONTACT && browser != null) {
            refresh();
        }
    }
}
