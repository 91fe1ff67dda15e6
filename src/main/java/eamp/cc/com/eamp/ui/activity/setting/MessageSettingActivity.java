/*
 * Lets the user turn notifications on or off and set a do-not-disturb window. All state lives in
 * DE global variables: NOTICE_NEED, plus NOTICE_TIME_BUCKET_START and _END as "HH:mm" strings.
 * initData reads the window into Calendars and builds three fixed row titles. The adapter draws
 * rows 0 and 1 as switches and row 2 as the time-range row, which is visible only while
 * do-not-disturb is on. Switch clicks and time picker results write back to DE and refresh the
 * list with notifyDataSetChanged, so each rebind reflects the current state.
 */
package eamp.cc.com.eamp.ui.activity.setting;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.base.utils.DateUtil;
import core.eamp.cc.base.utils.DisplayUtil;
import core.eamp.cc.base.utils.StrUtils;

import eamp.cc.com.eamp.R;
import eamp.cc.com.eamp.ui.adapter.recyclerAdapter.RecyclerAdapter;
import eamp.cc.com.eamp.ui.adapter.viewHolder.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MessageSettingActivity extends BaseActivity {
    /**
     * Row titles by fixed index: 0 is the notification switch, 1 the do-not-disturb switch, 2 the
     * time range. The adapter's position checks depend on this order.
     */
    private List<String> mListData = new ArrayList<>();
    private MyRecyclerAdapter adapter;
    /**
     * True only while both stored times are present. It decides whether row 2 is visible.
     */
    private boolean isShowDisturb = false;
    /**
     * A null Calendar makes row 2 show its default label, 00:00 for start and 07:00 for end.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    /**
     * 24-hour hour:minute format used for both stored times, e.g. "22:30".
     */
    private SimpleDateFormat store_sdf = new SimpleDateFormat("HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);
        initData();
        initView();
    }

    private void initData() {
        String startTimeStr = DE.getGlobalVar("NOTICE_TIME_BUCKET_START");
        String endTimeStr = DE.getGlobalVar("NOTICE_TIME_BUCKET_END");
        // Do-not-disturb counts as on only if both times are non-blank; one blank value turns it
        // off.
        isShowDisturb = !(StrUtils.isBlank(startTimeStr) || StrUtils.isBlank(endTimeStr));
        if (isShowDisturb) {
            try {
                // Parsing "HH:mm" gives a Date whose date part is fixed; only the hour and minute
                // are used later.
                Date startDate = store_sdf.parse(startTimeStr);
                startCalendar = Calendar.getInstance();
                startCalendar.setTime(startDate);

                Date endDate = store_sdf.parse(endTimeStr);
                endCalendar = Calendar.getInstance();
                endCalendar.setTime(endDate);
            } catch (Exception e) {
                e.printStackTrace();
                DE.setGlobalVar("NOTICE_TIME_BUCKET_START", "");
                DE.setGlobalVar("NOTICE_TIME_BUCKET_END", "");
                isShowDisturb = false;
            }
        }
        mListData.add("允许通知");
        mListData.add("免打扰");
        mListData.add("免打扰时间段");
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("消息设置");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.top_return_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.setting_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyRecyclerAdapter(this, mListData, R.layout.recyclerview_setting_item);
        recyclerView.setAdapter(adapter);
    }

    /**
     * time is the label currently shown, e.g. "07:00", which splits into hour 7 and minute 0 to
     * seed the picker. isStart selects whether the start or the end is edited.
     */
    private void showTimeDialogStart(final boolean isStart, String time) {
        int mHour = Integer.parseInt(time.split(":")[0]);
        int mMinute = Integer.parseInt(time.split(":")[1]);

        TimePickerDialog dialog = new TimePickerDialog(this, R.style.CommDialog,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        if (isStart) {
                            // Builds today's date with the picked hour and minute; the format
                            // keeps only those, so picking 22:05 stores "22:05".
                            startCalendar = Calendar.getInstance();
                            startCalendar.setTimeInMillis(System.currentTimeMillis());
                            startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            startCalendar.set(Calendar.MINUTE, minute);
                            String dateStr = store_sdf.format(startCalendar.getTime());
                            DE.setGlobalVar("NOTICE_TIME_BUCKET_START", dateStr);
                        } else {
                            endCalendar = Calendar.getInstance();
                            endCalendar.setTimeInMillis(System.currentTimeMillis());
                            endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            endCalendar.set(Calendar.MINUTE, minute);
                            String dateStr = store_sdf.format(endCalendar.getTime());
                            DE.setGlobalVar("NOTICE_TIME_BUCKET_END", dateStr);
                        }
                    }
                }, mHour, mMinute, true);
        dialog.show();
        // Refreshes on every dismissal, whether a time was set or not, so row 2 shows the current
        // Calendars.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Binds rows by position directly instead of through convert, choosing the layout by index.
     */
    private class MyRecyclerAdapter extends RecyclerAdapter<String> {
        MyRecyclerAdapter(Context context, List<String> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }

        @Override
        public int getItemCount() {
            return mListData.size();
        }

        @Override
        public int getItemViewType(int position) {

            // Rows 0 and 1 use the switch layout (type 0); row 2 uses the time-range layout (type
            // 1).
            return position < 2 ? 0 : 1;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType only returns 0 or 1, so one of the two cases always assigns the
            // holder.
            ViewHolder viewHolder = null;
            switch (viewType) {
                case 0:
                    viewHolder = ViewHolder.createViewHolder(mContext, parent, R.layout.recyclerview_setting_item);
                    break;
                case 1:
                    viewHolder = ViewHolder.createViewHolder(mContext, parent, R.layout.recyclerview_setting_no_disturbing);
                    break;
            }
            setListener(parent, viewHolder);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Every row sets its title; both layouts contain item_title.
            holder.setText(R.id.item_title, mListData.get(position));
            if (isShowDisturb) {
                if (position == 2) {
                    // Restores a 50dp height, since the off branch sets a recycled row 2 to zero
                    // height.
                    holder.itemView.getLayoutParams().height = DisplayUtil.dip2px(MessageSettingActivity.this, 50);
                    // Shows the start time, or 00:00 when no Calendar is set; 00:00 is also the
                    // value stored when the switch turns on.
                    holder.setText(R.id.set_main_disturb_start_time, startCalendar == null ? "00:00" : DateUtil
                            .getFormatDateTime(startCalendar.getTime(), "HH:mm"));
                    holder.setOnClickListener(R.id.set_main_disturb_start_time, new OnClickAvoidForceListener() {
                        @Override
                        public void onClickAvoidForce(View v) {
                            // Passes the shown label, so the picker opens at the time currently
                            // displayed.
                            showTimeDialogStart(true, StrUtils.o2s(
                                    ((TextView) holder.getView(R.id.set_main_disturb_start_time)).getText()
                            ));
                        }
                    });
                    // Shows the end time, or 07:00 when no Calendar is set.
                    holder.setText(R.id.set_main_disturb_end_time, endCalendar == null ? "07:00" : DateUtil
                            .getFormatDateTime(endCalendar.getTime(), "HH:mm"));
                    holder.setOnClickListener(R.id.set_main_disturb_end_time, new OnClickAvoidForceListener() {
                        @Override
                        public void onClickAvoidForce(View v) {
                            showTimeDialogStart(false, StrUtils.o2s(
                                    ((TextView) holder.getView(R.id.set_main_disturb_end_time)).getText()
                            ));
                        }
                    });
                }
            } else {
                if (position == 2) {
                    // Collapses row 2 to zero height, hiding it while it stays in the list.
                    holder.itemView.getLayoutParams().height = 0;
                }
            }


            // Only the two switch rows get a click handler on set_main_switch.
            if (position == 0 || position == 1) {
                holder.setOnClickListener(R.id.set_main_switch, new OnClickAvoidForceListener() {
                    @Override
                    public void onClickAvoidForce(View v) {
                        // position is the final value captured at bind time, which selects the
                        // setting this switch controls.
                        switch (position) {
                            case 0:
                                // Any value other than "NO", including unset, counts as on, so the
                                // first tap stores "NO".
                                if ("NO".equals(DE.getGlobalVar("NOTICE_NEED"))) {
                                    DE.setGlobalVar("NOTICE_NEED", "YES");
                                } else {
                                    DE.setGlobalVar("NOTICE_NEED", "NO");
                                }
                                break;
                            case 1:
                                // Reads the checked state the click has just set, instead of
                                // flipping the stored flag.
                                isShowDisturb = ((SwitchCompat) holder.getView(R.id.set_main_switch)).isChecked();
                                // Rebinding makes row 2 expand or collapse to match the new switch
                                // state.
                                adapter.notifyDataSetChanged();
                                // Turning off clears both times, so initData reads it as off next
                                // time. Turning on stores 00:00–07:00, and the row shows them.
                                if (!isShowDisturb) {
                                    DE.setGlobalVar("NOTICE_TIME_BUCKET_START", "");
                                    DE.setGlobalVar("NOTICE_TIME_BUCKET_END", "");
                                } else {
                                    DE.setGlobalVar("NOTICE_TIME_BUCKET_START", "00:00");
                                    DE.setGlobalVar("NOTICE_TIME_BUCKET_END", "07:00");
                                    startCalendar = null;
                                    endCalendar = null;
                                }
                                break;
                        }
                    }
                });
            }

            switch (position) {
                case 0:
                    // Shown checked unless NOTICE_NEED is exactly "NO", the same rule the click
                    // toggle uses.
                    if ("NO".equals(DE.getGlobalVar("NOTICE_NEED"))) {
                        holder.setChecked(R.id.set_main_switch, false);
                    } else {
                        holder.setChecked(R.id.set_main_switch, true);
                    }
                    break;
                case 1:
                    // Row 1 mirrors isShowDisturb, the flag that also controls row 2's visibility.
                    holder.setChecked(R.id.set_main_switch, isShowDisturb);
                    break;
            }
        }

        /**
         * Left empty because onBindViewHolder does all the binding for this adapter.
         */
        @Override
        public void convert(ViewHolder holder, String item) {

        }
    }


}
