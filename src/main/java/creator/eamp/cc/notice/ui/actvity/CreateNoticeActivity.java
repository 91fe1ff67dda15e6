/*
 * Builds and submits a notice: the user types a title and body, picks a level in a radio group,
 * can add feedback questions through a dialog, and picks recipients through MultiSelectActivity.
 * The recipient list lastSelect and the question list questionData are shared between the two
 * RecyclerView adapters, the dialog and the request body, so each edit to them is followed by
 * setList and notifyDataSetChanged. submitNotice checks the input and posts the body to
 * /app/v1/notices. The server callback hands the outcome to mHandler, which shows a toast and
 * closes the screen on success.
 */
package creator.eamp.cc.notice.ui.actvity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.ui.adapter.BaseRecyclerAdapter;
import core.eamp.cc.base.ui.adapter.BaseViewHolder;
import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.base.utils.DisplayUtil;
import core.eamp.cc.base.utils.GlideUtil;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;

import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.ui.contacts.activity.MultiSelectActivity;
import creator.eamp.cc.notice.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateNoticeActivity extends BaseActivity {
    /**
     * Request code for the contact picker opened from the add cell; onActivityResult only takes
     * results that carry this code.
     */
    private final int CONTACTES_SESION_CREATOR = 20001;
    /**
     * Message codes sent to mHandler by the submit callback; success closes the activity, failure
     * only shows a toast.
     */
    private final int SUBMIT_NOTICE_SUCCESS = 1001;
    private final int SUBMIT_NOTICE_FAIL = 1002;
    private RadioGroup mRadioGroup;
    private EditText noticeTitle, noticeContent;
    private BaseRecyclerAdapter membersAdapter;
    //问卷反馈
    private BaseRecyclerAdapter questionAdapter;
    /**
     * Question texts in the order they were added; sent as "problems" and shown as Q1, Q2 and so
     * on, so deleting one renumbers the rows after it.
     */
    private List<String> questionData = new ArrayList<>();
    /**
     * Chosen recipients; replaced as a whole by the picker's result, and handed to the picker so
     * it opens with the current selection.
     */
    ArrayList<Contact> lastSelect = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notice);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_new_notice);
        toolbar.setTitle("新通知");
        toolbar.setNavigationIcon(R.drawable.sign_top_return_arrow);
        toolbar.setNavigationOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                finish();
            }
        });
        noticeTitle = (EditText) findViewById(R.id.text_feedback_title);
        noticeContent = (EditText) findViewById(R.id.text_feedback_content);
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group_level);
        // General is preselected, so the notice is sent with level "0" unless the user picks the
        // other button.
        mRadioGroup.check(R.id.rb_general);
        //提交
        findViewById(R.id.submit_btn).setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                submitNotice();
            }
        });
        //问卷设置
        findViewById(R.id.add_question_rl).setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                addQuestion();
            }
        });
        RecyclerView questionRecyclerView = (RecyclerView) findViewById(R.id.question_recyclerview);
        questionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        questionRecyclerView.setNestedScrollingEnabled(false);
        // convert is left empty because each row is bound in the onBindViewHolder override below.
        questionAdapter = new BaseRecyclerAdapter<String>(this, questionData,
                R.layout.item_create_notice_add_question) {
            @Override
            public void convert(BaseViewHolder holder, String t) {

            }

            @Override
            public void onBindViewHolder(final BaseViewHolder holder, final int position) {

                // Numbering comes from the row position, e.g. position 0 holding "Time?" shows
                // "Q1:Time?".
                holder.setText(R.id.question_title, "Q" + (position + 1) + ":" + StrUtils.o2s(questionData.get(position)));
                holder.getView(R.id.delete_image).setOnClickListener(new OnClickAvoidForceListener() {
                    @Override
                    public void onClickAvoidForce(View v) {
                        // getAdapterPosition is read at click time rather than the captured
                        // position, which goes stale once earlier rows are removed; the full
                        // refresh then rebinds every row so the Q numbers close up.
                        questionData.remove(holder.getAdapterPosition());
                        questionAdapter.setList(questionData);
                        questionAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        questionRecyclerView.setAdapter(questionAdapter);
        //设置接收通知人列表
        RecyclerView membersRecyclerView = (RecyclerView) findViewById(R.id.notice_members_recyclerview);
        membersRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        membersAdapter = new BaseRecyclerAdapter<Contact>(this, lastSelect, R.layout.item_notice_members_list) {
            @Override
            public int getItemCount() {
                // One extra trailing cell acts as the add button, e.g. 2 recipients give 3 cells:
                // contacts at 0 and 1, the add cell at 2.
                return super.getItemCount() + 1;
            }

            @Override
            public void convert(BaseViewHolder holder, Contact t) {

            }

            @Override
            public void onBindViewHolder(final BaseViewHolder holder, final int position) {
                if (position < lastSelect.size()) {
                    Contact object = lastSelect.get(position);
                    holder.setText(R.id.member_name, object.getEmp_name());
                    // An emp_sex of "2" picks the female placeholder; any other value, null
                    // included, picks the male one, since equals is called on the literal.
                    if ("2".equals(object.getEmp_sex())) {
                        GlideUtil.getInstance().loadCircleImage(CreateNoticeActivity.this, R.drawable.default_contact_woman, object.getHeadImg(), (ImageView) holder.getView(R.id.head_image));
                    } else {
                        GlideUtil.getInstance().loadCircleImage(CreateNoticeActivity.this, R.drawable.default_contact_man, object.getHeadImg(), (ImageView) holder.getView(R.id.head_image));
                    }
                    holder.setGoneOrVi(R.id.delete_image, false);
                } else {
                    holder.setText(R.id.member_name, " ");
                    holder.setImageResource(R.id.head_image, R.drawable.contact_add);
                    holder.setGoneOrVi(R.id.delete_image, true);
                }
                holder.getView(R.id.delete_image).setOnClickListener(new OnClickAvoidForceListener() {
                    @Override
                    public void onClickAvoidForce(View v) {
                        // Removes by the row's current position, then passes the same list back so
                        // the adapter redraws without that contact.
                        lastSelect.remove(holder.getAdapterPosition());
                        membersAdapter.setList(lastSelect);
                        membersAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        membersAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Only the trailing add cell, whose index equals the list size, opens the picker;
                // taps on contacts do nothing.
                if (position == lastSelect.size()) {
                    Intent intent = new Intent(CreateNoticeActivity.this, MultiSelectActivity.class);
                    Bundle bundle = new Bundle();
                    // The selection goes out under "data", the key onActivityResult reads back.
                    bundle.putSerializable("data", lastSelect);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, CONTACTES_SESION_CREATOR);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        membersRecyclerView.setAdapter(membersAdapter);
        membersAdapter.notifyDataSetChanged();
    }

    /**
     * The handler is created while the activity is constructed on the main thread, so toasts and
     * finish posted from the server callback run on the main looper.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SUBMIT_NOTICE_SUCCESS:
                    ToastManager.getInstance(CreateNoticeActivity.this).showToast("提交成功");
                    finish();
                    break;
                case SUBMIT_NOTICE_FAIL:
                    ToastManager.getInstance(CreateNoticeActivity.this).showToast("服务器繁忙，请稍后再试！");
                    break;
            }
            return false;
        }
    });

    //提交通知
    private void submitNotice() {
        // Checks run in order title, content, recipients; the first failure shows a toast and no
        // request is sent.
        if (StrUtils.isBlank(noticeTitle.getText().toString())) {
            ToastManager.getInstance(this).showToast("请输入通知标题");
            return;
        }
        if (StrUtils.isBlank(noticeContent.getText().toString())) {
            ToastManager.getInstance(this).showToast("请输入通知内容");
            return;
        }
        // getUserIds leaves out the logged-in user, so a selection holding only that user counts
        // as empty.
        if (getUserIds().size() == 0) {
            ToastManager.getInstance(this).showToast("请选择需要通知的用户");
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("title", noticeTitle.getText().toString());
        body.put("content", noticeContent.getText().toString());
        // Any checked button other than rb_general maps to level "1".
        if (mRadioGroup.getCheckedRadioButtonId() == R.id.rb_general) {
            body.put("noticeLevel", "0");
        } else {
            body.put("noticeLevel", "1");
        }
        // The question list itself goes into the body; with no questions it is an empty list.
        body.put("problems", questionData);
        body.put("userIds", getUserIds());
        // The progress shown here is closed in the callback on success and failure alike.
        showProgress("正在提交数据...");
        ServerEngine.serverCallRest("POST", "/app/v1/notices", null, body, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> params) {
                closeProgress();
                mHandler.sendEmptyMessage(success ? SUBMIT_NOTICE_SUCCESS : SUBMIT_NOTICE_FAIL);
                return true;
            }
        });
    }

    /**
     * Opens a dialog whose EditText is padded 16dp left and right and 12dp top and bottom,
     * converted to pixels for the screen density.
     */
    private void addQuestion() {
        final EditText et = new EditText(this);
        et.setPadding(DisplayUtil.dip2px(this, 16), DisplayUtil.dip2px(this, 12),
                DisplayUtil.dip2px(this, 16), DisplayUtil.dip2px(this, 12));
        new AlertDialog.Builder(this, R.style.CommDialog).setTitle("添加新问题").setView(et).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String inputText = et.getText().toString();
                        // Blank input only shows a toast and nothing is added to the list.
                        if (StrUtils.isBlank(inputText)) {
                            ToastManager.getInstance(CreateNoticeActivity.this).showToast("请输入需要反馈的问题");
                        } else {
                            questionData.add(inputText);
                            questionAdapter.setList(questionData);
                            questionAdapter.notifyDataSetChanged();
                            hideSoftInput(et);
                            dialog.dismiss();
                        }
                    }
                }).setNegativeButton("取消", null).show();
        // Focus is requested after show so the cursor starts in the input field.
        et.requestFocus();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code leaves the current selection unchanged.
        if (requestCode == CONTACTES_SESION_CREATOR && resultCode == RESULT_OK) {
            // The list reference is replaced, so the adapter must be given the new list through
            // setList; it still holds the old one.
            lastSelect = (ArrayList<Contact>) data.getExtras().getSerializable("data");
            if (lastSelect != null) {
                membersAdapter.setList(lastSelect);
                membersAdapter.notifyDataSetChanged();
            } else {
                // A missing extra falls back to an empty list so getUserIds and the add-cell index
                // check always have a list to read.
                lastSelect = new ArrayList<>();
            }
        }
    }

    /**
     * Collects emp_id of each recipient except the logged-in user, e.g. [self, A, B] gives [A, B];
     * duplicates are kept and an empty selection gives an empty list.
     */
    private List<String> getUserIds() {
        List<String> userId = new ArrayList<>();
        if (lastSelect != null && lastSelect.size() > 0) {
            for (Contact contact : lastSelect) {
                if (!DE.getUserId().equals(contact.getEmp_id())) {
                    userId.add(contact.getEmp_id());
                }
            }
        }
        return userId;
    }

    /**
     * 隐藏软件盘
     *
     * @param view 隐藏软件盘的父控件View
     */
    private void hideSoftInput(View view) {
        InputMethodManager im =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the given view's window token, with flags 0, to close the keyboard opened for the
        // dialog input.
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
