/*
 * Shows a paged list of approval requests filtered by status, with pull-to-refresh and load-more.
 * startType must be set before onCreateView, because the first query for page 1 reads it there.
 * queryApplyByPage sends the request, and its callback posts a Message tagged with the page number
 * to mHandler. mHandler replaces the list for page 1 or appends later pages, then hands the list
 * to the adapter. Tapping a row opens the detail screen, and a RESULT_OK from that screen reloads
 * page 1.
 */
package creator.eamp.cc.creator_approval.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import core.eamp.cc.base.ui.fragment.BasicFragment;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;

import creator.eamp.cc.creator_approval.R;
import creator.eamp.cc.creator_approval.ui.activity.ApprovalDetailActivity;
import creator.eamp.cc.creator_approval.ui.adapter.ApprovalFragmentAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApprovalListFragment extends BasicFragment {
    /**
     * Status filters chosen through startType; queryApplyByPage maps each one to an spStatus
     * value.
     */
    public static final int TYPE_WAIT_APPROVED = 0;
    public static final int TYPE_HAS_APPROVED = 1;
    public static final int TYPE_NOT_APPROVAL = 2;
    private static final String TAG = "ApprovalListFragment";
    /**
     * Message codes for mHandler; arg1 carries the page number that the reply belongs to.
     */
    private final int QUERY_APPLY_OK = 1001;
    private final int QUERY_APPLY_ERROR = 1002;
    private final int REQUEST_CODE_DETAILS = 10001;
    /**
     * After each successful load this is the same list object the adapter holds, so click
     * positions and rows agree.
     */
    private List<Map<String,Object>> dataList = new ArrayList<>();
    private XRefreshView mSwipeRefreshLayout;
    private ApprovalFragmentAdapter mAdapter;
    private TextView noDataText;
    /**
     * Also the page that a reply must match in mHandler to be applied.
     */
    private int currentPage = 1;//标记当前页
    /**
     * Total reported by the server across all pages; onLoadMore stops asking for pages once
     * dataList holds this many.
     */
    private int totalNumber = 0;//查询的总消息数量
    /**
     * Set through setStartType and read on every query; the default 0 equals TYPE_WAIT_APPROVED.
     */
    private int startType;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.approval_fragment,container,false);
        initView(contentView);
        // The first page is requested as soon as the view exists, using the startType set
        // beforehand.
        queryApplyByPage(currentPage);
        return contentView;
    }
    private void initView(View contentView) {
        Log.i(TAG, "initView: startType" + startType);
        noDataText = (TextView) contentView.findViewById(R.id.no_data_text);
        ListView recyclerView = (ListView) contentView.findViewById(R.id.approvla_recyclerview);
        mAdapter = new ApprovalFragmentAdapter(getContext());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), ApprovalDetailActivity.class);
                // position indexes the fragment's dataList, which was also given to the adapter,
                // so the extras come from the tapped row.
                intent.putExtra("spId",StrUtils.o2s(dataList.get(position).get("spId")));
                intent.putExtra("type",StrUtils.o2s(dataList.get(position).get("spApplyType")));
                intent.putExtra("createUserId",StrUtils.o2s(dataList.get(position).get("createUserId")));
                // Started for a result so that onActivityResult can reload the list when the
                // detail screen returns RESULT_OK.
                startActivityForResult(intent,REQUEST_CODE_DETAILS);
            }
        });
        mSwipeRefreshLayout = (XRefreshView) contentView.findViewById(R.id.reciver_pull_push_layout);
        mSwipeRefreshLayout.setPullRefreshEnable(true);
        mSwipeRefreshLayout.setPullLoadEnable(true);
        // With auto refresh and auto load-more off, pages load only from the user's pulls, the
        // first query or a detail result.
        mSwipeRefreshLayout.setAutoRefresh(false);
        mSwipeRefreshLayout.setAutoLoadMore(false);
        mSwipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // A refresh always restarts at page 1, and its reply then replaces the whole list.
                currentPage = 1;
                queryApplyByPage(currentPage);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Example: with a total of 23 and 20 rows loaded, the next page is requested; with
                // all 23 loaded, a toast is shown and the footer is closed.
                if(dataList.size() < totalNumber){
                    currentPage ++;
                    queryApplyByPage(currentPage);
                }else{
                    ToastManager.getInstance(getContext()).showToast("没有更多数据加载了");
                    mSwipeRefreshLayout.stopLoadMore();
                }
            }
        });
    }
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A reply for a page other than the one now wanted (a refresh came meanwhile) is dropped.
            if (msg.arg1 != currentPage) {
                return false;
            }
            switch (msg.what){
                case QUERY_APPLY_OK:
                    mSwipeRefreshLayout.stopLoadMore();
                    mSwipeRefreshLayout.stopRefresh();
                    if(currentPage == 1 ){
                        // Page 1 takes the server's list object itself; later pages are appended
                        // to that list.
                        dataList = (List<Map<String, Object>>) msg.obj;
                    }else {
                        dataList.addAll((List<Map<String, Object>>) msg.obj);
                    }
                    if(dataList.size() > 0){
                        noDataText.setVisibility(View.GONE);
                    }else {
                        noDataText.setVisibility(View.VISIBLE);
                    }
                    // Passed again on every reply because page 1 swaps in a new list object.
                    mAdapter.setDataList(dataList);
                    mAdapter.notifyDataSetChanged();
                    break;
                case QUERY_APPLY_ERROR:
                    // A page that failed to load is asked for again on the next load-more.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    mSwipeRefreshLayout.stopLoadMore();
                    mSwipeRefreshLayout.stopRefresh();
                    ToastManager.getInstance(getContext()).showToast("服务器繁忙，请稍后再试。");
                    break;
            }
            return false;
        }
    });

    private void queryApplyByPage(final int index){
        Map<String,Object> params = new HashMap<>();
        params.put("pageNo",index+"");
        // Any other startType sends no spStatus.
        if(startType == TYPE_HAS_APPROVED){
            params.put("spStatus","pass");
        }else if(startType == TYPE_NOT_APPROVAL){
            params.put("spStatus","reject");
        }else if(startType == TYPE_WAIT_APPROVED){
            params.put("spStatus","examining");
        }
        ServerEngine.serverCall("queryExamineApplyByPage", params, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                Message msg = Message.obtain();
                // Tags the reply with its page so that mHandler can drop a reply overtaken by a
                // later refresh.
                msg.arg1 = index;
                closeProgress();
                if (success) {
                    // total arrives as a Double, for example 23.0 becomes 23. A missing total
                    // counts as 0.
                    totalNumber = data.get("total") instanceof Number ? ((Number) data.get("total")).intValue() : 0;
                    msg.obj = data.get("contents");
                    msg.what = QUERY_APPLY_OK;
                } else {
                    msg.obj = desc;
                    msg.what = QUERY_APPLY_ERROR;
                }
                // The callback only posts to mHandler; the list and the views change inside
                // handleMessage.
                mHandler.sendMessage(msg);
                return true;
            }
        });
    }

    public int getStartType() {
        return startType;
    }

    public void setStartType(int startType) {
        this.startType = startType;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and results leave the list as it is.
        if (requestCode == REQUEST_CODE_DETAILS && resultCode == Activity.RESULT_OK) {
            currentPage = 1;
            queryApplyByPage(currentPage);
        }
    }
}
