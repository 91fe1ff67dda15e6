/*
 * Shows the signed-in user's profile as a RecyclerView form, lets the user edit it, and posts the
 * edits to the server. Row titles come from a string-array resource, and row values live in
 * valueList at the same indexes. valueList is filled first from the locally stored LoginUser and
 * again when the contact request returns. Tapping selectable rows opens a date picker or
 * single-choice dialogs that write codes into valueList, while editable rows copy their text back
 * through TextWatchers. Server callbacks post Messages to mHandler, which shows results, refreshes
 * rows, saves name, sex and phone locally after a successful update and finishes.
 */
package eamp.cc.com.eamp.ui.activity.setting;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;

import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.utils.DateUtil;
import core.eamp.cc.base.utils.DisplayUtil;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;

import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.entity.LoginUser;

import eamp.cc.com.eamp.R;
import eamp.cc.com.eamp.ui.adapter.recyclerAdapter.RecyclerAdapter;
import eamp.cc.com.eamp.ui.adapter.viewHolder.ViewHolder;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑个人资料界面
 */

public class EditPersonInfoActivity extends BaseActivity
{
    /**
     * Row titles, copied from R.array.my_info_item. The adapter's item count is this list's size,
     * and binding reads valueList.get(position) for the same index, so the two lists line up row
     * by row.
     */
    private List<String> mListData = new ArrayList<>();
    private MyRecyclerAdapter adapter;
    /**
     * Each dialog is kept in a field so that its own item-click listener can dismiss it after
     * storing the choice. Each tap on the row builds a new dialog and replaces the field.
     */
    private AlertDialog alertDialog1; //是否外协人员
    private AlertDialog alertDialog2; //性别
    private AlertDialog alertDialog3; //员工类别
    private AlertDialog alertDialog4; //员工岗位
    /**
     * Message codes for mHandler: server callbacks put one in Message.what, and handleMessage
     * switches on it.
     */
    private final int UPDATA_SUCCESS = 1001;
    private final int UPDATA_FAIL = 1002;
    private final int FILLDATA_SUCCESS = 1003;
    private final int FILLDATA_FAIL = 1004;
    /**
     * Values by row: 0 header, 1 name, 2 sex code, 3 birthday millis, 4 phone, 5 QQ, 6 WeChat, 7
     * email, 8 section header, 9 workno, 10 regdate millis, 11 post code, 12 staff type code, 13
     * dept, 14 "true"/"false" outworker flag, 15 remark. refreshData rebuilds the list in exactly
     * this order.
     */
    private List<String> valueList = new ArrayList<>();
    private static final int GET_OTHERINFO_OK = 1008;
    private static final int GET_OTHERINFO_ERR = 1009;
    private final int QUERY_DICT_OK = 1010;
    private final int QUERY_DICT_ERR = 1011;
    /**
     * Post dictionary entries from queryDict. In each map, dictdataName is the code kept in
     * valueList[11] and dictdataValue is the label shown to the user.
     */
    private List<Map<String, Object>> dictData = new ArrayList<>();//字典数据
    /**
     * Staff-type dictionary entries with the same shape as dictData, used by row 12.
     */
    private List<Map<String, Object>> staffType = new ArrayList<>();

    //当前登录人的数据
    private LoginUser loginUser = new LoginUser();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_person_info);

        // initView has to run first, because initData reaches refreshData, which calls
        // adapter.notifyDataSetChanged, and the adapter is created only in initView. queryDict
        // runs alongside the contact request, and rows 11 and 12 re-bind with labels whenever the
        // dictionary arrives.
        initView();
        initData();
        queryDict();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_person_info_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The menu item with id title is the save action. Every item, including this one,
            // still goes on to super.
            case R.id.title:
                saveData();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //初始化要显示的数据
    private void initData() {
        // Titles are copied in resource order, and that order has to match the value indexes that
        // refreshData builds.
        String[] titles = getResources().getStringArray(R.array.my_info_item);
        for (int i = 0; i < titles.length; i++) {
            mListData.add(titles[i]);
        }

        // The cached LoginUser for the current id fills the form at once, so the screen has
        // content while getOtherInfo loads the server copy that replaces it.
        loginUser = LoginUserHelper.getLoginUser(DE.getUserId());
        refreshData(loginUser);
        getOtherInfo();
    }

    //用于初始化及刷新界面数据
    private void refreshData(LoginUser loginUser) {
        // Clearing first keeps indexes fixed. Exactly sixteen adds follow, one per row, and every
        // branch adds exactly one value even when a date cannot be read.
        valueList.clear();
        valueList.add(""); //Head
        valueList.add(StrUtils.o2s(loginUser.getUserName()));
        String sex = StrUtils.o2s(loginUser.getValue("sex"));
        // A blank sex defaults to "1", which showSexDialog and the binder treat as the first
        // option.
        valueList.add(StrUtils.isBlank(sex) ? "1" : sex);
        if (!StrUtils.isBlank(loginUser.getValue("birthday"))) {
            try {
                // Dates are held in LoginUser as a Double. They are turned into long millis and
                // kept as a decimal string. A value of another type throws ClassCastException in
                // the cast, and the catch adds "" so the row count stays the same.
                Long birthday = DateUtil.DoubleToLong((Double) loginUser.getValue("birthday"));
                valueList.add(StrUtils.o2s(birthday));
            }catch (Exception e) {
                e.printStackTrace();
                valueList.add("");
            }
        }else {
            valueList.add("");
        }
        valueList.add(StrUtils.o2s(loginUser.getValue("phone")));
        valueList.add(StrUtils.o2s(loginUser.getValue("QQ")));
        valueList.add(StrUtils.o2s(loginUser.getValue("wechat")));
        valueList.add(StrUtils.o2s(loginUser.getValue("email")));
        // Placeholder for the section header row 8. The binder reads only its title.
        valueList.add(""); //groupHead
        valueList.add(StrUtils.o2s(loginUser.getValue("workno")));
        if (!StrUtils.isBlank(loginUser.getValue("regdate"))) {
            try {
                Long regdate = DateUtil.DoubleToLong((Double) loginUser.getValue("regdate"));
                valueList.add(StrUtils.o2s(regdate));
            }catch (Exception e) {
                e.printStackTrace();
                valueList.add("");
            }
        }else {
            valueList.add("");
        }
        valueList.add(StrUtils.o2s(loginUser.getValue("position")));
        valueList.add(StrUtils.o2s(loginUser.getValue("jobType")));
        valueList.add(StrUtils.o2s(loginUser.getValue("dept")));
        String isOutWork = StrUtils.o2s(loginUser.getValue("isoutworker"));
        // A blank flag defaults to "false", so row 14 shows and preselects the first option.
        valueList.add(StrUtils.isBlank(isOutWork) ? "false":isOutWork);
        valueList.add(StrUtils.o2s(loginUser.getValue("remark")));
        // Every row may have changed, so the whole list is re-bound. This runs both from initData
        // and after the contact fetch.
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("编辑个人资料");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.top_return_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow finishes without saving, so any edits held in valueList are
                // dropped.
                finish();
            }
        });

        //RecyclerView的初始化
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.setting_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The item layout id passed here is not the one used for rows: onCreateViewHolder picks a
        // layout per view type.
        adapter = new MyRecyclerAdapter(this, mListData, R.layout.recyclerview_edit_info_item);
        recyclerView.setAdapter(adapter);


        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, final int position) {
                // Only rows 2, 3, 11, 12 and 14 react to a tap. Rows 9 and 10 use the selectable
                // layout but have no branch here. position is final so the date callback can write
                // back into that index.
                if (position == 3) {
                    //出生年月
                    Calendar mycalendar;
                    int myYear;
                    int myMonth;
                    int myDay;
                    //首先获取日历实例,Calendar对象代表系统当前时间
                    if (!StrUtils.isBlank(valueList.get(position))) {
                        mycalendar = Calendar.getInstance();
                        Long timeLong;
                        try {
                            timeLong = Long.parseLong(valueList.get(position));
                            mycalendar.setTimeInMillis(timeLong);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        myYear = mycalendar.get(Calendar.YEAR);
                        myMonth = mycalendar.get(Calendar.MONTH);
                        myDay = mycalendar.get(Calendar.DAY_OF_MONTH);
                    }else {
                        mycalendar = Calendar.getInstance();
                        myYear = mycalendar.get(Calendar.YEAR);
                        myMonth = mycalendar.get(Calendar.MONTH);
                        myDay = mycalendar.get(Calendar.DAY_OF_MONTH);
                    }

                    //提供日期选择控件
                    new DatePickerDialog(EditPersonInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // DatePicker months are zero-based, so month + 1 is written, with a
                            // zero pad below 10. For example, year 1990, month 4, day 7 gives
                            // "1990-05-7", and month 9 gives "10" with no pad. The day is never
                            // padded.
                            String dateStr = year + "-" + (month > 8 ? (month + 1) : ("0" + (month + 1))) + "-" + dayOfMonth;
                            long time = 0;
                            try {
                                // The date is turned into millis and stored as a decimal string,
                                // the same form refreshData produces, so the binder and
                                // updateUserInfo read both sources alike. A parse failure clears
                                // the field.
                                time = DateUtil.stringToLong(dateStr, "yyyy-MM-dd");
                                valueList.set(position, StrUtils.o2s(time));
                            } catch (ParseException e) {
                                e.printStackTrace();
                                valueList.set(position, "");
                            }
                            // Only the changed row is re-bound, so focus and text in other rows
                            // are left alone.
                            adapter.notifyItemChanged(position);
                        }
                    }, myYear, myMonth, myDay).show();
                }else if (position == 2) {
                    //性别选择
                    showSexDialog();
                }else if (position == 12) {
                    //与岗位的dialog雷同
                    showTypeDialog();
                }else if (position == 11) {
                    //员工岗位的dialog选择
                    showPostDialog();
                }
                else if (position == 14) {
                    showIsOutWorkDialog();
                }
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    //显示是否外协人员
    private void showIsOutWorkDialog() {
        // Only the exact string "true" preselects the second option. Blank or any other value
        // preselects the first.
        int checkItem = 0;
        if ("true".equals(valueList.get(14))) {
            checkItem = 1;
        }
        final String[] items = {"否","是"};
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setSingleChoiceItems(items, checkItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into items: 0 stores "false" and 1 stores "true", the string
                // that updateUserInfo and the binder compare against.
                if (which == 0) {
                    valueList.set(14, "false");
                }else if (which == 1){
                    valueList.set(14, "true");
                }
                adapter.notifyItemChanged(14);
                alertDialog1.dismiss();
            }
        });
        alertDialog1 = alertBuilder.create();
        alertDialog1.show();
    }

    //性别选择
    private void showSexDialog() {
        int checkItem = 0;
        // Only "2" preselects the second option. "1", the default from refreshData, and any other
        // value preselect the first.
        if ("2".equals(valueList.get(2))) {
            checkItem = 1;
        }
        final String[] items = {"男","女"};
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setSingleChoiceItems(items, checkItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The code "1" or "2" is stored, not the label. The binder shows the second label
                // only for "2".
                if (which == 0) {
                    valueList.set(2, "1");
                }else if (which == 1){
                    valueList.set(2, "2");
                }
                adapter.notifyItemChanged(2);
                alertDialog2.dismiss();
            }
        });
        alertDialog2 = alertBuilder.create();
        alertDialog2.show();
    }

    //显示员工类别的Dialog
    private void showTypeDialog() {
        // Without dictionary data, because queryDict has not answered yet or failed, a toast is
        // shown and no dialog opens.
        if (staffType.size() <= 0) {
            ToastManager.getInstance(this).showToast("获取员工类别信息失败");
            return;
        }
        // Labels come from dictdataValue, while the match against the stored value uses
        // dictdataName. If no code matches, checkItem stays 0 and the first entry is preselected.
        // If codes repeat, the last match wins.
        String[] items = new String[staffType.size()];
        int checkItem = 0;
        for (int i = 0; i < staffType.size(); i++) {
            Map<String, Object> map = staffType.get(i);
            items[i] = StrUtils.o2s(map.get("dictdataValue"));
            if (valueList.get(12).equals(StrUtils.o2s(map.get("dictdataName")))) {
                checkItem = i;
            }
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setSingleChoiceItems(items, checkItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes items and staffType alike, because items was built from staffType
                // in the same order. The code, not the label, goes into valueList.
                valueList.set(12, StrUtils.o2s(staffType.get(which).get("dictdataName")));
                adapter.notifyItemChanged(12);
                alertDialog3.dismiss();
            }
        });
        alertDialog3 = alertBuilder.create();
        alertDialog3.show();
    }

    //显示选择员工岗位对话框
    private void showPostDialog() {
        // Works the same way as showTypeDialog, but over the post dictionary and row 11.
        if (dictData.size() <= 0) {
            ToastManager.getInstance(this).showToast("获取员工岗位信息失败");
            return;
        }
        String[] items = new String[dictData.size()];
        int checkItem = 0;
        for (int i = 0; i < dictData.size(); i++) {
            Map<String, Object> map = dictData.get(i);
            items[i] = StrUtils.o2s(map.get("dictdataValue"));
            if (valueList.get(11).equals(StrUtils.o2s(map.get("dictdataName")))) {
                checkItem = i;
            }
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setSingleChoiceItems(items, checkItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores the selected post's dictdataName code, which the binder turns back into
                // its label.
                valueList.set(11, StrUtils.o2s(dictData.get(which).get("dictdataName")));
                adapter.notifyItemChanged(11);
                alertDialog4.dismiss();
            }
        });
        alertDialog4 = alertBuilder.create();
        alertDialog4.show();
    }

    /**
     * Binds each row itself from valueList and picks one of three layouts per row. The base
     * convert hook is left empty.
     */
    private class MyRecyclerAdapter extends RecyclerAdapter<String> {

        MyRecyclerAdapter(Context context, List<String> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }

        @Override
        public int getItemCount() {
            // The count follows the title list, so a row exists only where a title exists.
            return mListData.size();
        }

        /**
         * All binding happens in the overridden onBindViewHolder below, which does not call super.
         */
        @Override
        public void convert(ViewHolder holder, String s) {

        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is used for section headers (rows 0 and 8), and type 1 for tap-to-choose rows
            // that show text_content. Type 2 is for edit rows with the EditText edit_content. For
            // example, row 11 gives 1 and row 5 gives 2.
            int i;
            if (position == 0 || position == 8) {
                i = 0;
            }else if (position == 2 || position == 3 || position == 9 || position == 10 || position == 11
                    || position == 12 || position == 14){
                i = 1;
            }else {
                i = 2;
            }
            return i;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only view types 0 to 2 are produced by getItemViewType, so one of the cases always
            // assigns a holder.
            ViewHolder viewHolder = null;
            switch (viewType) {
                case 0:
                    viewHolder = ViewHolder.createViewHolder(mContext, parent, R.layout.recyclerview_setting_item_head);
                    break;
                case 1:
                    viewHolder = ViewHolder.createViewHolder(mContext, parent, R.layout.recyclerview_date_select_item);
                    break;
                case 2:
                    viewHolder = ViewHolder.createViewHolder(mContext, parent, R.layout.recyclerview_edit_info_item);
                    break;
            }
            // setListener from the base adapter connects the item click callbacks registered in
            // initView to this holder.
            setListener(parent, viewHolder);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Row 13 (dept) is collapsed to zero height and skips binding, so it stays hidden.
            // Other rows reset the height to 44dp because a recycled holder may arrive collapsed.
            if (position == 13) {
                holder.itemView.getLayoutParams().height = 0;
                return;
            }else {
                holder.itemView.getLayoutParams().height = DisplayUtil.dip2px(EditPersonInfoActivity.this, 44f);
                // Header rows get only this title and fall through the switch without a matching
                // case.
                holder.setText(R.id.item_title, mListData.get(position));
                switch (position) {
                    // Name and phone show a required hint when blank and stay enabled. They are
                    // the two fields that saveData checks.
                    case 1: //姓名
                        if (!StrUtils.isBlank(valueList.get(position))) {
                            holder.setText(R.id.edit_content, valueList.get(position));
                        }else {
                            holder.setText(R.id.edit_content, "");
                            ((EditText)holder.getView(R.id.edit_content)).setHint("必填");
                        }
                        ((EditText)holder.getView(R.id.edit_content)).setEnabled(true);
                        break;
                    case 2: //性别
                        if (!StrUtils.isBlank(valueList.get(position))) {
                            holder.setText(R.id.text_content, "2".equals(valueList.get(position)) ? "女" : "男");
                        }else {
                            holder.setText(R.id.text_content, "未填写");
                        }
                        break;
                    case 3: //出生年月
                        // valueList keeps birthday millis, and only the display is formatted as
                        // yyyy-MM-dd.
                        if (!StrUtils.isBlank(valueList.get(position))) {
                            holder.setText(R.id.text_content, DateUtil.getTimeFormat(valueList.get(position), "yyyy-MM-dd"));
                        }else {
                            holder.setText(R.id.text_content, "未填写");
                        }
                        break;
                    case 4: //手机号（必填）
                        if (!StrUtils.isBlank(valueList.get(position))) {
                            holder.setText(R.id.edit_content, valueList.get(position));
                        }else {
                            holder.setText(R.id.edit_content, "");
                            ((EditText)holder.getView(R.id.edit_content)).setHint("必填");
                        }
                        ((EditText)holder.getView(R.id.edit_content)).setEnabled(true);
                        break;
                    case 5: //QQ号
                        // QQ, WeChat and email are optional edit rows that show a not-filled hint
                        // when blank.
                        if (!StrUtils.isBlank(valueList.get(position))) {
                            holder.setText(R.id.edit_content, valueList.get(position));
                        }else {
                            holder.setText(R.id.edit_content, "");
                            ((EditText)holder.getView(R.id.edit_content)).setHint("未填写");
                        }
                        ((EditText)holder.getView(R.id.edit_content)).setEnabled(true);
                        break;
                    case 6: //微信号
                        if (!StrUtils.isBlank(valueList.get(position))) {
                            holder.setText(R.id.edit_content, valueList.get(position));
                        }else {
                            holder.setText(R.id.edit_content, "");
                            ((EditText)holder.getView(R.id.edit_content)).setHint("未填写");
                        }
                        ((EditText)holder.getView(R.id.edit_content)).setEnabled(true);
                        break;
                    case 7: //邮箱
                        if (!StrUtils.isBlank(valueList.get(position))) {
                            holder.setText(R.id.edit_content, valueList.get(position));
                        }else {
                            holder.setText(R.id.edit_content, "");
                            ((EditText)holder.getView(R.id.edit_content)).setHint("未填写");
                        }
                        ((EditText)holder.getView(R.id.edit_content)).setEnabled(true);
                        break;
                    case 9: //工号
                        // workno is shown read-only. No click branch or watcher can change it.
                        if (!StrUtils.isBlank(valueList.get(position))) {
                            holder.setText(R.id.text_content, valueList.get(position));
                        }else {
                            holder.setText(R.id.text_content, "未设置");
                        }
                        break;
                    case 10: //入职时间
                        if (!StrUtils.isBlank(valueList.get(position))) {
                            holder.setText(R.id.text_content, DateUtil.getTimeFormat(valueList.get(position), "yyyy-MM-dd"));
                        }else {
                            holder.setText(R.id.text_content, "未填写");
                        }
                        break;
                    case 11: //员工岗位人员选择
                        // The stored post code is turned into a label by scanning dictData. If no
                        // entry matches, for example before the dictionary arrives, the text is
                        // not set here.
                        if (!StrUtils.isBlank(valueList.get(position))) {
                            for (Map<String, Object> map : dictData) {
                                if (valueList.get(position).equals(StrUtils.o2s(map.get("dictdataName")))) {
                                    holder.setText(R.id.text_content, StrUtils.o2s(map.get("dictdataValue")));
                                }
                            }
                        }else {
                            holder.setText(R.id.text_content, "请选择");
                        }
                        break;
                    case 12: //员工类别
                        // Does the same code-to-label lookup as row 11, against staffType.
                        if (!StrUtils.isBlank(valueList.get(position))) {
                            for (Map<String, Object> map : staffType) {
                                if (valueList.get(position).equals(StrUtils.o2s(map.get("dictdataName")))) {
                                    holder.setText(R.id.text_content, StrUtils.o2s(map.get("dictdataValue")));
                                }
                            }
                        }else {
                            holder.setText(R.id.text_content, "未填写");
                        }
                        break;
                    case 13: //部门(不用动)
                        if (!StrUtils.isBlank(valueList.get(position))) {
                            holder.setText(R.id.edit_content, valueList.get(position));
                        }else {
                            holder.setText(R.id.edit_content, "");
                            ((EditText)holder.getView(R.id.edit_content)).setHint("请选择");
                        }
                        break;
                    case 14: //是否外协人员
                        if (!StrUtils.isBlank(valueList.get(position))) {
                            // Only "true" shows the second label. Any other non-blank value shows
                            // the first.
                            holder.setText(R.id.text_content, "true".equals(valueList.get(position)) ? "是" : "否");
                        }else {
                            holder.setText(R.id.text_content, "未填写");
                        }
                        break;
                    case 15: //备注
                        // The remark row is an edit row. Blank shows a hint.
                        if (!StrUtils.isBlank(valueList.get(position))) {
                            holder.setText(R.id.edit_content, valueList.get(position));

                        }else {
                            holder.setText(R.id.edit_content, "");
                            ((EditText)holder.getView(R.id.edit_content)).setHint("未填写");
                        }
                        break;
                }
                // A watcher is added only to edit rows. Given the early return for row 13, that
                // means rows 1, 4, 5, 6, 7 and 15.
                if (position != 0 && position != 8 && position != 2 && position != 3 && position != 9
                        && position != 10 && position != 11 && position != 12 && position != 14) {
                    ((EditText)holder.getView(R.id.edit_content)).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (!StrUtils.isBlank(s.toString())) {
                                // The position is read from the holder at change time, not
                                // captured at bind time, because a recycled holder may now show a
                                // different row. Blank text is stored as "".
                                int currentPosition = holder.getAdapterPosition();
                                valueList.set(currentPosition, s.toString());
                            }else {
                                int currentPosition = holder.getAdapterPosition();
                                valueList.set(currentPosition, "");
                            }
                        }
                    });
                    ((EditText)holder.getView(R.id.edit_content)).setSelection(
                            ((EditText)holder.getView(R.id.edit_content)).getText().toString().trim().length());
                }
            }
        }
    }

    //向服务器提交更新数据
    private void updateUserInfo() {
        showProgress("提交中");
        // The update is posted to a path built from the current user id.
        String path = String.format("/uop/v1/users/%s", DE.getUserId());
        Map<String, Object> params = new HashMap<>();
        // Values are read by fixed index. workno, regdate and dept are shown but are not put in
        // params.
        params.put("name", valueList.get(1));
        params.put("sex", valueList.get(2));
        // The birthday is sent only when set, as a long parsed from the stored millis string.
        if (!StrUtils.isBlank(valueList.get(3))) params.put("birthday", Long.parseLong(valueList.get(3)));
        params.put("phone", valueList.get(4));
        params.put("QQ", valueList.get(5));
        params.put("wechat", valueList.get(6));
        params.put("email", valueList.get(7));
        params.put("position", valueList.get(11));
        params.put("jobType", valueList.get(12));
        // The flag is sent as a boolean that is true only for the string "true".
        params.put("isoutworker", "true".equals(valueList.get(14))); //是否时外协人员
        params.put("remark", valueList.get(15));
        ServerEngine.serverCallRest("POST", path, null, params, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                Message msg = Message.obtain();
                // The progress view is closed here and again in handleMessage. The result is
                // forwarded to mHandler so UI work runs on the handler's thread.
                closeProgress();
                if (success) {
                    msg.what = UPDATA_SUCCESS;
                    // On success the "data" entry travels with the message, but the UPDATA_SUCCESS
                    // branch does not read it. On failure the server's desc is attached, while the
                    // toast uses fixed text.
                    msg.obj = data.get("data");
                    mHandler.sendMessage(msg);
                }else {
                    msg.what = UPDATA_FAIL;
                    msg.obj = desc;
                    mHandler.sendMessage(msg);
                }
                return false;
            }
        });
    }

    /**
     * A Handler created in a field initializer binds to the looper of the thread that constructs
     * the activity. As a result, every callback's message is handled there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // closeProgress runs for every message, covering both the loading and the submitting
            // progress.
            closeProgress();
            switch (msg.what) {
                case UPDATA_SUCCESS: //更新数据成功
                    ToastManager.getInstance(EditPersonInfoActivity.this).showToast("更新数据成功");
                    //数据库更新
                    loginUser.setUserName(valueList.get(1));
                    loginUser.putValue("sex", valueList.get(2));
                    loginUser.putValue("phone", valueList.get(4));
                    LoginUserHelper.initLoginBean(loginUser);
                    // RESULT_OK lets the calling screen know the profile changed before this one
                    // closes.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case UPDATA_FAIL: //更新数据失败
                    ToastManager.getInstance(EditPersonInfoActivity.this).showToast("更新数据失败");
                    break;
                case FILLDATA_SUCCESS:
                    ToastManager.getInstance(EditPersonInfoActivity.this).showToast("数据提交成功");
                    // On FILLDATA_SUCCESS the user id held by DE is set to empty before the screen
                    // finishes.
                    DE.setUserId("");
                    finish();
                    break;
                case FILLDATA_FAIL:
                    ToastManager.getInstance(EditPersonInfoActivity.this).showToast("数据提交失败");
                    break;
                case GET_OTHERINFO_OK:
                    // The contact map is saved to the local database and then read back, so
                    // loginUser and the form show the server copy. Because refreshData clears
                    // valueList, this also replaces anything typed before the response arrived.
                    Map<String, Object> otherinfo = (Map<String, Object>)msg.obj;
                    LoginUserHelper.initLoginInfo2DB(otherinfo);
                    loginUser = LoginUserHelper.getLoginUser(DE.getUserId());
                    refreshData(loginUser);
                    break;
                case GET_OTHERINFO_ERR:
                    ToastManager.getInstance(EditPersonInfoActivity.this).showToast((String)msg.obj);
                    break;
                case QUERY_DICT_OK:
                    // The result map is keyed by the dictionary type names requested in queryDict.
                    // Rows 11 and 12 are re-bound so their codes show as labels.
                    Map<String, Object> data = (Map) msg.obj;
                        dictData = (List<Map<String, Object>>) data.get("员工岗位");
                        staffType = (List<Map<String, Object>>) data.get("员工类别");
                    adapter.notifyItemChanged(11);
                    adapter.notifyItemChanged(12);
                    break;
                case  QUERY_DICT_ERR:
                    ToastManager.getInstance(EditPersonInfoActivity.this).showToast((String)msg.obj);
                    break;
            }
            return false;
        }
    });

    //向服务器提交个人信息
    private void saveData() {
        // Name and phone are required. The first missing one gets a toast and nothing is sent.
        if (StrUtils.isBlank(valueList.get(1))) {
            ToastManager.getInstance(this).showToast("请完善 姓名！！");
            return;
        }

        if (StrUtils.isBlank(valueList.get(4))) {
            ToastManager.getInstance(this).showToast("请完善 手机号！！");
            return;
        }
        //关闭键盘
        hideSoftInput();
        //更新数据
        updateUserInfo();
    }

    private void hideSoftInput() {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = EditPersonInfoActivity.this.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (focus != null) {
            im.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /*用于获取填写资料界面显示的数据*/
    private void getOtherInfo() {
        // The progress view shown here is closed in the callback and again when mHandler handles
        // the result.
        showProgress("正在加载...");
        String path = String.format("/cp/v2/contacts/%s", DE.getUserId());
        ServerEngine.serverCallRest("GET", path, null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                closeProgress();
                // The response's "data" entry goes to the handler. A failed call or a null body
                // sends GET_OTHERINFO_ERR with no object attached.
                if (success && data != null) {
                    Message msg = Message.obtain();
                    msg.what = GET_OTHERINFO_OK;
                    msg.obj = data.get("data");
                    mHandler.sendMessage(msg);
                }else {
                    mHandler.sendEmptyMessage(GET_OTHERINFO_ERR);
                }
                return false;
            }
        });
    }

    /**
     * 查询员工岗位及员工类别字典
     */
    private void queryDict(){
        Map<String, Object> paraMap = new HashMap<String, Object>();
        // Both dictionaries are requested in one call through comma-joined type names, and the
        // handler reads each list back by the same name.
        paraMap.put("dictTypeNames", "员工岗位,员工类别");
        ServerEngine.serverCall("queryDict", paraMap, new ServerCallback() {
            @Override
            public boolean serverCallback(String serviceName, Map<String, Object> resultMap, boolean isOk, int code, String msg, Map<String, Object> params) {
                Message message = Message.obtain();
                // On success the whole result map is passed on. Any failure carries a fixed error
                // text for the toast.
                if(isOk && resultMap!=null) {
                    try {
                        message.obj = resultMap;
                        message.what = QUERY_DICT_OK;
                    } catch (Exception e) {
                        message.obj = "获取员工岗位信息失败";
                        message.what = QUERY_DICT_ERR;
                    }
                }else{
                    message.obj = "获取员工岗位信息失败";
                    message.what = QUERY_DICT_ERR;
                }
                // A message is sent on both paths, so the handler always gets either QUERY_DICT_OK
                // or QUERY_DICT_ERR.
                mHandler.sendMessage(message);
                return true;
            }
        }, false);
    }

}
