/*
 * Shows a user's sign-in history: a month calendar inside a list header marks the days that have
 * sign-ins, and the list below it shows the sign-in records of the selected day. onCreate builds
 * the views through initView, selects today's date and starts two server queries:
 * querySignInStatus for the month's marks and day count, and querySignIn for one day's records.
 * Each server callback hands its result to mHandler as a Message, and mHandler updates the
 * calendar marks, the counter text and the adapter. Calendar clicks, month changes and a RESULT_OK
 * return from SignInDetailActivity re-run these queries.
 */
package creator.eamp.cc.sign.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.ui.adapter.HeaderAndFooterWrapper;
import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.utils.DateUtil;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.config.EampConfig;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;

import creator.eamp.cc.sign.R;
import creator.eamp.cc.sign.ui.adapter.SignHistoryDetailAdapter;
import creator.eamp.cc.sign.ui.views.SigninCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignHistoryActivity extends BaseActivity {

    /**
     * Shown when the day's record list is empty or either query fails; hidden again only when a
     * day query returns records.
     */
    private TextView tv_no_sign_history;
    private SignHistoryDetailAdapter historyAdapter;
    private SigninCalendar calendar;
    private RecyclerView listView;
    private HeaderAndFooterWrapper headerAndFooterWrapper;
    private TextView choiceMonthInfo;
    private TextView choiceDaySignState;
    /**
     * Selected day as "yyyy-MM-dd"; kept so onActivityResult can reload the same day after a
     * detail edit.
     */
    private String selectDateFormat;
    /**
     * Request code that onActivityResult matches to tell a return from SignInDetailActivity apart
     * from other results.
     */
    private final int REQUEST_MODY_DETAIL = 10010;
    /**
     * Calendar marks keyed by "yyyy-MM-dd" with the day's signinType as value; cleared and
     * refilled on each GET_STATUS_OK, then passed to calendar.addMarks.
     */
    private Map<String, Object> list = new HashMap<String, Object>();
    /**
     * Records of the selected day; the GET_DATA_OK case replaces this reference with the server's
     * list, so it is passed to the adapter again after each reassignment.
     */
    List<Map<String, Object>> signListDetail = new ArrayList<>();

    /**
     * What codes for mHandler, one success/failure pair for each of the two server queries.
     */
    private static final int GET_STATUS_OK = 1000;
    private static final int GET_STATUS_ERR = 1001;
    private static final int GET_DATA_OK = 1002;
    private static final int GET_DATA_ERR = 1003;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_history);
        setImageToolbar(R.id.history_appbar, R.drawable.appbar_head_bac, false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.history_toolbar);

        toolbar.setTitle(getString(R.string.sign_history));
        toolbar.setNavigationIcon(R.drawable.sign_top_return_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The header is inflated against the RecyclerView for its layout params but not attached,
        // because HeaderAndFooterWrapper adds it as list position 0.
        View headView = LayoutInflater.from(this).inflate(R.layout.sign_history_head_view, (ViewGroup) findViewById(R.id.sign_his_detail), false);
        selectDateFormat = DateUtil.getCurrentDate();
        initView(headView, selectDateFormat);

        // Runs after initView because calendar is only assigned there; calling the calendar
        // methods earlier would hit a null field.
        signListDetail.clear();

        //打开该页面显示当前日期背景色
        calendar.removeAllBgColor();
        calendar.setCalendarDayBgColor(selectDateFormat, R.drawable.sign_calendar_date_focused);
        querySignIn(selectDateFormat);
        // Optional extra: a value such as "4.5" parses to below 8 and opens the reminder dialog,
        // while "8" does not; text that is not a number lands in the catch and only shows a toast.
        String workLogDuration = getIntent().getStringExtra("workLogDuration");
        if (workLogDuration != null) {
            try {
                Double duration = Double.parseDouble(workLogDuration);
                if (duration < 8) {
                    showRemindWorkLog();
                }
            } catch (Exception e) {
                ToastManager.getInstance(this).showToast("工作日志时长异常");
            }
        }
    }

    private void initView(View headView, String date) {
        // The adapter is wrapped rather than set directly so the calendar header can sit above the
        // records in one scrolling list.
        historyAdapter = new SignHistoryDetailAdapter(getApplicationContext(), R.layout.item_sign_history_detail);
        historyAdapter.setDataList(signListDetail);

        listView = (RecyclerView) findViewById(R.id.sign_his_detail);
        listView.setLayoutManager(new LinearLayoutManager(this));
        headerAndFooterWrapper = new HeaderAndFooterWrapper(historyAdapter);
        listView.setAdapter(headerAndFooterWrapper);
        headerAndFooterWrapper.addHeaderView(headView);
        headerAndFooterWrapper.notifyDataSetChanged();

        tv_no_sign_history = (TextView) findViewById(R.id.tv_no_sign_history);
        choiceMonthInfo = (TextView) headView.findViewById(R.id.tv_calendar_month);
        choiceDaySignState = (TextView) headView.findViewById(R.id.tv_signin_num);
        calendar = (SigninCalendar) headView.findViewById(R.id.popupwindow_calendar);
        // Shows the calendar's own year and month first; the block below overwrites it with the
        // month of the passed date when one is given.
        choiceMonthInfo.setText(String.format(getString(R.string.sign_date), "" + calendar.getCalendarYear(), "" + calendar.getCalendarMonth()));

        querySignInStatus();

        if (date != null) {
            // Splits a "yyyy-MM-dd" string: the year is the text before the first dash and the
            // month the text between the first and last dash, so a month written "03" parses to 3.
            int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
            int month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
            choiceMonthInfo.setText(String.format(getString(R.string.sign_date), "" + years, "" + month));
            calendar.showCalendar(years, month);
            calendar.setCalendarDayBgColor(date, R.drawable.sign_calendar_date_focused);
        }
        // Marks whatever list holds at this moment; querySignInStatus answers later, and the
        // GET_STATUS_OK case calls addMarks again with the fresh data.
        calendar.addMarks(list);

        calendar.setOnCalendarClickListener(new SigninCalendar.OnCalendarClickListener() {
            @Override
            public void onCalendarClick(int row, int col, String dateFormat) {
                int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));
                // A click on a grey day of the previous or next month turns the calendar page
                // instead of selecting it; the 11 covers the year boundary, e.g. shown month 1
                // minus clicked month 12 gives -11, which goes to nextMonth, and 12 minus 1 gives
                // 11, which goes to lastMonth.
                if (SigninCalendar.getCalendarMonth() - month == 1 || SigninCalendar.getCalendarMonth() - month == -11) {
                    //跨年跳转月份
                    calendar.lastMonth();
                } else if (month - SigninCalendar.getCalendarMonth() == 1 || month - SigninCalendar.getCalendarMonth() == -11) {
                    //跨年跳转月份
                    calendar.nextMonth();
                } else {
                    // Same-month click: clears the old records and moves the highlight at once, so
                    // the list shows no stale rows while querySignIn is running.
                    signListDetail.clear();
                    calendar.removeAllBgColor();
                    calendar.setCalendarDayBgColor(dateFormat, R.drawable.sign_calendar_date_focused);
                    selectDateFormat = dateFormat;
                    querySignIn(dateFormat);
                    historyAdapter.setDataList(signListDetail);
                    headerAndFooterWrapper.notifyDataSetChanged();
                }
            }
        });

        calendar.setOnCalendarDateChangedListener(new SigninCalendar.OnCalendarDateChangedListener() {
            @Override
            public void onCalendarDateChanged(int year, int month) {
                choiceMonthInfo.setText(String.format(getString(R.string.sign_date), "" + year, "" + month));
                // The month's marks and day count are fetched again whenever the calendar page
                // changes.
                querySignInStatus();
            }
        });

        historyAdapter.setOnItemClickListener(new SignHistoryDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Position 0 is treated as the header view, so the code shifts by one to index the
                // adapter's data; only "location" records open the detail screen.
                if (position >= 1) {
                    try {
                        Map<String, Object> map = (Map<String, Object>) historyAdapter.getItem(position - 1);
                        if (map != null) {
                            if ("location".equals(StrUtils.o2s(map.get("signinType")))) {
                                String signInId = (String) map.get("signinId");
                                Intent intent = new Intent();
                                intent.putExtra("signinId", signInId);
                                intent.setClass(SignHistoryActivity.this.getApplicationContext(), SignInDetailActivity.class);
                                // Started for a result so that an edit confirmed with RESULT_OK
                                // triggers a reload in onActivityResult.
                                SignHistoryActivity.this.startActivityForResult(intent, REQUEST_MODY_DETAIL);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showRemindWorkLog() {
        // Reminder dialog for a short work log; the positive button opens the configured web view
        // activity with a url extra and then closes this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommDialog);
        builder.setMessage("您今天工作日志填写工时小于8小时，是否去填写日志");
        builder.setPositiveButton("现在去", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClassName(SignHistoryActivity.this, EampConfig.EampWebViewActivity);
                intent.putExtra("url", "http://erp.example/a/app/rzsp/logindex");
                SignHistoryActivity.this.startActivity(intent);
                finish();
            }
        });

        builder.setNegativeButton("稍后", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // Not cancelable, so back or a touch outside does not close it and the user has to pick
        // one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
        // The button is looked up after show() because AlertDialog creates its buttons only when
        // it is shown; before that getButton returns null.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.common_text_gray));
    }

    private void querySignInStatus() {
        Map<String, Object> params = new HashMap<>();
        // The month sent is SigninCalendar.getThisMonth(); the calendar field is not read here.
        params.put("queryMonth", Integer.toString(SigninCalendar.getThisMonth()));
        params.put("userId", DE.getUserId());
        ServerEngine.serverCall("querySignInStatus", params, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                // The callback does no UI work itself; it posts to mHandler so that views are only
                // touched on the handler's thread.
                Message msg = Message.obtain();
                if (success) {
                    msg.obj = data;
                    msg.what = GET_STATUS_OK;
                    mHandler.sendMessage(msg);

                } else {
                    msg.what = GET_STATUS_ERR;
                    mHandler.sendMessage(msg);
                }
                return false;
            }
        });
    }

    private void querySignIn(String day) {
        // Shows a progress indicator that the server callback closes on both success and failure.
        showProgress();
        Map<String, Object> params = new HashMap<>();
        // The server expects the day without dashes, so the "yyyy-MM-dd" selection is rewritten as
        // "yyyyMMdd".
        params.put("day", getFormatDateYMDString(day, "yyyy-MM-dd", "yyyyMMdd"));
        params.put("userId", DE.getUserId());
        ServerEngine.serverCall("querySignInsByPage", params, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                closeProgress();
                Message msg = Message.obtain();
                if (success) {
                    msg.obj = data;
                    msg.what = GET_DATA_OK;
                    mHandler.sendMessage(msg);

                } else {
                    msg.what = GET_DATA_ERR;
                    mHandler.sendMessage(msg);
                }
                return false;
            }
        });
    }

    //将时间转换为某种格式
    private String getFormatDateYMDString(String time, String fromFormat, String toFormat) {
        // Converts between two SimpleDateFormat patterns, e.g. "yyyyMMdd" text from the server to
        // "yyyy-MM-dd" for calendar keys; parse errors are caught and their stack trace printed.
        SimpleDateFormat sdf = new SimpleDateFormat(fromFormat);
        SimpleDateFormat sdf2 = new SimpleDateFormat(toFormat);
        Date d = null;
        try {
            d = sdf.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdf2.format(d);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 被重新编辑以后的详细信息返回
        if (requestCode == REQUEST_MODY_DETAIL) {
            if (resultCode == RESULT_OK) {
                querySignIn(selectDateFormat);
            }
        }
    }

    /**
     * Built from the constructor that takes only a Callback, so it uses the Looper of the thread
     * creating the activity, the main thread, and its cases may update views.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_STATUS_OK:
                    if (list != null) {
                        list.clear();
                    }
                    Map<String, Object> data = (Map<String, Object>) msg.obj;
                    // Each server entry's "day" is converted to "yyyy-MM-dd"; a missing signinType
                    // is stored as "normal" so the day is still marked.
                    List<Map<String, Object>> signIn = (List<Map<String, Object>>) data.get("signIn");
                    // The day count arrives as a Double and is shown through intValue, so 12.0 is
                    // displayed as 12.
                    Double daynum = (Double) data.get("daySize");
                    for (Map<String, Object> map : signIn) {
                        String signindate = (String) map.get("day");
                        String str = getFormatDateYMDString(signindate, "yyyyMMdd", "yyyy-MM-dd");
                        list.put(str, (map.get("signinType") != null ? map.get("signinType") : "normal"));
                    }
                    calendar.addMarks(list);
                    choiceDaySignState.setText(String.format(getString(R.string.sign_day), "" + daynum.intValue()));
                    break;
                case GET_STATUS_ERR:
                    tv_no_sign_history.setVisibility(View.VISIBLE);
                    ToastManager.getInstance(SignHistoryActivity.this).showToast("未获取数据，请检查网络设置");
                    break;
                case GET_DATA_OK:
                    Map<String, Object> detailData = (Map<String, Object>) msg.obj;
                    // The adapter gets the new list reference, and the wrapper is notified because
                    // it is the adapter the RecyclerView actually holds.
                    signListDetail = (List<Map<String, Object>>) detailData.get("signIn");
                    tv_no_sign_history.setVisibility(signListDetail.size() == 0 ? View.VISIBLE : View.GONE);

                    historyAdapter.setDataList(signListDetail);
                    headerAndFooterWrapper.notifyDataSetChanged();
                    break;
                case GET_DATA_ERR:
                    tv_no_sign_history.setVisibility(View.VISIBLE);
                    ToastManager.getInstance(SignHistoryActivity.this).showToast("获取数据失败，请检查网络设置");
                    break;
            }
            return false;
        }
    });
}
