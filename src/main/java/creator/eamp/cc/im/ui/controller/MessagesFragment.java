/*
 * Session list screen. showSessions reads sessions from local storage, totals their unread badges
 * for the refresh listener, and filters by the search text. refreshSessionNet first replaces local
 * storage with the server's list and then calls showSessions. Both run when the view is created. A
 * new-message broadcast triggers one or the other depending on its isNeedRefresh extra. Tapping a
 * session opens the chat screen. A group-creation result posts a new group session and opens it,
 * and a scan result goes to a subclass hook.
 */
package creator.eamp.cc.im.ui.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.eamp.cc.base.constant.Constant;
import core.eamp.cc.base.ui.adapter.BaseRecyclerAdapter;
import core.eamp.cc.base.ui.adapter.BaseViewHolder;
import core.eamp.cc.base.ui.fragment.BasicFragment;
import core.eamp.cc.base.utils.DateUtil;
import core.eamp.cc.base.utils.GlideUtil;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.config.EampConfig;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.im.R;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import creator.eamp.cc.im.moudle.MessageSession;

/**
 * 消息页：会话列表（最近的在前、未读数）、搜索、建群与扫码；新消息广播到来时刷新
 */
@SuppressWarnings("unchecked")
public class MessagesFragment extends BasicFragment {

    public interface OnSessionRefreshListener {
        /**
         * @param count 全部会话的未读数
         */
        void onSessionRefresh(int count);
    }

    /** 会话搜索框：点搜索时出现 */
    public static class SearchView extends AppCompatEditText {
        public SearchView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void show() {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Request codes that onActivityResult dispatches on.
     */
    private static final int REQUEST_CREATE_GROUP = 20001;
    private static final int REQUEST_SCAN = 2000;

    protected Toolbar toolbar;
    protected SearchView searchView;
    /**
     * The contacts from the latest group-creation result; each new result replaces them.
     */
    protected ArrayList<Contact> lastSelect = new ArrayList<>();
    private final List<MessageSession> sessions = new ArrayList<>();
    private BaseRecyclerAdapter<MessageSession> adapter;
    private OnSessionRefreshListener onSessionRefreshListener;

    private final BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // true fetches from the server first; otherwise the list is only redrawn from storage.
            if (intent.getBooleanExtra("isNeedRefresh", false)) {
                refreshSessionNet();
            } else {
                showSessions();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("消息");
        initToobarMenu();
        searchView = (SearchView) view.findViewById(R.id.session_search);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-filters the list against local storage.
                showSessions();
            }
        });
        RecyclerView list = (RecyclerView) view.findViewById(R.id.session_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BaseRecyclerAdapter<MessageSession>(getContext(), sessions, R.layout.item_session) {
            @Override
            public void convert(BaseViewHolder holder, MessageSession session) {
                holder.setText(R.id.session_title, session.getTitle());
                holder.setText(R.id.session_content, summary(session.getContent()));
                // A missing updateTime, read as 0, shows no time.
                holder.setText(R.id.session_time, session.getUpdateTime() > 0 ? DateUtil.getMessageTimestamp(getContext(), session.getUpdateTime()) : "");
                holder.setText(R.id.session_badge, String.valueOf(session.badgeNumber));
                // The badge is hidden when the count is below 1.
                holder.setGoneOrVi(R.id.session_badge, session.badgeNumber < 1);
                GlideUtil.getInstance().loadCircleImage(getContext(), R.drawable.icon_default_work, session.getSessionPic(),
                        (android.widget.ImageView) holder.getView(R.id.session_pic));
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                openSession(adapter.getItem(position).getSessionId());
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        list.setAdapter(adapter);
        // Registered on the host context, and unregistered in onDestroyView with the same
        // receiver.
        getContext().registerReceiver(newMessageReceiver, new IntentFilter(Constant.BROADCAST_NEW_MSG_COME));
        // The cached list shows at once, and the network refresh then replaces it.
        showSessions();
        refreshSessionNet();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(newMessageReceiver);
    }

    /**
     * 子类在此加工具栏菜单
     */
    protected void initToobarMenu() {
    }

    /**
     * 子类处理扫码结果
     */
    protected void dealAfterScanResult(Bundle bundle) {
    }

    public void setOnSessionRefreshListener(OnSessionRefreshListener listener) {
        onSessionRefreshListener = listener;
    }

    /**
     * 从服务端取会话列表存到本地再显示；界面还没建好时只存不显示
     */
    public void refreshSessionNet() {
        ServerEngine.serverCallRest("GET", "/im/v1/sessions", null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> params) {
                if (success && data.get("data") instanceof List) {
                    List<MessageSession> fresh = new ArrayList<>();
                    for (Map<String, Object> item : (List<Map<String, Object>>) data.get("data")) {
                        fresh.add(new MessageSession(item));
                    }
                    // The whole local table is replaced only on success; on failure the cached
                    // sessions are shown unchanged.
                    SessionDaoHelper.replaceAllSessions(fresh);
                }
                // Runs even on failure, so the listener still gets an unread total.
                showSessions();
                return false;
            }
        });
    }

    private void showSessions() {
        List<MessageSession> all = SessionDaoHelper.queryAllSessions();
        // The total covers every stored session, not just those that match the search.
        int unread = 0;
        for (MessageSession session : all) {
            unread += session.badgeNumber;
        }
        // The listener is told before the view check, so counts still arrive when this runs before
        // the view exists or after it is gone.
        if (onSessionRefreshListener != null) {
            onSessionRefreshListener.onSessionRefresh(unread);
        }
        // adapter is null until onCreateView, and getView is null outside the view's lifetime.
        if (adapter == null || getView() == null) {
            return;
        }
        String keyword = StrUtils.o2s(searchView.getText()).trim();
        sessions.clear();
        for (MessageSession session : all) {
            // A case-sensitive substring match on the title; e.g. "dev" matches "devops" but not
            // "Dev". An empty keyword keeps every session.
            if (keyword.isEmpty() || session.getTitle().contains(keyword)) {
                sessions.add(session);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static String summary(Map<String, Object> content) {
        if (content == null || content.isEmpty()) {
            return "";
        }
        String type = StrUtils.o2s(content.get("type"));
        // A missing type is treated as plain text.
        if ("text".equals(type) || StrUtils.isBlank(type)) {
            return StrUtils.o2s(content.get("text"));
        }
        return "picture".equals(type) ? "[图片]" : "file".equals(type) ? "[文件]" : "card".equals(type) ? "[卡片]" : "[消息]";
    }

    protected void openSession(String sessionId) {
        Intent intent = new Intent();
        intent.setClassName(getContext(), EampConfig.ChatActivity);
        intent.putExtra("sessionId", sessionId);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CREATE_GROUP) {
            lastSelect = (ArrayList<Contact>) data.getExtras().getSerializable("data");
            createGroup(lastSelect);
        } else if (requestCode == REQUEST_SCAN && data.getExtras() != null) {
            dealAfterScanResult(data.getExtras());
        }
    }

    /**
     * 和所选的人建一个群会话并打开
     */
    private void createGroup(List<Contact> members) {
        // With no members selected, no request is sent.
        if (members == null || members.isEmpty()) {
            return;
        }
        List<String> ids = new ArrayList<>();
        StringBuilder name = new StringBuilder();
        for (Contact member : members) {
            ids.add(member.getEmp_id());
            // Joins the names with "、" and no leading separator, e.g. members A and B give "A、B".
            name.append(name.length() == 0 ? "" : "、").append(StrUtils.o2s(member.getEmp_name()));
        }
        Map<String, Object> body = new HashMap<>();
        body.put("type", "group");
        body.put("members", ids);
        body.put("groupName", name.toString());
        showProgress("正在创建群聊...");
        ServerEngine.serverCallRest("POST", "/im/v1/sessions", null, body, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> params) {
                // The progress dialog is closed first, whatever the outcome.
                closeProgress();
                if (success && data.get("data") instanceof Map) {
                    MessageSession session = new MessageSession((Map<String, Object>) data.get("data"));
                    // The session is stored before showSessions runs, so the new group is already
                    // listed when it opens.
                    SessionDaoHelper.insertOrReplaceMessageSession(session);
                    showSessions();
                    openSession(session.getSessionId());
                } else {
                    ToastManager.getInstance(getContext()).showToast("创建群聊失败");
                }
                return false;
            }
        });
    }
}
