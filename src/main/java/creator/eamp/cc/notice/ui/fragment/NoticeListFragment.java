/*
 * A paged, pull-to-refresh list of notices that were either received or created, chosen by
 * startType. setStartType must be called before the view is created, because initView gives
 * startType to the adapter and every request sends it as the type. The first page loads when the
 * view is created; pulling down reloads page 1, and pulling up loads the next page while fewer
 * rows are loaded than the server's total. Each response is posted to mHandler, which replaces the
 * list on page 1 or appends to it on later pages, or steps the page back on an error. Tapping a
 * row opens the notice detail, and a RESULT_OK return reloads from page 1.
 */
package creator.eamp.cc.notice.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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

import creator.eamp.cc.notice.R;
import creator.eamp.cc.notice.ui.actvity.NoticeDetailActivity;
import creator.eamp.cc.notice.ui.adapter.NoticeFragmentAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公告列表
 */
public class NoticeListFragment extends BasicFragment {
    /**
     * Request code used to recognise the return from NoticeDetailActivity in onActivityResult.
     */
    private final int REQUEST_CODE_DETAILS = 10001;


    /**
     * 接收人通知
     */
    public static final int TYPE_RECEIVE_NOTICE = 0;
    /**
     * 发布人通知
     */
    public static final int TYPE_RELEASE_NOTICE = 1;
    /**
     * Message codes that tell mHandler whether a page request succeeded.
     */
    private final int QUERY_NOTICE_OK = 1001;
    private final int QUERY_NOTICE_ERROR = 1002;

    /**
     * Page 1 replaces this reference with the server's list, and later pages are appended to it;
     * the adapter is re-pointed at it after each response.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private NoticeFragmentAdapter mAdapter;

    /**
     * Defaults to 0, which requests received notices, if setStartType is never called.
     */
    private int startType;
    private TextView noDataText;
    private XRefreshView mSwipeRefreshLayout;
    /**
     * A 1-based page number that is moved forward before a load-more request and moved back if
     * that request fails.
     */
    private int currentPage = 1;
    /**
     * The server's total row count from the latest response; load-more stops once dataList reaches
     * it.
     */
    private int totalNumber = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.notice_fragment, container, false);
        initView(contentView);
        queryNoticeByPage(currentPage);
        return contentView;
    }

    private void initView(View contentView) {
        noDataText = (TextView) contentView.findViewById(R.id.no_data_text);
        ListView recyclerView = (ListView) contentView.findViewById(R.id.notice_recyclerview);
        // startType is read only once here, so changing it later does not change the row layout.
        mAdapter = new NoticeFragmentAdapter(getContext(), startType);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), NoticeDetailActivity.class);
                intent.putExtra("noticeId", StrUtils.o2s(dataList.get(position).get("noticeId")));
                // Started for a result so that a RESULT_OK return can trigger refreshData.
                startActivityForResult(intent, REQUEST_CODE_DETAILS);
            }
        });
        mSwipeRefreshLayout = (XRefreshView) contentView.findViewById(R.id.reciver_pull_push_layout);
        mSwipeRefreshLayout.setPullRefreshEnable(true);
        mSwipeRefreshLayout.setPullLoadEnable(true);
        // Automatic refresh and load-more are off, so requests happen only on user gestures, at
        // view creation, or through refreshData.
        mSwipeRefreshLayout.setAutoRefresh(false);
        mSwipeRefreshLayout.setAutoLoadMore(false);
        mSwipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                currentPage = 1;
                queryNoticeByPage(currentPage);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // For example, with a total of 25 and 20 rows loaded, page 2 is requested; with 25
                // rows loaded, the toast is shown and the footer stops.
                if (dataList.size() < totalNumber) {
                    currentPage++;
                    queryNoticeByPage(currentPage);
                } else {
                    ToastManager.getInstance(getContext()).showToast("没有更多数据加载了");
                    mSwipeRefreshLayout.stopLoadMore();
                }
            }
        });
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY_NOTICE_OK:
                    // Both indicators are stopped because the handler does not know whether a
                    // refresh or a load-more started the request.
                    mSwipeRefreshLayout.stopLoadMore();
                    mSwipeRefreshLayout.stopRefresh();
                    Map<String, Object> data = (Map<String, Object>) msg.obj;

                    // total arrives as a Double and is truncated to an int; a missing total counts as 0.
                    totalNumber = data.get("total") instanceof Number ? ((Number) data.get("total")).intValue() : 0;
                    if (currentPage == 1) {
                        // On page 1 the list is replaced with the response's contents, so any rows
                        // from earlier pages are dropped.
                        dataList = (List<Map<String, Object>>) data.get("contents");
                    } else {
                        // Later pages are added to the end of the current list, keeping the
                        // earlier rows.
                        dataList.addAll((List<Map<String, Object>>) data.get("contents"));
                    }

                    //判断空页的显示
                    if (dataList.size() > 0) {
                        noDataText.setVisibility(View.GONE);
                    } else {
                        noDataText.setVisibility(View.VISIBLE);
                    }

                    // The adapter is given the list again because page 1 may have replaced the
                    // dataList reference.
                    mAdapter.setDataList(dataList);
                    mAdapter.notifyDataSetChanged();
                    break;
                case QUERY_NOTICE_ERROR:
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

    /**
     * pageNo is sent as a string, for example "2"; type is "receive" for 0 and "create" for 1, and
     * no type is sent for any other startType.
     */
    private void queryNoticeByPage(int pageNo) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", "" + pageNo);
        if (startType == 0) {
            params.put("type", "receive");
        } else if (startType == 1) {
            params.put("type", "create");
        }

        ServerEngine.serverCallRest("GET", "/app/v1/notices", params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                // Message.obtain takes a message from the shared pool instead of creating a new
                // one.
                Message msg = Message.obtain();
                closeProgress();
                if (success) {
                    // On success the handler receives only the response's "data" map, which is
                    // expected to hold "total" and "contents".
                    msg.obj = data.get("data");
                    msg.what = QUERY_NOTICE_OK;
                } else {
                    msg.obj = desc;
                    msg.what = QUERY_NOTICE_ERROR;
                }
                // Results are handled in mHandler, whose callback runs on the thread that created
                // the fragment's fields.
                mHandler.sendMessage(msg);
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the detail screen reloads the list; any other result leaves
        // it as it is.
        if (requestCode == REQUEST_CODE_DETAILS && resultCode == Activity.RESULT_OK) {
            refreshData();
        }
    }

    /**
     * Resets to page 1 and reloads it; the handler then replaces the list instead of appending to
     * it.
     */
    public void refreshData() {
        currentPage = 1;
        queryNoticeByPage(currentPage);
    }


    /**
     * 获取fragment的初始化类型:接收或者是发布
     */
    public int getStartType() {
        return startType;
    }

    /**
     * Must be called before onCreateView, because initView and every page request read this value.
     */
    public void setStartType(int startType) {
        this.startType = startType;
    }
}
