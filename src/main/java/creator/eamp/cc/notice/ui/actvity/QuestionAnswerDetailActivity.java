/*
 * Shows the answers given to one question of a notice. onCreate reads the title, problem id and
 * notice id from the launching Intent, builds the toolbar and the answer list, and then asks the
 * server for the answers. The network callback keeps the returned list and posts a success or
 * failure message to mHandler. On success the handler gives the list to the adapter and shows or
 * hides the empty-data text; on failure it shows a toast. Each row looks up the answering user in
 * the local contact store to show a name and an avatar.
 */
package creator.eamp.cc.notice.ui.actvity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import core.eamp.cc.base.ui.adapter.BaseRecyclerAdapter;
import core.eamp.cc.base.ui.adapter.BaseViewHolder;
import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.base.utils.DateUtil;
import core.eamp.cc.base.utils.GlideUtil;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;

import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.notice.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 问题反馈详情
 */
public class QuestionAnswerDetailActivity extends BaseActivity{
    /**问题标题**/
    private String questionTitleString;
    /**问题id**/
    private String problemId;
    /**通知id**/
    private String noticeId;

    /**无数据提示页**/
    private TextView noDataText;

    /**
     * Message codes that tell mHandler whether the answer request succeeded.
     */
    private final int GET_USER_ANSWER_SUCCESS = 1001;
    private final int GET_USER_ANSWER_FAIL = 1002;
    private BaseRecyclerAdapter questionAdapter;
    /**
     * Starts empty so the adapter has a list to show before the request returns; a successful
     * response replaces this reference with the server's list.
     */
    private ArrayList<Map<String,Object>> questionData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_question_answer_detail);
        questionTitleString= getIntent().getStringExtra("title");
        problemId = getIntent().getStringExtra("problemId");
        noticeId = getIntent().getStringExtra("noticeId");
        // initView must run before initData because mHandler uses questionAdapter and noDataText
        // when the response arrives.
        initView();

        initData();
    }

    private void initView(){
        //初始化ToolBar
        Toolbar mToolbar = (Toolbar) this.findViewById(R.id.toolbar_question_detail);
        mToolbar.setTitle("反馈问题");
        mToolbar.setNavigationIcon(R.drawable.sign_top_return_arrow);
        mToolbar.setNavigationOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                QuestionAnswerDetailActivity.this.finish();
            }
        });
        noDataText = (TextView) this.findViewById(R.id.no_data_text);

        TextView questionTitle= (TextView) this.findViewById(R.id.question_title);
        questionTitle.setText(questionTitleString);
        RecyclerView questionRecyclerView= (RecyclerView) this.findViewById(R.id.question_recyclerview);
        questionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //关闭嵌套滑动
        questionRecyclerView.setNestedScrollingEnabled(false);
        // The adapter starts on the empty questionData; convert binds one answer map to a row from
        // item_question_answer_detail_list.
        questionAdapter = new BaseRecyclerAdapter<Map<String,Object>>(QuestionAnswerDetailActivity.this,questionData,R.layout.item_question_answer_detail_list) {
            @Override
            public void convert(BaseViewHolder holder, Map<String,Object> map) {

                // The answer's userId is looked up in the local contact store; if no contact is
                // found, the row falls back to "未知人员" and the default male avatar.
                Contact contact = ContactDaoHelper.queryContactById(StrUtils.o2s(map.get("userId")));
                if (contact != null) {
                    holder.setText(R.id.user_name, contact.getEmp_name());
                    //显示姓名和头像
                    if ("2".equals(contact.getEmp_sex())) {
                        // An emp_sex of "2" uses the female placeholder while the head image loads
                        // or is missing; any other value uses the male one.
                        GlideUtil.getInstance().loadCircleImage(QuestionAnswerDetailActivity.this, R.drawable.default_contact_woman, contact.getHeadImg(), (ImageView) holder.getView(R.id.user_head));
                    } else {
                        GlideUtil.getInstance().loadCircleImage(QuestionAnswerDetailActivity.this, R.drawable.default_contact_man, contact.getHeadImg(), (ImageView) holder.getView(R.id.user_head));
                    }
                } else {
                    holder.setText(R.id.user_name, "未知人员");
                    holder.setImageResource(R.id.user_head, R.drawable.default_contact_man);
                }
                //设置创建时间
                String ctrateTime = DateUtil.getMessageTimestamp(QuestionAnswerDetailActivity.this,DateUtil.DoubleToLong((Double)map.get("createTime")));
                holder.setText(R.id.create_time, ctrateTime);
                //设置回答内容
                holder.setText(R.id.answer_content,StrUtils.o2s(map.get("answerContent")));
            }
        };
        questionRecyclerView.setAdapter(questionAdapter);
    }

    private void initData(){

        showProgress("获取问题反馈信息");
        // For example, noticeId "n1" and problemId "p2" give
        // "/app/v1/notices/n1/problem/p2/answers".
        String path="/app/v1/notices/"+noticeId+"/problem/"+problemId+"/answers";
        ServerEngine.serverCallRest("GET", path, null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                // The progress dialog is closed before the result is checked, so it goes away on
                // both success and failure.
                closeProgress();
                if(success && data != null) {
                    // Only a successful response with a non-null body replaces the list; the
                    // "data" entry is cast to an ArrayList of row maps.
                    questionData= (ArrayList<Map<String,Object>>) data.get("data");
                }
                // The UI is updated through mHandler instead of here, so the work runs on the
                // thread that created the activity's fields.
                mHandler.sendEmptyMessage(success?GET_USER_ANSWER_SUCCESS:GET_USER_ANSWER_FAIL);
                return true;
            }
        });

    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case GET_USER_ANSWER_SUCCESS:
                    // setList is needed because questionData may now point to a new list object
                    // that the adapter does not hold yet.
                    questionAdapter.setList(questionData);
                    questionAdapter.notifyDataSetChanged();
                    // The null check covers a response that has no "data" entry; an empty or
                    // missing list shows the no-data text.
                    if(questionData != null&&questionData.size()>0){
                        noDataText.setVisibility(View.GONE);
                    }else{
                        noDataText.setVisibility(View.VISIBLE);
                    }

                    break;
                case GET_USER_ANSWER_FAIL:
                    ToastManager.getInstance(QuestionAnswerDetailActivity.this).showToast("获取问题反馈信息失败");
                    break;
            }
            return false;
        }
    });
}
