/*
 * Shows one notice fetched by the id passed in the launching intent: its title, body, read counts,
 * questions and per-recipient progress, plus the publisher's contact card. initData fetches the
 * notice and getOtherInfo fetches the publisher; cancleNotice revokes the notice. Each server
 * callback only posts a message to mHandler, and the UI changes happen inside that handler. The
 * publisher sees a revoke button, while other recipients may see a feedback button that opens
 * FeedBackQuestionActivity; a successful return from that screen reloads the notice. A QR code
 * dialog can show the notice's code and save it as a PNG on the device.
 */
package creator.eamp.cc.notice.ui.actvity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.ui.adapter.BaseRecyclerAdapter;
import core.eamp.cc.base.ui.adapter.BaseViewHolder;
import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.base.ui.views.RoundImageView;
import core.eamp.cc.base.utils.DateUtil;
import core.eamp.cc.base.utils.GlideUtil;
import core.eamp.cc.base.utils.StorageEngine;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;

import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.notice.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 通知详情页面
 */

public class NoticeDetailActivity extends BaseActivity {
    //Handler 消息类型
    private final int QUERY_NOTICE_OK = 1001;
    private final int QUERY_NOTICE_ERROR = 1002;
    /**
     * Posted when the notice request fails with server error code "4001"; it hides the content and
     * shows the no-permission text.
     */
    private final int QUERY_NOYICE_NO_POWER = 1100;
    private final int CANCLE_NOTICE_SUCCESS = 1003;
    private final int CANCLE_NOTICE_FAIL = 1004;
    private final int SAVE_QRCODE_SUCCESS = 1005;
    private final int GET_OTHERINFO_OK = 1006;
    private final int GET_OTHERINFO_ERR = 1007;

    /**
     * Request code for FeedBackQuestionActivity; onActivityResult matches it to decide whether to
     * reload the notice.
     */
    private final int ANSWER_QUESTION_FOR_RESULT = 1008;

    /**
     * Replaced wholesale by the "problems" list of each loaded notice; the question adapter reads
     * this field directly by position, so it must be reassigned before that adapter is notified.
     */
    private ArrayList<Map<String,Object>> questionData = new ArrayList<Map<String,Object>>();
    /**
     * Replaced by the "noticeUsers" list of each loaded notice and handed to progressAdapter
     * through setList.
     */
    private List<Map<String,Object>> progressData = new ArrayList<Map<String,Object>>();
    private String noticeId;
    private ImageView headImg;//用户头像
    private RoundImageView sexImg;//用户性别标识
    private ImageView sendMsg;//快速发送短信
    private ImageView callPhone;//快速拨打电话
    private TextView userName;//用户名字
    private TextView phoneNum;//用户电话
    private EditText organzationEt;//用户组织架构信息
    private ScrollView scrollview;
    private String phoneNumber;
    private TextView noticeTitle;
    private TextView noticeContent;
    private TextView createNoticeTime;
    private TextView noticeProgress;
    private RelativeLayout operateRl;
    /**
     * Empty until a notice loads; both the QR dialog and the save button read whatever value it
     * holds when they are used.
     */
    private String qrCodeUrl = "";
    private Button feedbackBtn;//反馈按钮
    /**
     * Either "cancle" or "feedback" once a notice loads; while it stays empty, tapping the operate
     * button does nothing.
     */
    private String operateType = "";//标识操作的类型
    private TextView questionText;//"提出的问题"
    private BaseRecyclerAdapter questionAdapter;
    private BaseRecyclerAdapter progressAdapter;
    /**
     * Directory for saved QR images, read once when the activity is constructed.
     */
    private String imagePath = StorageEngine.getImagePath(); //下载二维码
    /**
     * Set from the loaded notice and compared with DE.getUserId() to decide whether the viewer
     * published it.
     */
    private String createUserId;//通知的发出者ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creatot_notice_activity_notice_detail);
        // The id must be read before initData, because it is joined into the request path; a
        // missing extra turns into the text "null" in that path.
        noticeId = getIntent().getStringExtra("noticeId");
        // The views and adapters must exist before initData, since the handler writes into them as
        // soon as the notice arrives.
        initView();
        initData();
    }

    /**
     * Binds every view, wires the shared click listener and sets up both recycler lists. At this
     * point the lists are empty and are filled later by the handler.
     */
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_detail);
        toolbar.setTitle("通知详情");
        toolbar.setNavigationIcon(R.drawable.sign_top_return_arrow);
        toolbar.setNavigationOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                // Returning RESULT_OK lets the caller treat this screen as visited, for example to
                // refresh its own list.
                setResult(RESULT_OK);
                finish();
            }
        });
        scrollview = (ScrollView)findViewById(R.id.scrollview);
        headImg = (ImageView)findViewById(R.id.imageview_head);
        sexImg = (RoundImageView)findViewById(R.id.imageview_sex);
        userName = (TextView)findViewById(R.id.my_name);
        phoneNum = (TextView)findViewById(R.id.my_phone_number);
        sendMsg = (ImageView)findViewById(R.id.send_message);
        callPhone = (ImageView)findViewById(R.id.call_phone);
        organzationEt = (EditText)findViewById(R.id.my_department);
        // The EditText is used only to display the department path, so the cursor is hidden and
        // the text is kept to one line.
        organzationEt.setCursorVisible(false);
        organzationEt.setSingleLine(true);
        sendMsg.setOnClickListener(mClickAvoidForceListener);
        callPhone.setOnClickListener(mClickAvoidForceListener);

        noticeTitle = (TextView)findViewById(R.id.notice_title);
        noticeContent = (TextView) findViewById(R.id.notice_content);
        createNoticeTime = (TextView)findViewById(R.id.create_notice_time);
        noticeProgress = (TextView)findViewById(R.id.hasread_and_unread);
        findViewById(R.id.see_qr_code).setOnClickListener(mClickAvoidForceListener);

        feedbackBtn = (Button)findViewById(R.id.operate_btn);
        feedbackBtn.setOnClickListener(mClickAvoidForceListener);
        operateRl = (RelativeLayout)findViewById(R.id.operate_rl);

        questionText = (TextView)findViewById(R.id.notice_question_text_flag);

        RecyclerView questionRecyclerView = (RecyclerView) findViewById(R.id.question_recyclerview);
        questionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off so the list moves with the outer ScrollView rather than
        // scrolling by itself.
        questionRecyclerView.setNestedScrollingEnabled(false);
        // convert is left empty because onBindViewHolder is overridden. Binding reads the
        // questionData field by position, so rows always follow the field's current list.
        questionAdapter = new BaseRecyclerAdapter<Map<String,Object>>(this,questionData, R.layout.item_notice_question_list) {
            @Override
            public void convert(BaseViewHolder holder, Map<String, Object> map) {

            }
            @Override
            public void onBindViewHolder(BaseViewHolder holder, int position) {
                // Numbering starts at one, so position 0 shows "Q1:" and position 2 shows "Q3:".
                holder.setText(R.id.item_title,"Q" + (position + 1) + ":");
                holder.setText(R.id.question_title,StrUtils.o2s(questionData.get(position).get("problemContent")));
            }

        };

        questionAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Opens the answers for one question, passing the numbered title, the notice id
                // and that question's problemId.
                Intent intent = new Intent();
                intent.setClass(NoticeDetailActivity.this,QuestionAnswerDetailActivity.class);
                intent.putExtra("title","Q" + (position + 1) + ":" + StrUtils.o2s(questionData.get(position).get("problemContent")));
                intent.putExtra("noticeId",noticeId);
                intent.putExtra("problemId",StrUtils.o2s(questionData.get(position).get("problemId")));
                startActivity(intent);

            }
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }

        });

        questionRecyclerView.setAdapter(questionAdapter);
        //回执进度
        RecyclerView progressRecyclerView = (RecyclerView) findViewById(R.id.notice_progress_recyclerview);
        progressRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressAdapter = new BaseRecyclerAdapter<Map<String,Object>>(this,progressData, R.layout.item_notice_progress_list) {
            @Override
            public void convert(BaseViewHolder holder, Map<String, Object> map) {
                // Shows one recipient row: optional time, the local contact's name and avatar, and
                // a state label.
                String operateTime = "";

                // When there is no operateTime, the label shows only the state. Otherwise the
                // Double timestamp is formatted and followed by two spaces, for example "<time>
                // 已读".
                if(!StrUtils.isBlank(map.get("operateTime")))
                {
                    operateTime =  DateUtil.getMessageTimestamp(NoticeDetailActivity.this, DateUtil.DoubleToLong((Double) map.get("operateTime")));
                    operateTime += "  ";
                }

                // The name and avatar come from the local contact database, not from the notice. A
                // user id that is not found there shows "未知人员" with the male placeholder.
                Contact contact = ContactDaoHelper.queryContactById(StrUtils.o2s(map.get("userId")));
                if(contact != null)
                {
                    holder.setText(R.id.operate_user_name,contact.getEmp_name());

                    // Sex "2" chooses the female placeholder and any other value chooses the male
                    // one; the placeholder shows until the head image loads.
                    if("2".equals(contact.getEmp_sex()))
                    {
                        GlideUtil.getInstance().loadCircleImage(NoticeDetailActivity.this,R.drawable.default_contact_woman, contact.getHeadImg(), (ImageView) holder.getView(R.id.operate_user_head));
                    }else{
                        GlideUtil.getInstance().loadCircleImage(NoticeDetailActivity.this,R.drawable.default_contact_man, contact.getHeadImg(), (ImageView) holder.getView(R.id.operate_user_head));
                    }

                }
                else {
                    holder.setText(R.id.operate_user_name,"未知人员");
                    holder.setImageResource(R.id.operate_user_head,R.drawable.default_contact_man);
                }
                // Maps "0" to unread and "1" to read; every other value, including an empty one,
                // is shown as fed back.
                String operateState = StrUtils.o2s(map.get("operateState"));
                if("0".equals(operateState))
                {
                    holder.setText(R.id.operate_state,operateTime + "未读");
                }else if("1".equals(operateState))
                {
                    holder.setText(R.id.operate_state,operateTime + "已读");
                }else {
                    holder.setText(R.id.operate_state,operateTime + "已反馈");
                }
            }
        };

        progressAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Only rows whose operateState is "2" respond to a tap. They open
                // FeedBackQuestionActivity with that user's id so their feedback can be viewed.
                Map<String,Object> suerNoticeMap = (Map<String,Object>) progressAdapter.getItem(position);
                if("2".equals(StrUtils.o2s(suerNoticeMap.get("operateState")))){
                    String userId = StrUtils.o2s(suerNoticeMap.get("userId"));
                    feedBack(userId);
                }
            }
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }

        });

        progressRecyclerView.setAdapter(progressAdapter);
    }

    /**
     * The Handler is built while the activity is constructed, so it is tied to the main looper.
     * Server callbacks post here, and all view changes run on the UI thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what)
            {
                case QUERY_NOTICE_OK:
                    scrollview.setVisibility(View.VISIBLE);
                    // The server's "data" object for the notice; every field below is read from it
                    // by key.
                    Map<String,Object> data = (Map) msg.obj;
                    createUserId = StrUtils.o2s(data.get("createUserId"));
                    getOtherInfo(createUserId);
                    noticeTitle.setText(StrUtils.o2s(data.get("title")));
                    noticeContent.setText(StrUtils.o2s(data.get("content")));
                    // createTime is cast to Double, the numeric type this code expects the parsed
                    // JSON to use, and is then converted to a long for formatting.
                    String createTime = DateUtil.getMessageTimestamp(NoticeDetailActivity.this, DateUtil.DoubleToLong((Double) data.get("createTime")));
                    createNoticeTime.setText(createTime);

                    // Counts may arrive as decimal text, so only the digits before a dot are kept.
                    // For example, "12.0" becomes "12" and "12" stays "12".
                    String readCount = StrUtils.o2s(data.get("readSize")).replaceAll("\\..*$", "");

                    String unreadSize = StrUtils.o2s(data.get("unreadSize")).replaceAll("\\..*$", "");
                    noticeProgress.setText(readCount + "人已读, " + unreadSize + "人未读");

                    // questionData is replaced before the adapters are notified, because
                    // questionAdapter's bind method reads this field rather than its own list.
                    questionData = (ArrayList<Map<String, Object>>) data.get("problems");
                    if(questionData != null && questionData.size() > 0)
                    {
                        questionText.setVisibility(View.VISIBLE);
                    }else {
                        questionText.setVisibility(View.GONE);
                    }

                    // A notice with no "noticeUsers" makes progressData null, and that null is
                    // what setList receives.
                    progressData = (List<Map<String, Object>>) data.get("noticeUsers");

                    questionAdapter.setList(questionData);
                    progressAdapter.setList(progressData);

                    questionAdapter.notifyDataSetChanged();
                    progressAdapter.notifyDataSetChanged();

                    qrCodeUrl = StrUtils.o2s(data.get("qrCode"));

                    // The publisher always gets the operate area. Status "1" means the notice is
                    // already revoked, so the button is greyed and disabled; otherwise it becomes
                    // a revoke button.
                    if(DE.getUserId().equals(createUserId))
                    {
                        operateRl.setVisibility(View.VISIBLE);
                        //通知发布者首先判断通知是为撤回
                        String state = StrUtils.o2s(data.get("status"));
                        if("1".equals(state))
                        {
                            feedbackBtn.setText("已撤回");
                            feedbackBtn.setBackgroundResource(R.color.grey_light);
                            feedbackBtn.setEnabled(false);
                        }else {
                            feedbackBtn.setText("撤回");
                            operateType = "cancle";
                        }

                    }else {
                        //其他人则判断通知是否被撤回，若无问题则没有操作按钮，有问题则为反馈，若已操作则无按钮
                        if(!"1".equals(StrUtils.o2s(data.get("status"))) && questionData != null && questionData.size() != 0)
                        {
                            // The feedback button appears only for a recipient of an unrevoked
                            // notice that has questions, and only while their own operateState is
                            // not "2". For example, status "0" with two questions and operateState
                            // "1" shows "反馈".
                            if("2".equals(StrUtils.o2s(data.get("operateState"))))
                            {
                                operateRl.setVisibility(View.GONE);
                            }else {
                                operateRl.setVisibility(View.VISIBLE);
                                feedbackBtn.setText("反馈");
                                operateType = "feedback";
                            }
                        }else {
                            operateRl.setVisibility(View.GONE);
                        }
                    }

                    break;
                case QUERY_NOTICE_ERROR:
                    // Both general load failures and revoke failures show the same busy message,
                    // whatever error text came back.
                    ToastManager.getInstance(NoticeDetailActivity.this).showToast("服务器繁忙，请稍后再试");
                    break;
                case QUERY_NOYICE_NO_POWER:
                    // With no permission, the whole content scroll view is hidden and only the
                    // no-power text stays visible.
                    scrollview.setVisibility(View.GONE);
                    NoticeDetailActivity.this.findViewById(R.id.no_power_text).setVisibility(View.VISIBLE);
                    break;
                case CANCLE_NOTICE_SUCCESS:
                    ToastManager.getInstance(NoticeDetailActivity.this).showToast("撤回成功");
                    // These are the same button changes applied when an already revoked notice is
                    // loaded, so the screen matches a fresh load.
                    feedbackBtn.setText("已撤回");
                    feedbackBtn.setBackgroundResource(R.color.grey_light);
                    feedbackBtn.setEnabled(false);
                    break;
                case CANCLE_NOTICE_FAIL:
                    ToastManager.getInstance(NoticeDetailActivity.this).showToast("服务器繁忙，请稍后再试");
                    break;
                case SAVE_QRCODE_SUCCESS:
                    ToastManager.getInstance(NoticeDetailActivity.this).showToast("保存成功");
                    break;
                case GET_OTHERINFO_OK:
                    // The publisher's contact record; "phone" drives both the text and the
                    // SMS/call shortcuts.
                    Map<String,Object> otherinfo = (Map<String, Object>) msg.obj;
                    userName.setText(StrUtils.o2s(otherinfo.get("name")));
                    phoneNum.setText(StrUtils.o2s(otherinfo.get("phone")));
                    phoneNumber = StrUtils.o2s(otherinfo.get("phone"));
                    // A blank phone number hides both shortcuts, so they can never start an SMS or
                    // call to an empty number.
                    if(StrUtils.isBlank(phoneNumber))
                    {
                        sendMsg.setVisibility(View.GONE);
                        callPhone.setVisibility(View.GONE);
                    }else {
                        sendMsg.setVisibility(View.VISIBLE);
                        callPhone.setVisibility(View.VISIBLE);
                    }

                    if("2".equals(StrUtils.o2s(otherinfo.get("sex"))))
                    {
                        sexImg.setImageResource(R.drawable.contact_girl_flag);
                        GlideUtil.getInstance().loadCircleImage(NoticeDetailActivity.this, R.drawable.default_contact_woman,StrUtils.o2s(otherinfo.get("avatar")),headImg);
                    }else {
                        sexImg.setImageResource(R.drawable.contact_boy_flag);
                        GlideUtil.getInstance().loadCircleImage(NoticeDetailActivity.this,R.drawable.default_contact_man,StrUtils.o2s(otherinfo.get("avatar")),headImg);
                    }
                    // Only the first crumb's "fullpath" is shown; a missing or empty crumbs list
                    // leaves the department field unchanged.
                    List<Map<String,Object>> crumbs = (List<Map<String,Object>>)otherinfo.get("crumbs");
                    if(crumbs !=null){
                        if(crumbs.size()>0){
                            Map<String,Object> map = crumbs.get(0);
                            if(map!=null){
                                organzationEt.setText(StrUtils.o2s(map.get("fullpath")));
                            }
                        }
                    }
                    break;
                case GET_OTHERINFO_ERR:
                    ToastManager.getInstance(NoticeDetailActivity.this).showToast((String) msg.obj);
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well after this
            // callback.
            return false;
        }
    });

    /**
     * One listener serves the operate button, the QR link, the dialog's save button and both phone
     * shortcuts, telling them apart by view id.
     */
    private OnClickAvoidForceListener mClickAvoidForceListener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(final View v) {
            if(v.getId() == R.id.operate_btn)
            {
                if("cancle".equals(operateType))
                {
                    // Revoking asks for confirmation first; only the positive button calls
                    // cancleNotice.
                    new AlertDialog.Builder(NoticeDetailActivity.this,R.style.CommDialog)
                            .setMessage("是否确定撤回该通知？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancleNotice();
                                }
                            }).setNegativeButton("取消",null).show();
                }
                else if("feedback".equals(operateType))
                {
                    // The literal "feedback" is passed in place of a user id; feedBack treats it
                    // as the viewer answering the questions.
                    feedBack("feedback");//回复通知意味着对该条通知反馈（有跟多问题）
                }
            }

            else if(v.getId() == R.id.see_qr_code)
            {
                showSeeQRCodeDialog();
            }else if(v.getId() == R.id.save_qr_code_btn)
            {
                // This button exists only inside the QR dialog; showSeeQRCodeDialog attaches this
                // same listener to it.
                saveImageToLocal(qrCodeUrl);
            }else if(v.getId() == R.id.send_message){
                // Opens the SMS app addressed to the publisher's number through the smsto: scheme.
                Uri smsToUri = Uri.parse("smsto:" + phoneNumber);

                Intent intentMsg=new Intent(android.content.Intent.ACTION_SENDTO,smsToUri);

                startActivity(intentMsg);
            }else if(v.getId() == R.id.call_phone){
                Intent intent = new Intent();
                // ACTION_CALL dials at once instead of opening the dialer, which on Android needs
                // the CALL_PHONE permission.
                intent.setAction("android.intent.action.CALL");
                Uri data = Uri.parse("tel:" + phoneNumber);
                intent.setData(data);
                startActivity(intent);
            }
        }
    };

    /**
     * Loads the notice with GET /app/v1/notices/{noticeId}. It runs on create and again after
     * feedback succeeds, and each run refreshes every part of the screen.
     */
    private void initData() {
        String path = "/app/v1/notices/" + noticeId;

        ServerEngine.serverCallRest("GET", path, null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                Message msg = Message.obtain();
                // The progress indicator is closed on every response, whether the request
                // succeeded or failed.
                closeProgress();
                if(success)
                {
                    msg.obj = data.get("data");
                    msg.what = QUERY_NOTICE_OK;
                }else {
                    // When the failure carries a body, its errorData decides the outcome: "4001"
                    // means no permission, and any other code becomes a general error. Without a
                    // body, the callback's desc is used.
                    if(data != null)
                    {
                        Map<String,Object> map = (Map<String, Object>) data.get("errorData");
                        String errorCode = StrUtils.o2s(map.get("errorCode"));
                        String errorMessage = StrUtils.o2s(map.get("errorMessage"));
                        if("4001".equals(errorCode))
                        {
                            msg.what = QUERY_NOYICE_NO_POWER;
                        }else {
                            msg.obj = errorMessage;
                            msg.what = QUERY_NOTICE_ERROR;
                        }
                    }
                    else {
                        msg.obj = desc;
                        msg.what = QUERY_NOTICE_ERROR;
                    }
                }

                // Only the message is sent from the callback; all view work waits for mHandler.
                mHandler.sendMessage(msg);
                return true;
            }
        });
    }

    /***
     * 请求取通知发布者的个人信息
     */
    private void getOtherInfo(String createUserId)
    {
        // The publisher id is put into the contacts path, for example "abc" gives
        // /cp/v2/contacts/abc. isFullPath asks for the organisation path that fills the department
        // field.
        String path = String.format("/cp/v2/contacts/%s",createUserId);
        Map<String,Object> params = new HashMap<>();
        params.put("isFullPath",true);
        ServerEngine.serverCallRest("GET", path, params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                // On success, the "data" object is forwarded to the handler; on failure, only the
                // error code is posted, with no message object.
                if(success)
                {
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


    private void cancleNotice()
    {
        // Revokes with PUT /app/v1/notices/{noticeId}/revoke; the handler then shows success by
        // disabling the button, or shows a busy toast.
        String path = "/app/v1/notices/" + noticeId + "/revoke";

        ServerEngine.serverCallRest("PUT", path, null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                closeProgress();
                mHandler.sendEmptyMessage(success?CANCLE_NOTICE_SUCCESS : CANCLE_NOTICE_FAIL);
                return true;
            }
        });
    }

    /**
     * The argument is either a recipient's user id, to view their feedback, or the literal
     * "feedback", to answer. Only in the second case is the question list added as a serializable
     * extra.
     */
    private void feedBack(String operateUserId){

        Intent intent = new Intent();
        intent.setClass(this,FeedBackQuestionActivity.class);
        if("feedback".equals(operateUserId))
        {
            Bundle bundle = new Bundle();
            bundle.putSerializable("questions", questionData);
            intent.putExtras(bundle);
        }
        intent.putExtra("operateUserId",operateUserId);
        intent.putExtra("noticeId",noticeId);
        // Started for a result so that a RESULT_OK return can reload the notice through
        // onActivityResult.
        startActivityForResult(intent, ANSWER_QUESTION_FOR_RESULT);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the feedback screen triggers a reload; cancelling or any other
        // request code leaves the screen unchanged.
        if(requestCode == ANSWER_QUESTION_FOR_RESULT)
        {
            if(resultCode == RESULT_OK)
            {
                //刷新当前界面
                initData();
            }
        }
    }

    /**
     * Inflates the dialog view, loads qrCodeUrl into its image and hooks its save button to the
     * shared listener. A URL that is still empty loads nothing useful.
     */
    private void showSeeQRCodeDialog() {
        View customerView = LayoutInflater.from(this).inflate(R.layout.customer_dialog_view,null);
        ImageView qrCode = (ImageView)customerView.findViewById(R.id.qr_code_image);
        GlideUtil.getInstance().loadImage(NoticeDetailActivity.this,qrCodeUrl,qrCode);
        customerView.findViewById(R.id.save_qr_code_btn).setOnClickListener(mClickAvoidForceListener);
        new AlertDialog.Builder(this,R.style.CommDialog)
                .setView(customerView)
                .show();
    }

    /**
     * Downloads the image as a bitmap through Glide. When it is ready, onResourceReady writes it
     * under imagePath with a millisecond timestamp as the file name, so repeated saves do not
     * overwrite each other.
     */
    public void saveImageToLocal(String imageUrl){
        //下载bitmap到手机本地
        Glide.with(NoticeDetailActivity.this)
                .load(imageUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        File file = new File(imagePath);
                        // The album folder and any missing parent (DCIM/Camera) are created.
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        try{
                            FileOutputStream fileOutputStream = new FileOutputStream(imagePath +  "/" + System.currentTimeMillis() + ".png");
                            // PNG is lossless, so the quality value 100 has no effect on the
                            // output.
                            resource.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            fileOutputStream.close();
                            mHandler.sendEmptyMessage(SAVE_QRCODE_SUCCESS);
                        }catch (Exception e){
                            // A write error is only printed, so the user sees no success toast and
                            // no error toast either.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
