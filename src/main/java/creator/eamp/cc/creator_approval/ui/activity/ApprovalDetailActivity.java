/*
 * Shows one approval request (spId) for the applicant createUserId and lets the current user
 * approve, reject or transfer it. onCreate checks the extras. initView builds a RecyclerView whose
 * headers are the applicant card and a nested list of detail fields, and whose own rows are the
 * approval flow. getExamineApplyDetail then loads the request. Server callbacks only store results
 * in fields and post a message; mHandler applies them to the views and, on each successful load,
 * fetches the applicant's profile through getOtherInfo. Actions go through examineApply, which
 * reloads the detail on success.
 */
package creator.eamp.cc.creator_approval.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.eamp.cc.base.ui.adapter.BaseRecyclerAdapter;
import core.eamp.cc.base.ui.adapter.BaseViewHolder;
import core.eamp.cc.base.ui.adapter.HeaderAndFooterWrapper;
import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.base.ui.views.RoundImageView;
import core.eamp.cc.base.utils.DateUtil;
import core.eamp.cc.base.utils.DisplayUtil;
import core.eamp.cc.base.utils.GlideUtil;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;

import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.ui.contacts.activity.MultiSelectActivity;
import creator.eamp.cc.creator_approval.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApprovalDetailActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter mAdapter;
    private BaseRecyclerAdapter footViewAdapter;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private ImageView headImg;
    private ImageView sendMsg;
    private ImageView callPhone;
    private RoundImageView sexImg;
    private TextView userName;
    private TextView phoneNum;
    private EditText organzationEt;
    private LinearLayout bottomView;
    /**
     * Message codes for mHandler. TRANSFER_USER (1005) is instead the request code for the
     * transfer picker and never goes through the handler.
     */
    private final int QUERY_APPLY_OK = 1001;
    private final int QUERY_APPLY_ERROR = 1002;
    private final int QUERY_APPLY_NO_POWER = 1007;
    private final int GET_OTHERINFO_OK = 1003;
    private final int GET_OTHERINFO_ERR = 1004;
    private final int TRANSFER_USER = 1005;
    /**
     * Replaced as a whole, not filled, by each successful detail load. The adapters created in
     * initView keep the original empty instances until mHandler passes the new lists in with
     * setList.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private List<Map<String, Object>> examineFlows = new ArrayList<>();
    private String spId;
    private String startType;
    private String createUserId;
    /**
     * Decides whether the agree/refuse/transfer bar is shown. It is set from the detail response
     * and left unchanged when the response carries no Boolean for it.
     */
    private boolean isExamineUser = false;
    /**
     * Seeded from the local contact and overwritten by the server profile; used to build the
     * smsto: and tel: URIs.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_detail);
        startType = getIntent().getStringExtra("type");
        createUserId = getIntent().getStringExtra("createUserId");
        spId = getIntent().getStringExtra("spId");
        // Without an applicant id nothing is inflated or loaded. Only the toolbar and the "参数异常"
        // notice are set up, and the back arrow still works.
        if (StrUtils.isBlank(createUserId)) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
            toolbar.setTitle("审批详情");
            toolbar.setNavigationIcon(R.drawable.approval_top_return_arrow);
            toolbar.setNavigationOnClickListener(new OnClickAvoidForceListener() {
                @Override
                public void onClickAvoidForce(View v) {
                    // The toolbar back arrow reports RESULT_OK whether or not an action was taken
                    // here.
                    setResult(RESULT_OK);
                    finish();
                }
            });
            findViewById(R.id.no_power_text).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.no_power_text)).setText("参数异常");
        } else {
            initView();
            iniData(spId);
        }
    }

    private void iniData(String spId) {
        getExamineApplyDetail(spId);
    }

    private void initView() {
        // Both views are inflated without a parent because HeaderAndFooterWrapper attaches them as
        // header rows of the outer list.
        View headView = LayoutInflater.from(this).inflate(R.layout.detail_head_recyclerview, null);
        View footView = LayoutInflater.from(this).inflate(R.layout.detail_footview_recyclerview, null);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        toolbar.setTitle("审批详情");
        toolbar.setNavigationIcon(R.drawable.approval_top_return_arrow);
        toolbar.setNavigationOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        headImg = headView.findViewById(R.id.imageview_head);
        sexImg = headView.findViewById(R.id.imageview_sex);
        userName = headView.findViewById(R.id.my_name);
        phoneNum = headView.findViewById(R.id.my_phone_number);
        sendMsg = headView.findViewById(R.id.send_message);
        callPhone = headView.findViewById(R.id.call_phone);
        organzationEt = headView.findViewById(R.id.my_department);
        organzationEt.setCursorVisible(false);
        organzationEt.setSingleLine(true);
        // The header is first filled from the local contact database so it shows data before the
        // server profile arrives. If the contact isn't found, the header texts are left as the
        // layout defines them.
        Contact contact = ContactDaoHelper.queryContactById(createUserId);
        if(contact!=null) {
            userName.setText(contact.getEmp_name());
            phoneNum.setText(contact.getEmp_mob());
            phoneNumber = contact.getEmp_mob();
            if (StrUtils.isBlank(phoneNumber)){
                sendMsg.setVisibility(View.GONE);
                callPhone.setVisibility(View.GONE);
            }
            // Sex code "2" selects the female flag and default avatar; any other value, including
            // null, falls to the male ones.
            if ("2".equals(StrUtils.o2s(contact.getEmp_sex()))) {
                sexImg.setImageResource(R.drawable.contact_girl_flag);
                GlideUtil.getInstance().loadCircleImage(this,R.drawable.default_contact_woman,contact.getHeadImg(),headImg);
            } else {
                sexImg.setImageResource(R.drawable.contact_boy_flag);
                GlideUtil.getInstance().loadCircleImage(this,R.drawable.default_contact_man,contact.getHeadImg(),headImg);
            }
        }
        sendMsg.setOnClickListener(mClickAvoidForceListener);
        callPhone.setOnClickListener(mClickAvoidForceListener);
        RecyclerView   footRecyclerview = (RecyclerView) footView.findViewById(R.id.examine_apply_recyclerview);
        footRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        // Forces the nested list to the full screen width in pixels. The cast requires its parent
        // in detail_footview_recyclerview to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) footRecyclerview.getLayoutParams();
        WindowManager manager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        layoutParams.width = outMetrics.widthPixels;
        footRecyclerview.setLayoutParams(layoutParams);
        // Rows of the approval flow, one per entry in examineFlows.
        footViewAdapter = new BaseRecyclerAdapter<Map<String, Object>>(this, examineFlows, R.layout.item_approval_members) {
            @Override
            public void onBindViewHolder(BaseViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // The last approver row gets true for image_down and every other row false, so
                // only the final row differs in that view. examineFlows here is the field, so it
                // matches the list passed in by setList.
                if (position == examineFlows.size() - 1) {
                    holder.setGoneOrVi(R.id.image_down, true);
                } else {
                    holder.setGoneOrVi(R.id.image_down, false);
                }

            }

            @Override
            public void convert(BaseViewHolder holder, Map<String, Object> map) {
                // Approver identity comes from the local contact database by spUserId. An unknown
                // id shows "未知" with the male default avatar.
                Contact member = ContactDaoHelper.queryContactById(StrUtils.o2s(map.get("spUserId")));
                if (member != null) {
                    if("2".equals(member.getEmp_sex())) {
                        GlideUtil.getInstance().loadCircleImage(ApprovalDetailActivity.this, R.drawable.default_contact_woman, member.getHeadImg(), holder.getView(R.id.imageview_head));
                    }else {
                        GlideUtil.getInstance().loadCircleImage(ApprovalDetailActivity.this, R.drawable.default_contact_man, member.getHeadImg(), holder.getView(R.id.imageview_head));
                    }
                    holder.setText(R.id.user_name, member.getEmp_name());
                } else {
                    holder.setText(R.id.user_name,"未知");
                    GlideUtil.getInstance().loadCircleImage(ApprovalDetailActivity.this, R.drawable.default_contact_man, "", holder.getView(R.id.imageview_head));
                }
                String time = "";
                // spTime is cast to Double before it is converted to a long timestamp, so the
                // response must carry it as a floating-point number. A blank value leaves time
                // empty, so the label starts with a space, e.g. " 待审批".
                if (!StrUtils.isBlank(map.get("spTime"))) {
                    time = DateUtil.getMessageTimestamp(ApprovalDetailActivity.this, DateUtil.DoubleToLong((Double) map.get("spTime")));
                }
                // pass, reject and transfer each get their own colour and label, and any other
                // value, including a missing spStatus, shows as pending. Only reject passes false
                // for refuse_reason and fills it: spRejectReason "over budget" with a time gives
                // the reason row plus "<time> 已拒绝".
                if ("pass".equals(StrUtils.o2s(map.get("spStatus")))) {
                    holder.setTextColor(R.id.approvla_status, ContextCompat.getColor(ApprovalDetailActivity.this,R.color.colorPrimaryEdit));
                    holder.setGoneOrVi(R.id.refuse_reason, true);
                    holder.setText(R.id.approvla_status, time + " " + "已批准");
                } else if ("reject".equals(StrUtils.o2s(map.get("spStatus")))) {
                    holder.setTextColor(R.id.approvla_status, ContextCompat.getColor(ApprovalDetailActivity.this,R.color.colorAccentEdit));
                    holder.setGoneOrVi(R.id.refuse_reason, false);
                    holder.setText(R.id.refuse_reason, StrUtils.o2s(map.get("spRejectReason")));
                    holder.setText(R.id.approvla_status, time + " " + "已拒绝");
                } else if ("transfer".equals(StrUtils.o2s(map.get("spStatus")))) {
                    holder.setTextColor(R.id.approvla_status, ContextCompat.getColor(ApprovalDetailActivity.this,R.color.common_text_gray));
                    holder.setGoneOrVi(R.id.refuse_reason, true);
                    holder.setText(R.id.approvla_status, time + " " + "已移交");
                } else {
                    holder.setTextColor(R.id.approvla_status, ContextCompat.getColor(ApprovalDetailActivity.this,R.color.common_text_gray));
                    holder.setGoneOrVi(R.id.refuse_reason, true);
                    holder.setText(R.id.approvla_status, time + " " + "待审批");
                }
            }
        };
        // All three action buttons and the header's message and call icons share
        // mClickAvoidForceListener, which dispatches on view id.
        bottomView = (LinearLayout) findViewById(R.id.is_examine_user);
        findViewById(R.id.agree_rl).setOnClickListener(mClickAvoidForceListener);
        findViewById(R.id.refuse_rl).setOnClickListener(mClickAvoidForceListener);
        findViewById(R.id.transfer_rl).setOnClickListener(mClickAvoidForceListener);
        recyclerView = (RecyclerView) findViewById(R.id.detail_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Detail fields as name/value pairs from the response's detail list.
        mAdapter = new BaseRecyclerAdapter<Map<String, Object>>(this, dataList, R.layout.item_approval_detail) {
            @Override
            public void convert(BaseViewHolder holder, Map<String, Object> map) {
                holder.setText(R.id.item_title, StrUtils.o2s(map.get("name")));
                holder.setText(R.id.item_content, StrUtils.o2s(map.get("value")));
            }
        };
        // mAdapter goes into the nested list inside footView, not into the outer recyclerView.
        // footView is then added as the second header, so the outer list reads: applicant card,
        // detail fields, then the approval-flow rows from footViewAdapter.
        footRecyclerview.setAdapter(mAdapter);
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(footViewAdapter);
        mHeaderAndFooterWrapper.addHeaderView(headView);
        mHeaderAndFooterWrapper.addHeaderView(footView);
        recyclerView.setAdapter(mHeaderAndFooterWrapper);
    }

    private OnClickAvoidForceListener mClickAvoidForceListener=new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View v) {
            if (v.getId() == R.id.agree_rl){ //同意
                showAgreeDialog();
            }
            else if (v.getId() == R.id.refuse_rl){ //拒绝申请
                showRejectDialog();
            }
            else if (v.getId() == R.id.transfer_rl){ //转交申请
                // Transfer opens the contact picker with an empty bundle. The chosen contact comes
                // back in onActivityResult under request code TRANSFER_USER.
                Intent intent = new Intent(ApprovalDetailActivity.this, MultiSelectActivity.class);
                Bundle bundle=new Bundle();
                intent.putExtras(bundle);
                startActivityForResult(intent,TRANSFER_USER);
            }else if (v.getId() == R.id.send_message){
                Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
                Intent intentMsg = new Intent(Intent.ACTION_SENDTO, smsToUri);
                startActivity(intentMsg);
            }else if (v.getId() == R.id.call_phone){
                // ACTION_CALL places the call directly instead of opening the dialer, which
                // Android allows only when the app holds the CALL_PHONE permission.
                Intent intent=new Intent();
                intent.setAction(Intent.ACTION_CALL);
                Uri data=Uri.parse("tel:" + phoneNumber);
                intent.setData(data);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TRANSFER_USER && resultCode == RESULT_OK){
            // The picker returns a serializable list under "data". Only the first contact becomes
            // the transfer target, and an empty or null list does nothing.
            List<Contact> lastSelect = (ArrayList<Contact>)data.getExtras().getSerializable("data");
            if (lastSelect != null && lastSelect.size() > 0){
                examineApply("transfer","",lastSelect.get(0).getEmp_id());
            }
        }
    }

    /**
     * Created during construction on the main thread, so every message is handled there; all view
     * updates from the server callbacks happen here. Returning false lets the Handler's own
     * handleMessage run too, which does nothing for a plain Handler.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY_APPLY_OK:
                    recyclerView.setVisibility(View.VISIBLE);
                    findViewById(R.id.no_power_text).setVisibility(View.GONE);
                    // Each successful load, including the reload after an action, fetches the
                    // applicant profile again.
                    getOtherInfo();
                    if(isExamineUser){
                        bottomView.setVisibility(View.VISIBLE);
                    } else {
                        bottomView.setVisibility(View.GONE);
                    }
                    // setList is needed because the server callback replaced dataList and
                    // examineFlows with new objects, which the adapters would otherwise never see.
                    // The wrapper is notified because it owns the outer list's rows.
                    mAdapter.setList(dataList);
                    footViewAdapter.setList(examineFlows);
                    mAdapter.notifyDataSetChanged();
                    mHeaderAndFooterWrapper.notifyDataSetChanged();
                    break;
                case QUERY_APPLY_ERROR:
                    ToastManager.getInstance(ApprovalDetailActivity.this).showToast( msg.obj);
                    break;
                // Server code 4001 lands here. The list is hidden and no_power_text is shown with
                // the text the layout already gives it.
                case QUERY_APPLY_NO_POWER:
                    recyclerView.setVisibility(View.GONE);
                    findViewById(R.id.no_power_text).setVisibility(View.VISIBLE);
                    break;
                case GET_OTHERINFO_OK:
                    Map<String,Object> otherinfo = (Map<String,Object>) msg.obj;
                    // Server profile values overwrite the local ones in the header. The message
                    // and call icons are hidden when the phone is blank.
                    phoneNum.setText(StrUtils.o2s(otherinfo.get("phone")));
                    phoneNumber = StrUtils.o2s(otherinfo.get("phone"));
                    if (StrUtils.isBlank(phoneNumber)){
                        sendMsg.setVisibility(View.GONE);
                        callPhone.setVisibility(View.GONE);
                    }
                    if ("2".equals(StrUtils.o2s(otherinfo.get("sex")))) {
                        sexImg.setImageResource(R.drawable.contact_girl_flag);
                        GlideUtil.getInstance().loadCircleImage(ApprovalDetailActivity.this,R.drawable.default_contact_woman,StrUtils.o2s(otherinfo.get("avatar")),headImg);
                    } else {
                        sexImg.setImageResource(R.drawable.contact_boy_flag);
                        GlideUtil.getInstance().loadCircleImage(ApprovalDetailActivity.this,R.drawable.default_contact_man,StrUtils.o2s(otherinfo.get("avatar")),headImg);
                    }
                    // crumbs is a list of maps. Only the first entry's fullpath is shown, and a
                    // null or empty list leaves the department field unchanged.
                    List<Map<String, Object>> crumbs = (List<Map<String, Object>>) otherinfo.get("crumbs");
                    if (crumbs != null && crumbs.size() > 0) {
                        Map<String, Object> map = crumbs.get(0);
                        if (map != null) {
                            organzationEt.setText(StrUtils.o2s(map.get("fullpath")));
                        }
                    }
                    break;
                case GET_OTHERINFO_ERR:
                    ToastManager.getInstance(ApprovalDetailActivity.this).showToast((String)msg.obj);
                    break;
            }
            return false;
        }
    });

    private void getExamineApplyDetail(String spId) {
        // The callback closes this indicator first, before any result handling, whether the call
        // succeeds or fails.
        showProgress("正在加载...");
        Map<String, Object> params = new HashMap<>();
        params.put("spId", spId);
        ServerEngine.serverCall("getExamineApplyDetail", params, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success,int code, String desc, Map<String, Object> request_params) {
                Message msg = Message.obtain();
                closeProgress();
                if (success) {
                    // Only fields are written here; the views are updated later from mHandler.
                    dataList = (List<Map<String, Object>>) data.get("detail");
                    examineFlows = (List<Map<String, Object>>) data.get("examineFlows");
                    // Both key spellings are checked in order, so isExamineUser wins when both
                    // hold a Boolean. A missing or non-Boolean value keeps the previous flag:
                    // after a pass, the old true stays if the reload omits both keys.
                    if(data.get("examineUser")!=null&&data.get("examineUser") instanceof Boolean){
                        isExamineUser = (boolean) data.get("examineUser");
                    }
                    if(data.get("isExamineUser")!=null&&data.get("isExamineUser") instanceof Boolean){
                        isExamineUser = (boolean) data.get("isExamineUser");
                    }
                    msg.obj = data.get("data");
                    msg.what = QUERY_APPLY_OK;
                } else {
                    // Code 4001 switches to the no-permission state. Any other failure is only
                    // toasted with the server's description.
                    if(code==4001){
                        msg.obj = desc;
                        msg.what = QUERY_APPLY_NO_POWER;
                    } else {
                        msg.obj = desc;
                        msg.what = QUERY_APPLY_ERROR;
                    }
                }
                mHandler.sendMessage(msg);
                return true;
            }
        });
    }

    private void getOtherInfo() {
        // REST GET of the applicant's contact record, with isFullPath set. On success the
        // response's data map is handed to mHandler.
        String path = String.format("/cp/v2/contacts/%s", createUserId);
        Map<String, Object> params = new HashMap<>();
        params.put("isFullPath", true);
        ServerEngine.serverCallRest("GET", path, params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String funName, Map<String, Object> result, boolean isSuccess, int code, String desc, Map<String, Object> param) {
                if (isSuccess) {
                    Message msg = Message.obtain();
                    msg.what = GET_OTHERINFO_OK;
                    msg.obj = result.get("data");
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(GET_OTHERINFO_ERR);
                }
                return false;
            }
        });
    }

    /** pass 同意 reject 拒绝  transfer 转交**/
    private void examineApply(String type,String rejectReason,String transferUserId) {
        showProgress("处理中...");
        Map<String, Object> paraMap = new HashMap<>();
        // handlerType is pass, reject or transfer. rejectReason and transferUserId are sent only
        // with their matching type, so the empty strings from the other callers never reach the
        // server.
        paraMap.put("handlerType", type);
        paraMap.put("spId", spId);
        if ("reject".equals(type)){
            paraMap.put("rejectReason", rejectReason);
        } else if ("transfer".equals(type)){
            paraMap.put("transferUserId",transferUserId);
        }
        ServerEngine.serverCall("examineApply", paraMap, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                    closeProgress();
                    if (success){
                        // Success reloads the whole detail so the flow rows, action bar and header
                        // show the new state. Failure shows a fixed busy message and ignores the
                        // server's desc.
                        getExamineApplyDetail(spId);
                    } else {
                        ToastManager.getInstance(ApprovalDetailActivity.this).showToast("服务器忙，请稍后再试。");
                    }
                return true;
            }
        });
    }

    /**
     *  同意申请弹框
     */
    private void showAgreeDialog(){
        new AlertDialog.Builder(this,R.style.CommDialog).setMessage("是否确认同意该申请?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Agree sends pass with no reason and no transfer target.
                        examineApply("pass","","");
                    }
                }).setNegativeButton("取消", null).create().show();
    }

    /**
     * 拒绝申请弹框
     */
    private void showRejectDialog(){
        final EditText editText = new EditText(this);
        // 16 dp padding on every side, converted to pixels for the current display.
        editText.setPadding(DisplayUtil.dip2px(this,16),DisplayUtil.dip2px(this,16),DisplayUtil.dip2px(this,16),DisplayUtil.dip2px(this,16));
        new AlertDialog.Builder(this,R.style.CommDialog).setView(editText).setMessage("拒绝理由")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String reason = editText.getText().toString();
                        // A blank reason only shows a toast. The dialog still closes after this
                        // click, so the user must open it again to retry.
                        if (!StrUtils.isBlank(reason)){
                            examineApply("reject",reason,"");
                        } else {
                            ToastManager.getInstance(ApprovalDetailActivity.this).showToast("请输入拒绝理由");
                        }
                    }
                }).setNegativeButton("取消", null).create().show();
        // The focus request and keyboard wait 200 ms on the main thread, so they run after the
        // dialog has been shown rather than inside this call.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                InputMethodManager inputManager =(InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Flag 0 asks the input method to show the keyboard with no extra conditions, now
                // that the field holds focus.
                inputManager.showSoftInput(editText, 0);
            }
        },200);
    }
}
