/*
 * Shows the questions of one notice in one of two modes chosen by the operateUserId extra: the
 * value "feedback" lets the current user type an answer to each question and submit them, while
 * any other value fetches that user's answers and shows them read-only. In answer mode the
 * questions come in the "questions" extra, and answerList keeps one answer string per question at
 * the same index, filled by a TextWatcher on each row. The submit and the fetch both go through
 * ServerEngine, and their callbacks post codes to mHandler, which refreshes the list, shows
 * toasts, or sets RESULT_OK and finishes.
 */
package creator.eamp.cc.notice.ui.actvity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import core.eamp.cc.base.ui.adapter.BaseRecyclerAdapter;
import core.eamp.cc.base.ui.adapter.BaseViewHolder;
import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;

import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.notice.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Purpose:问卷反馈
 */
public class FeedBackQuestionActivity extends BaseActivity {
    /**
     * Message codes posted by the two server callbacks; the fetch uses the first two and the
     * submit the last two.
     */
    private final int GET_USER_ANSWER_SUCCESS = 1001;
    private final int GET_USER_ANSWER_FAIL = 1002;
    private final int SUBMIT_ANSWER_SUCCESS = 1003;
    private final int SUBMIT_ANSWER_FAIL = 1004;
    private BaseRecyclerAdapter questionAdapter;
    private Button submitBtn;
    /**
     * Notice id from the intent, placed in both the answer-submit path and the answer-fetch path.
     */
    private String noticeId;
    /**
     * 用户Id,如果登录用户发布的，显示接收消息用户反馈信息，否则显示反馈
     */
    private String operateUserId;
    /**
     * Each entry is read by the keys problemContent, answerContent and problemId.
     */
    private ArrayList<Map<String,Object>> questionData = new ArrayList<>();
    /**
     * In answer mode this list holds one entry per question, and index i is the answer to question
     * i.
     */
    private List<String> answerList = new ArrayList<>();
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_question);
        noticeId = getIntent().getStringExtra("noticeId");
        operateUserId = getIntent().getStringExtra("operateUserId");
        // Only answer mode reads the questions extra and seeds one empty answer per question, e.g.
        // 3 questions give ["", "", ""].
        if("feedback".equals(operateUserId)){
            questionData = (ArrayList<Map<String, Object>>) getIntent().getExtras().get("questions");
            if (questionData != null && questionData.size()>0){
                for (int i=0;i<questionData.size();i++){
                    answerList.add("");
                }
            }
        }
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_question);
        // Answer mode or a blank id gets the generic title; otherwise the local contact's name is
        // used, falling back to a plain title when the contact is not found.
        if ("feedback".equals(operateUserId) || StrUtils.isBlank(operateUserId)) {
            toolbar.setTitle("反馈问题");
        } else {
            Contact contact = ContactDaoHelper.queryContactById(operateUserId);
            if (contact != null) {
                toolbar.setTitle(contact.getEmp_name() + "的反馈");
            } else {
                toolbar.setTitle("反馈");
            }
        }
        toolbar.setNavigationIcon(R.drawable.sign_top_return_arrow);
        toolbar.setNavigationOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                finish();
            }
        });
        //提交
        submitBtn = (Button) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                submitFeedback();

            }
        });

        RecyclerView questionRecycler = (RecyclerView) findViewById(R.id.question_recyclerview);
        questionRecycler.setLayoutManager(new LinearLayoutManager(this));
        questionAdapter = new BaseRecyclerAdapter<Map<String,Object>>(this, questionData,
                R.layout.item_feedback_question_list) {
            @Override
            public void convert(BaseViewHolder holder, Map<String,Object> t) {

            }

            @Override
            public void onBindViewHolder(final BaseViewHolder holder, int position) {
                holder.setText(R.id.question_title,
                        "Q" + (position + 1) + ":" + StrUtils.o2s(questionData.get(position).get("problemContent")));
                // Read-only mode shows the answer the server returned and makes the field
                // disabled, cursorless and unfocusable.
                if (!"feedback".equals(operateUserId)){
                    holder.setText(R.id.question_content, StrUtils.o2s(questionData.get(position).get("answerContent")));
                    holder.getView(R.id.question_content).setEnabled(false);
                    ((EditText) holder.getView(R.id.question_content)).setCursorVisible(false);
                    holder.getView(R.id.question_content).setFocusable(false);
                }else {
                    // A recycled row drops the watcher of the row it showed before and shows this
                    // row's own answer.
                    EditText answerView = holder.getView(R.id.question_content);
                    // The tag holds the watcher added by this view's previous bind; left attached,
                    // typing would also write into the answer slot of the row shown before.
                    if (answerView.getTag() instanceof TextWatcher) {
                        answerView.removeTextChangedListener((TextWatcher) answerView.getTag());
                    }
                    // The stored answer is set before the new watcher is added, so loading it does
                    // not trigger a write back.
                    answerView.setText(answerList.get(position));
                    TextWatcher watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Blank text is stored as "", which makes submitFeedback reject it;
                            // non-blank text is stored as typed.
                            if (!StrUtils.isBlank(s.toString())) {
                                int currentPosition = holder.getAdapterPosition();
                                answerList.set(currentPosition, s.toString());
                            } else {
                                int currentPosition = holder.getAdapterPosition();
                                answerList.set(currentPosition, "");
                            }
                        }
                    };
                    answerView.addTextChangedListener(watcher);
                    answerView.setTag(watcher);
                }
            }
        };
        questionRecycler.setAdapter(questionAdapter);
        // Read-only mode hides the submit area and loads the user's answers from the server.
        if (!"feedback".equals(operateUserId)){
            findViewById(R.id.submit_view).setVisibility(View.GONE);
            getUserFeedback();//获取用户的反馈信息
        }
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case GET_USER_ANSWER_SUCCESS:
                   // setList is needed because questionData may have been replaced by the fetch
                   // callback while the adapter still holds the earlier list.
                   questionAdapter.setList(questionData);
                    questionAdapter.notifyDataSetChanged();
                    break;
                case GET_USER_ANSWER_FAIL:
                    ToastManager.getInstance(FeedBackQuestionActivity.this).showToast("获取用户反馈信息失败");
                    break;
                case SUBMIT_ANSWER_SUCCESS:
                    ToastManager.getInstance(FeedBackQuestionActivity.this).showToast("反馈成功");
                    // RESULT_OK tells the calling screen that the answers were submitted before
                    // this screen closes.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case SUBMIT_ANSWER_FAIL:
                    ToastManager.getInstance(FeedBackQuestionActivity.this).showToast("服务器繁忙，请稍后再试");
                    break;
            }
            return false;
        }
    });

    private void submitFeedback() {
        // Any blank answer blocks the submit; with no questions the loop passes and an empty list
        // is posted.
        for (String answer:answerList){
            if (StrUtils.isBlank(answer)){
                ToastManager.getInstance(this).showToast("请完善反馈信息");
                return;
            }
        }
        List<Map<String,Object>> body = new ArrayList<>();
        // Pairs each problemId with the answer at the same index, e.g. [{problemId: p1,
        // answerContent: "yes"}].
        for (int i=0;i<questionData.size();i++){
            Map<String,Object> map = new HashMap<>();
            map.put("problemId",questionData.get(i).get("problemId"));
            map.put("answerContent",answerList.get(i));
            body.add(map);
        }
        showProgress("问题反馈提交...");
        // For noticeId "n1" the path is "/app/v1/notices/n1/answers".
        String path = "/app/v1/notices/" + noticeId + "/answers";
        ServerEngine.serverCallRest("POST", path, null, body, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> params) {
                closeProgress();
                mHandler.sendEmptyMessage(success ? SUBMIT_ANSWER_SUCCESS : SUBMIT_ANSWER_FAIL);
                return true;
            }
        });
    }
    private void getUserFeedback(){
        showProgress("获取用户反馈信息");
        // The path carries both the notice id and the user whose answers are shown.
        String path = "/app/v1/notices/" + noticeId + "/user/" + operateUserId + "/answers";
        ServerEngine.serverCallRest("GET", path, null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> params) {
                closeProgress();
                // On success the "data" list replaces questionData. If success is true but data is null,
                // the old list stays and the success message still refreshes the view.
                if (success && data != null){
                    questionData = (ArrayList<Map<String,Object>>) data.get("data");
                }
                mHandler.sendEmptyMessage(success?GET_USER_ANSWER_SUCCESS:GET_USER_ANSWER_FAIL);
                return true;
            }
        });
    }
}
