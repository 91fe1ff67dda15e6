/*
 * Shows the workstation screen: a week calendar with a swipeable card list of schedule items as a
 * header, above a list of app groups that each hold a four-column grid of app icons. App data is
 * fetched from the server, written to the local PublicAccount store, and then read back and
 * grouped on the main thread via mHandler. Schedules for the shown week are fetched on each week
 * change and spread over the seven Day objects by makeDayData, after which refreshWeekDay redraws
 * the day strip and the cards. The fields calendar, dayList and isSelectNum are the state shared
 * by the week navigation, the day clicks and the schedule loading, and refreshWeekDay must run
 * after any of them changes.
 */
package eamp.cc.com.eamp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.ui.fragment.BasicFragment;
import core.eamp.cc.base.utils.DateUtil;
import core.eamp.cc.base.utils.GlideUtil;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;

import creator.eamp.cc.contact.db.dbhelper.PublicAccountHelper;
import creator.eamp.cc.contact.db.entity.PublicAccount;
import creator.eamp.cc.creator_extrawork.EampReactActivity;

import eamp.cc.com.eamp.R;
import core.eamp.cc.base.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.base.ui.adapter.HeaderAndFooterWrapper;
import eamp.cc.com.eamp.ui.adapter.recyclerAdapter.RecyclerAdapter;
import eamp.cc.com.eamp.ui.adapter.viewHolder.ViewHolder;
import eamp.cc.com.eamp.ui.entity.Day;
import eamp.cc.com.eamp.ui.utils.CalendarUtils;
import eamp.cc.com.eamp.ui.utils.PubJumpUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作配置台
 */
public class PubAccountFragment extends BasicFragment {
    /**
     * Message codes for the app request; they share mHandler with the schedule codes, so all four
     * values must stay distinct.
     */
    private static final int REFRESH_APP_OK = 1002;
    private static final int REFRESH_APP_ERR = 1003;
    /**
     * horizontalRecyclerView is reassigned on every row bind, so it only ever points at the grid
     * of the row bound most recently.
     */
    RecyclerView recyclerView, horizontalRecyclerView;
    HeaderAndFooterWrapper headerAndFooterWrapper;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerAdapter myRecyclerAdapter;
    /**
     * Replaced by a new adapter each time a group row is bound; each nested grid keeps its own
     * instance.
     */
    RecyclerAdapter gridAdapter; // 一行四个的adapter

    /**
     * One representative account per group, built by publicAccountClassification; the row adapter
     * reads this field directly, so it must be replaced together with a setList call.
     */
    private List<PublicAccount> appList = new ArrayList<PublicAccount>();


    //日历排位参数
    Calendar calendar;
    private TextView dataText;//顶部日期文本
    private LinearLayout dayLinearLayout;//七天的内层日期总布局
    private RecyclerView schduleRecyclerView;
    /**
     * Schedule message codes for mHandler; GET_SCHEDULE_ERROR reaches the default branch, which
     * does nothing.
     */
    private final int GET_SCHEDULE_OK = 1001;
    private final int GET_SCHEDULE_ERROR = 1004;
    private RecyclerAdapter schduleAdapter;
    private TextView noSchdule, current_page;
    /**
     * Raw schedule maps from the last successful schedule request; makeDayData reads them.
     */
    private List<Map<String, Object>> schduleDataList = new ArrayList<>();
    /**
     * The days of the week built around calendar, in the order the day strip children are laid
     * out; makeDayData relies on it being chronological.
     */
    private List<Day> dayList = new ArrayList<>();
    /**
     * Day of year of the selected day, kept as a string and compared in refreshWeekDay against
     * each Day's DAY_OF_YEAR.
     */
    private String isSelectNum = "";//当前选中

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The header is inflated separately and handed to the HeaderAndFooterWrapper in initView,
        // so it scrolls together with the app groups.
        View view = inflater.inflate(R.layout.fragment_main_apps, container, false);
        View headView = inflater.inflate(R.layout.schedule_head_view, container, false);
        initView(view, headView);
        initData();
        return view;
    }

    /**
     * Set in onAttach only when the host context implements the interface; otherwise it stays null
     * and every call site checks for that.
     */
    private OnAppRefreshCompleteListener appRefreshCompleteListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the listener causes only a logged ClassCastException, not
        // a crash.
        try {
            appRefreshCompleteListener = (OnAppRefreshCompleteListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    private void initView(View view, View headView) {
        calendar = Calendar.getInstance();//当前时间
        // Today is selected initially, so refreshWeekDay highlights it and shows its schedule
        // cards.
        isSelectNum = "" + calendar.get(Calendar.DAY_OF_YEAR);
        selectTime = calendar.getTimeInMillis();
        // Both arguments are "now" at this point; prev and next later pass the shifted calendar
        // and a fresh instance.
        dayList = CalendarUtils.getWeekDay(calendar, Calendar.getInstance());
        dataText = (TextView) headView.findViewById(R.id.title);
        headView.findViewById(R.id.prev).setOnClickListener(mOnClickAvoidForceListener);
        headView.findViewById(R.id.next).setOnClickListener(mOnClickAvoidForceListener);
        headView.findViewById(R.id.add_schedule).setOnClickListener(mOnClickAvoidForceListener);
        dayLinearLayout = (LinearLayout) headView.findViewById(R.id.weeks);


        noSchdule = (TextView) headView.findViewById(R.id.no_schdule);
        noSchdule.setVisibility(View.GONE);
        current_page = (TextView) headView.findViewById(R.id.current_count);

        // The schedule cards scroll horizontally and the PagerSnapHelper snaps them one card per
        // page.
        schduleRecyclerView = (RecyclerView) headView.findViewById(R.id.schdule_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        schduleRecyclerView.setLayoutManager(layoutManager);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(schduleRecyclerView);

        // Once scrolling settles, the pager label becomes the position of the last fully visible
        // card plus one over the item count, e.g. third card of five gives "3/5".
        schduleRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的ItemPosition
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();
                    current_page.setText("" + (lastVisibleItem + 1) + "/" + totalItemCount);
                }
            }
        });


        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; the index maps Monday (2) to 0,
        // Wednesday (4) to 2 and Sunday (1) to the last entry, so the initial card list is
        // today's.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        schduleAdapter = new RecyclerAdapter<Map<String, Object>>(getContext(), dayList.get(day == 1 ? dayList.size() - 1 : day - 2).getDaySchduleList(), R.layout.schdule_recyclerview_item) {
            @Override
            public void convert(ViewHolder holder, Map<String, Object> map) {
                holder.setText(R.id.schdule_title, StrUtils.o2s(map.get("scheduleContent")));
                // Start and end are read as Double and formatted as "yyyy-MM-dd HH:mm", 16
                // characters, so the date is chars 0–9 and the time starts at index 11.
                String startTime = DateUtil.getTimeFormat(DateUtil.DoubleToLong((Double) map.get("startTime")), "yyyy-MM-dd HH:mm");
                String endTime = DateUtil.getTimeFormat(DateUtil.DoubleToLong((Double) map.get("endTime")), "yyyy-MM-dd HH:mm");
                String time;
                // Same-day items show only the times, e.g. "09:00 — 17:30"; items spanning days
                // drop the year and turn "MM-dd HH:mm" into "MM月dd日 HH:mm" on both ends; shorter
                // strings are shown as formatted.
                if (startTime.length() > 11 && endTime.length() > 11) {
                    if (startTime.substring(0, 10).equals(endTime.substring(0, 10))) {
                        time = startTime.substring(11, startTime.length()) + " — " + endTime.substring(11, endTime.length());
                    } else {
                        time = startTime.substring(5, startTime.length()).replace("-", "月").replace(" ", "日 ") + " — " + endTime.substring(5, endTime.length()).replace("-", "月").replace(" ", "日 ");
                    }
                } else {
                    time = startTime + " — " + endTime;
                }

                holder.setText(R.id.schdule_contont, time);

            }
        };
        schduleAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder vh, int position) {
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder vh, int position) {
                return false;
            }
        });
        schduleRecyclerView.setAdapter(schduleAdapter);

        // 设置toolbar；
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.app_station_toolbar);
        toolbar.setTitle("工作台");

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.main_app_swipe);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimaryEdit));

        recyclerView = (RecyclerView) view.findViewById(R.id.main_app_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The row layout is filled in onBindViewHolder rather than convert because each row needs
        // the group's position to query its members and build a nested grid.
        myRecyclerAdapter = new RecyclerAdapter<PublicAccount>(getContext(), appList, R.layout.recyclerview_item_work_stand_vertical) {
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                //添加子四列recyclerview
                horizontalRecyclerView = (RecyclerView) holder.getView(R.id.recyclerview_grid);
                horizontalRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
                //将同级的元素全部遍历赋值
                final List<PublicAccount> publicAccountList = PublicAccountHelper.getPublicAccountByGroupId(StrUtils.o2s(appList.get(position).getGroupId()));
                gridAdapter = new RecyclerAdapter<PublicAccount>(getActivity(), publicAccountList, R.layout.recyclerview_item_work_stand_grid) {
                    @Override
                    public void convert(ViewHolder holder, final PublicAccount publicAccount) {
                        holder.setText(R.id.homeAppTitle, publicAccount.appName);
                        String urlN = StrUtils.o2s(publicAccount.headImg);
                        GlideUtil.getInstance().loadImage(getContext(), R.drawable.icon_default_work, urlN, (ImageView) holder.getView(R.id.homeAppImg));
                    }
                };
                horizontalRecyclerView.setAdapter(gridAdapter);
                gridAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder vh, int subPosition) {
                        // The list is queried again at click time so subPosition indexes the
                        // group's current members rather than the list captured at bind time.
                        List<PublicAccount> publicAccountList = PublicAccountHelper.getPublicAccountByGroupId(StrUtils.o2s(appList.get(position).getGroupId()));
                        PublicAccount publicAccount = publicAccountList.get(subPosition);
                        PubJumpUtils.pubJumpTo(getActivity(), publicAccount);
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder vh, int subPosition) {
                        return false;
                    }
                });
                // Row title is the group name followed by the member count, e.g. a group of six
                // apps shows "name (6)".
                holder.setText(R.id.application_type, StrUtils.o2s(appList.get(position).getGroupName()) + " (" + publicAccountList.size() + ")");
                holder.setOnClickListener(R.id.look_all, new OnClickAvoidForceListener() {
                    @Override
                    public void onClickAvoidForce(View v) {

                    }
                });
            }

            @Override
            public void convert(ViewHolder holder, PublicAccount application) {

            }
        };
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshApps();
            }
        });

        // Called here as well as after each successful app load, so the host hears once when the
        // view is built even before any data arrives.
        if (appRefreshCompleteListener != null) {
            appRefreshCompleteListener.onAppRefreshComplete();
        }
        // The wrapper is what the RecyclerView shows, so data changes are announced through
        // headerAndFooterWrapper rather than myRecyclerAdapter.
        headerAndFooterWrapper = new HeaderAndFooterWrapper(myRecyclerAdapter);
        headerAndFooterWrapper.addHeaderView(headView);
        recyclerView.setAdapter(headerAndFooterWrapper);
    }

    /**
     * Field initializers run at construction, before onCreateView, so this listener is already set
     * when initView attaches it to the header buttons.
     */
    private OnClickAvoidForceListener mOnClickAvoidForceListener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View v) {
            switch (v.getId()) {
                case R.id.prev:
                    prev();
                    break;
                case R.id.next:
                    next();
                    break;
                case R.id.add_schedule:
                    // Opens the schedule-entry screen by passing the app id PUB_SCHEDULE to
                    // EampReactActivity.
                    Intent intent = new Intent();
                    intent.setClass(getContext(), EampReactActivity.class);
                    intent.putExtra("appId", "PUB_SCHEDULE");
                    startActivity(intent);
                    break;
            }

        }
    };

    public void prev() {
        // Moves the anchor back one week, rebuilds the seven days, redraws the strip with the old
        // schedule lists, then requests the new week's schedules, which redraw again when they
        // arrive.
        calendar.add(Calendar.DATE, -7);
        dayList = CalendarUtils.getWeekDay(calendar, Calendar.getInstance());
        refreshWeekDay();
        getOutSchdule();
    }

    public void next() {
        calendar.add(Calendar.DATE, +7);
        dayList = CalendarUtils.getWeekDay(calendar, Calendar.getInstance());
        refreshWeekDay();
        getOutSchdule();
    }

    /**
     * refreshApps and getOutSchdule are asynchronous, so refreshWeekDay first draws the week
     * without schedule markers; the handler redraws once data arrives.
     */
    private void initData() {
        refreshApps();
        refreshWeekDay();
        getOutSchdule();
    }

    private void refreshWeekDay() {
        // The title uses the anchor calendar, giving year, month (MONTH is zero-based, hence +1)
        // and week of month, e.g. "2024年3月  第2周" for a March anchor in its second week.
        dataText.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月  第" + calendar.get(Calendar.WEEK_OF_MONTH) + "周");
        for (int i = 0; i < dayList.size(); i++) {
            final Day day = dayList.get(i);//请求的数据源

            //根据索引获取layout内层布局
            RelativeLayout relativeLayout = (RelativeLayout) dayLinearLayout.getChildAt(i);

            // Day i of the list is drawn into child i of the weeks layout, so the layout needs at
            // least as many children as dayList has entries.
            RelativeLayout selectBg = (RelativeLayout) relativeLayout.findViewById(R.id.select_background);
            TextView dayText = (TextView) relativeLayout.findViewById(R.id.text_day);

            // Only the selected day swaps its schedule list into the card adapter and resets the
            // pager label to "1/n", or shows the empty text when it has no items.
            if (isSelectNum.equals("" + day.mCalendar.get(Calendar.DAY_OF_YEAR))) {
                selectBg.setBackgroundResource(R.drawable.icon_today);
                if (day.getDaySchduleList().size() > 0) {
                    noSchdule.setVisibility(View.GONE);
                    current_page.setVisibility(View.VISIBLE);
                    current_page.setText("1/" + day.getDaySchduleList().size());
                } else {
                    noSchdule.setVisibility(View.VISIBLE);
                    current_page.setVisibility(View.GONE);
                }
                schduleAdapter.setList(day.getDaySchduleList());
                schduleAdapter.notifyDataSetChanged();
            } else {
                selectBg.setBackground(null);
            }
            //背底标签
            if (day.afternoon && day.morning) {
                // The background marker reflects makeDayData's flags: both halves, afternoon only
                // (bottom), morning only (top) or none.
                dayText.setBackgroundResource(R.drawable.icon_day_all);
            } else if (day.afternoon && !day.morning) {
                dayText.setBackgroundResource(R.drawable.icon_day_bottom);
            } else if (!day.afternoon && day.morning) {
                dayText.setBackgroundResource(R.drawable.icon_day_top);
            } else {
                dayText.setBackground(null);
            }

            dayText.setText("" + day.mCalendar.get(Calendar.DAY_OF_MONTH));


            // A click selects that day and redraws the whole strip, which also re-registers these
            // listeners and moves the highlight.
            selectBg.setOnClickListener(new OnClickAvoidForceListener() {
                @Override
                public void onClickAvoidForce(View v) {

                    isSelectNum = "" + day.mCalendar.get(Calendar.DAY_OF_YEAR);
                    selectTime = day.mCalendar.getTimeInMillis();
                    refreshWeekDay();
                }
            });
        }
    }

    /**
     * 获取区间
     */
    private void getOutSchdule() {
        Map<String, Object> paraMap = new HashMap<String, Object>();

        // The request covers the first through last day of dayList, formatted the same way
        // makeDayData later matches days.
        String startTime = DateUtil.getFormatDateYMDString(dayList.get(0).mCalendar.getTime());
        String endTime = DateUtil.getFormatDateYMDString(dayList.get(dayList.size() - 1).mCalendar.getTime());
        paraMap.put("startTime", startTime);
        paraMap.put("endTime", endTime);

        // The callback may arrive off the main thread, so results are passed through mHandler,
        // which handles them on the thread that created the fragment.
        ServerEngine.serverCallRest("GET", "/app/v1/schedules", paraMap, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean bFlag, int rCode, String rStr, Map<String, Object> request_params) {

                if (bFlag) {
                    Message msg = Message.obtain();
                    msg.what = GET_SCHEDULE_OK;
                    msg.obj = data.get("data");
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(GET_SCHEDULE_ERROR);
                }

                return false;
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The main screen loads the apps before this page is shown; they are stored, and
            // there is no page to update yet.
            if (getView() == null) {
                return;
            }
            switch (msg.what) {
                // On success the grouping is rebuilt from the local store (which refreshApps has
                // just updated), handed to the adapter because appList is a new list, and the
                // refresh spinner is stopped.
                case REFRESH_APP_OK:
                    publicAccountClassification();
                    myRecyclerAdapter.setList(appList);
                    headerAndFooterWrapper.notifyDataSetChanged();
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    if (appRefreshCompleteListener != null) {
                        appRefreshCompleteListener.onAppRefreshComplete();
                    }
                    break;
                // On failure the groups are still rebuilt from what the local store already holds,
                // so previously saved apps keep showing alongside the error toast.
                case REFRESH_APP_ERR:
                    publicAccountClassification();
                    myRecyclerAdapter.setList(appList);
                    headerAndFooterWrapper.notifyDataSetChanged();
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    ToastManager.getInstance(getContext()).showToast("获取应用失败");
                    break;
                // An empty or missing schedule list skips makeDayData, so each Day keeps whatever
                // lists it already holds.
                case GET_SCHEDULE_OK:
                    schduleDataList = (List<Map<String, Object>>) msg.obj;
                    if (schduleDataList != null && schduleDataList.size() > 0) {
                        makeDayData();//保存每一天的日程表
                        refreshWeekDay();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Map<String, Object> clickAppp;
    private long selectTime;

    public void refreshApps() {
        // Requests the user's app entry points; a non-empty result replaces the local store before
        // the handler reads it back.
        String path = "/aip/v1/portal/entrypoints";
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("type", "app");
        paramMap.put("userId", DE.getUserId());
        ServerEngine.serverCallRest("GET", path, paramMap, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean bFlag, int rCode, String rStr, Map<String, Object> request_params) {
                if (bFlag && data != null) {
                    List<Map<String, Object>> allApplications = (List<Map<String, Object>>) data.get("data");
                    if (allApplications != null && allApplications.size() > 0) {
                        PublicAccountHelper.updataDBwithSQLiteStatement(allApplications);
                    }
                }
                // bFlag alone decides success, so a successful reply with no data still regroups
                // whatever the local store holds.
                mHandler.sendEmptyMessage(bFlag ? REFRESH_APP_OK : REFRESH_APP_ERR);
                return false;
            }
        });
    }


    /**
     * 本地查询应用
     */
    private void publicAccountClassification() {
        // 应用数据分组；
        List<PublicAccount>  allPublicAccount = PublicAccountHelper.getAllPublicAccount();
        // Keeps the first account seen for each group id, in first-seen order; e.g. groups A, A,
        // B, A, C yield three entries: the first A, the B and the C.
        List<PublicAccount> applicationTypes = new ArrayList<PublicAccount>();
        if (allPublicAccount != null && allPublicAccount.size() > 0) {
            applicationTypes.add(allPublicAccount.get(0));

            for (int i = 1; i < allPublicAccount.size(); i++) { // 遍历所有的返回结果；

                boolean isNewType = false; // 默认不是新数据；
                // isNewType ends true only if no kept group matched: a match sets false and stops
                // the scan, and the list is never empty here because the first account is added
                // before the loop.
                for (int j = 0; j < applicationTypes.size(); j++) { // 遍历，将当前遍历出来的和原来的数据对比；

                    PublicAccount application = allPublicAccount.get(i);
                    PublicAccount applicationType = applicationTypes.get(j);
                    if (StrUtils.o2s(application.getGroupId()).equals(StrUtils.o2s(applicationType.getGroupId()))) {
                        isNewType = false;
                        break;
                    } else {
                        isNewType = true;
                    }
                }
                if (isNewType) {
                    applicationTypes.add(allPublicAccount.get(i));
                }
            }
        }

        // Replaces the list reference rather than filling it, which is why callers follow this
        // with myRecyclerAdapter.setList(appList).
        appList = applicationTypes;
    }

    /**
     * 获取一周日程后将每天全部车分类
     */
    private void makeDayData() {
        // 清空之前日程数据
        for (int i = 0; i < dayList.size(); i++) {
            // Only the schedule lists are emptied here; each Day object stays the same instance in
            // dayList.
            Day clearDay = dayList.get(i);
            clearDay.getDaySchduleList().clear();
            dayList.set(i, clearDay);
        }


        // Each schedule is placed by scanning days in order, with flag recording how far its span
        // has been matched; the ordering of dayList is what lets flag 2 carry from the start day
        // into later days.
        for (Map<String, Object> map : schduleDataList) {
            int flag = 0;//0,这一周都没有,1这一天有一天内·全显示，2两天段值·，3中间段值·显示，4跨天包含区间冲点
            // Dates are formatted with the day first so a day's date string can be matched by
            // substring; matching needs getFormatDateYMDString to produce the same digits as the
            // yyyyMMdd part.
            String startTime = DateUtil.getTimeFormat(DateUtil.DoubleToLong((Double) map.get("startTime")), "yyyyMMdd HH:mm");
            String endTime = DateUtil.getTimeFormat(DateUtil.DoubleToLong((Double) map.get("endTime")), "yyyyMMdd HH:mm");
            String startHHMM = DateUtil.getTimeFormat(DateUtil.DoubleToLong((Double) map.get("startTime")), "HH:mm");
            String endHHMM = DateUtil.getTimeFormat(DateUtil.DoubleToLong((Double) map.get("endTime")), "HH:mm");
            // Trace, start Tuesday 10:00, end Thursday 15:00, Monday-first week: Monday matches
            // nothing, Tuesday takes the start (morning, so both halves, flag 2), Wednesday hits
            // the flag-2 middle branch (both halves), Thursday takes the end with flag 2
            // (afternoon end, so both halves, flag 3) and the scan stops.
            for (int i = 0; i < dayList.size(); i++) {
                Day day = dayList.get(i);
                String date = DateUtil.getFormatDateYMDString(day.mCalendar.getTime());

                //都在一天，则为
                if (startTime.contains(date) && endTime.contains(date)) {
                    // Start and end both fall on this day, so only the halves they touch are
                    // marked, e.g. 09:00–11:00 marks morning only and 11:00–14:00 marks both.
                    day.getDaySchduleList().add(map);
                    if (isMorning(startHHMM)) {
                        day.morning = true;//该日程为上午日程
                    } else {
                        day.afternoon = true;
                    }

                    if (isMorning(endHHMM)) {
                        day.morning = true;
                    } else {
                        day.afternoon = true;
                    }

                    dayList.set(i, day);
                    flag = 1;
                    break;

                    //在某一天的段值·
                } else if (startTime.contains(date)) {//当前开始时间在数组内,尾部有段值
                    // The item starts here and runs on into a later day, so a morning start fills
                    // both halves and an afternoon start fills the afternoon; the scan continues
                    // with flag 2.
                    day.getDaySchduleList().add(map);

                    if (isMorning(startHHMM)) {
                        day.morning = true;
                        day.afternoon = true;
                    } else {
                        day.afternoon = true;
                    }

                    dayList.set(i, day);
                    flag = 2;
                    continue;
                } else if (endTime.contains(date) && flag == 2) {//当前结束时间在数组内,尾部有段值

                    // The item ends here after starting earlier this week; the morning is always
                    // covered, and the afternoon too if it ends after noon.
                    day.getDaySchduleList().add(map);

                    if (isMorning(endHHMM)) {
                        day.morning = true;
                    } else {
                        day.morning = true;
                        day.afternoon = true;
                    }

                    dayList.set(i, day);
                    flag = 3;
                    break;
                } else if (endTime.contains(date)) {//当前结束时间在数组内并，头部有段值

                    // The item ends here but its start fell before this week, so this day is
                    // marked up to its end and every earlier day in the week is filled in full.
                    day.getDaySchduleList().add(map);

                    if (isMorning(endHHMM)) {
                        day.morning = true;
                    } else {
                        day.morning = true;
                        day.afternoon = true;
                    }

                    dayList.set(i, day);
                    //向前填充日程
                    for (int j = 0; j < i; j++) {
                        // Earlier days were skipped by the scan because neither their start nor
                        // end matched; they are covered for the whole day.
                        Day dayR = dayList.get(j);
                        dayR.getDaySchduleList().add(map);
                        dayR.morning = true;
                        dayR.afternoon = true;
                        dayList.set(j, dayR);
                    }

                    flag = 4;
                    break;
                } else if (flag == 2) {//中间开始拓展,头尾全在·

                    // A day strictly between a start found this week and an end not yet reached is
                    // covered in full; if no end appears this week, every day from the start
                    // onward ends up here.
                    day.getDaySchduleList().add(map);

                    day.afternoon = true;
                    day.morning = true;

                    dayList.set(i, day);


                } else {//该天没有，h继续查询
                    // Days before a start in this week, or with no link to the item, are passed
                    // over.
                    continue;
                }

            }
            // Neither end fell inside the week, so the item is attached to all seven days in full.
            if (flag == 0) {//0,这一周都没有
                for (int j = 0; j < dayList.size(); j++) {
                    Day day = dayList.get(j);
                    day.getDaySchduleList().add(map);
                    day.morning = true;
                    day.afternoon = true;
                    dayList.set(j, day);
                }
            }
        }
    }

    // 判断是否属于上午；
    private boolean isMorning(String time) {
        // "HH:mm" strings are zero-padded, so string comparison orders them like times; anything
        // from 00:00 through 12:00 inclusive counts as morning, 12:01 does not.
        boolean flag = false;
        //"00:00到12:00属于上午"；
        if (time.compareTo("00:00") >= 0 && time.compareTo("12:00") <= 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * Implemented by the hosting context to learn that the app list has been loaded; it is also
     * called once when the view is first built.
     */
    public interface OnAppRefreshCompleteListener { // 应用刷新完毕后监听
        void onAppRefreshComplete();
    }
}
