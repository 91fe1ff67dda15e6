/*
 * Searches the locally stored mail of one account and lists the hits. The account address and
 * password arrive as intent extras, and without an address the screen closes at once. Typing, the
 * search icon and switching tabs each call search, which starts a MyAsyncTask. The task queries
 * MailDatabaseManager off the main thread with a filter chosen by the selected tab. onPostExecute
 * then swaps the results into the shared list adapter and toggles the no-result panel. Tapping a
 * hit opens NewReciveMailDetailActivity with the mail and the account extras.
 */
package com.meltano.eamp.mail;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meltano.eamp.mail.adapter.MailListAdapter;
import com.meltano.eamp.mail.data.local.db.MailDatabaseManager;
import com.meltano.eamp.mail.data.local.entity.MailReceiver;
import com.meltano.eamp.mail.utils.MailUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewEmailSearchActivity  extends AppCompatActivity{
    private ImageView clearBtn;

    private TabLayout mTabLayout;
    private EditText searchContent;
    private RecyclerView recyclerView;
    private LinearLayout noResult;
    /**
     * Backs item clicks by position. It starts as the list handed to the adapter and is replaced
     * by each search result in onPostExecute.
     */
    private List<MailReceiver> mailReceiverList = new ArrayList<>();
    private MailListAdapter mailAdapter;
    /**
     * Passed on unchanged to the detail screen; userAddress also limits every database search to
     * this account.
     */
    private String userAddress, userPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                // Hides the soft keyboard first so it does not stay open over the previous screen.
                imm.hideSoftInputFromWindow(searchContent.getWindowToken(), 0);
                finish();
            }
        });

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        searchContent = (EditText) findViewById(R.id.et_search);
        userAddress = getIntent().getStringExtra("userAddress");
        userPassword = getIntent().getStringExtra("userPassword");
        // Checked before any listener or adapter is set up, so the early return leaves the screen
        // with no search wiring while it finishes.
        if (MailUtils.isBlank(userAddress)) {
            Toast.makeText(this, "未获取到用户信息无法查询!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        searchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank text, including the empty string set by the clear icon, empties the list
                // and hides the clear icon instead of querying.
                if (MailUtils.isBlank(s)) {
                    mailReceiverList.clear();
                    mailAdapter.notifyDataSetChanged();
                    clearBtn.setVisibility(View.GONE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                    // Each non-blank change starts a new query with the untrimmed text, whereas
                    // the icon and tab paths trim it first.
                    search(s.toString(), mTabLayout.getSelectedTabPosition());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearBtn = (ImageView) findViewById(R.id.iv_clear);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text goes through the watcher above, which clears the results.
                searchContent.setText("");
            }
        });

        findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MailUtils.isBlank(searchContent.getText().toString().trim())) {

                    search(searchContent.getText().toString().trim(), mTabLayout.getSelectedTabPosition());
                }
            }
        });

        noResult = (LinearLayout) findViewById(R.id.ll_no_result);

        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!MailUtils.isBlank(searchContent.getText().toString().trim())) {
                    // Re-runs the current text under the newly selected tab's filter.
                    search(searchContent.getText().toString().trim(), tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts on the same list object that item clicks index into.
        mailAdapter = new MailListAdapter(mailReceiverList, "INBOX");
        mailAdapter.setColors(getResources().getIntArray(R.array.email_head_color));
        recyclerView.setAdapter(mailAdapter);
        mailAdapter.setOnItemClickListener(new MailListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes mailReceiverList, which onPostExecute keeps pointing at the
                // list last given to the adapter.
                MailReceiver mailReceiver = mailReceiverList.get(position);
                jump2EmailDetial(mailReceiver);
            }
        });


    }

    private void jump2EmailDetial(MailReceiver mailReceiver) {

        // The mail goes to the detail screen as a map extra together with the account credentials.
        HashMap<String, String> mailMap = mailReceiver.toMailHashMap();
        Intent intent = new Intent();
        intent.putExtra("mail", mailMap);
        intent.putExtra("userAddress", userAddress);
        intent.putExtra("userPassword", userPassword);
        intent.setClass(NewEmailSearchActivity.this, NewReciveMailDetailActivity.class);
        startActivity(intent);
    }

    private void search(String key, int tab) {

        // The tab index travels as a string because every task parameter is a String. execute()
        // queues tasks on AsyncTask's default serial executor, so queries from fast typing finish
        // in the order they started.
        new MyAsyncTask().execute(key, String.valueOf(tab));
    }

    class MyAsyncTask extends AsyncTask<String, Void, List<MailReceiver>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<MailReceiver> doInBackground(String... params) {
            String s = params[0];
            int tab = Integer.valueOf(params[1]);
            List<MailReceiver> dataList;
            // Tab 0 searches all fields, 1 the receiver, 2 the sender, and any other index, for
            // example 3, the subject.
            if (tab == 0) {
                dataList = MailDatabaseManager.getInstance()
                        .searchMailListByKeyAndTypeAsync(userAddress, s, "all");
            } else if (tab == 1) {
                dataList = MailDatabaseManager.getInstance()
                        .searchMailListByKeyAndTypeAsync(userAddress, s, "receiver");
            } else if (tab == 2) {
                dataList = MailDatabaseManager.getInstance()
                        .searchMailListByKeyAndTypeAsync(userAddress, s, "sender");
            } else {
                dataList = MailDatabaseManager.getInstance()
                        .searchMailListByKeyAndTypeAsync(userAddress, s, "subject");
            }

            return dataList;
        }

        @Override
        protected void onPostExecute(List<MailReceiver> dataList) {
            super.onPostExecute(dataList);
            // Replacing the field keeps item clicks in step with the rows the adapter now shows.
            mailReceiverList = dataList;
            // An empty result hides the list and shows the no-result panel; any hits reverse that.
            if (dataList.size() == 0) {
                noResult.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                noResult.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            // The results are shown under the "INBOX" folder setting, the same one the adapter was
            // created with.
            mailAdapter.setListData4Folder(dataList, "INBOX");
            mailAdapter.notifyDataSetChanged();
        }
    }
}
