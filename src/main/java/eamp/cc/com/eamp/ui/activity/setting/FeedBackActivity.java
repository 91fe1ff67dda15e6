/*
 * Collects feedback text and posts it to the server together with the terminal id and app version.
 * A click on the submit button goes through OnClickAvoidForceListener to submitFeedback.
 * submitFeedback rejects blank input, shows progress and sends the request. The callback sends its
 * result to mHandler. On success the handler toasts and closes the screen. On failure it toasts
 * and keeps the text so the user can submit again.
 */
package eamp.cc.com.eamp.ui.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import core.eamp.cc.base.application.BaseApplication;
import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;

import eamp.cc.com.eamp.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 问题反馈
 */

public class FeedBackActivity extends BaseActivity {
    private static final int SUBMIT_SUCCESS = 1000;
    private static final int SUBMIT_FAIL = 1001;
    private EditText feedbackContent;


    /**
     * Dispatches clicks by view id; only fab_feed_back is handled, and it triggers submission.
     */
    private OnClickAvoidForceListener onClickAvoidForceListener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View v) {
            switch (v.getId()) {
                case R.id.fab_feed_back:
                    submitFeedback();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        initView();

    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_set);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("意见反馈");
        toolbar.setNavigationIcon(R.drawable.top_return_arrow);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard before leaving, using the input's window token.
                // feedbackContent is assigned in initView before any click can arrive.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(feedbackContent.getWindowToken(), 0);
                finish();
            }
        });

        this.findViewById(R.id.fab_feed_back).setOnClickListener(onClickAvoidForceListener);


        feedbackContent = (EditText) this.findViewById(R.id.text_feedback_content);
    }

    /**
     * 提交反馈
     */
    private void submitFeedback() {
        // Blank means empty after trimming, e.g. "   " counts as blank. It only shows a prompt and
        // sends nothing.
        String content = feedbackContent.getText().toString().trim();
        if (StrUtils.isBlank(content)) {
            ToastManager.getInstance(FeedBackActivity.this).showToast("请输入反馈内容");
        } else {
            showProgress("提交中...");
            Map<String, Object> body = new HashMap<>();
            // The request body carries the device's terminal id, the app version and the trimmed
            // feedback text.
            body.put("terminalId", BaseApplication.getInstance().getUUID());
            body.put("appVersion", BaseApplication.getInstance().getAppVersion());
            // Reads and trims the field again instead of reusing content; the value is the same
            // unless the text changed in between.
            body.put("feedbackInfo", feedbackContent.getText().toString().trim());
            ServerEngine.serverCallRest("POST", "/app/v1/logins/feedbacksubmit", null, body, new ServerCallback() {
                @Override
                public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                    closeProgress();
                    // HTTP 204 counts as success even when success is false, since a reply with no
                    // content can still mean the feedback was accepted.
                    mHandler.sendEmptyMessage(success || code == 204 ? SUBMIT_SUCCESS : SUBMIT_FAIL);
                    return false;
                }
            });
        }

    }

    /**
     * Bound to the main thread because it is created during activity construction, so the toasts
     * and finish() run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUBMIT_SUCCESS:
                    ToastManager.getInstance(FeedBackActivity.this).showToast("提交成功,感谢您的反馈！");
                    // Clears the input before closing the screen.
                    feedbackContent.setText("");
                    finish();
                    break;
                case SUBMIT_FAIL:
                    ToastManager.getInstance(FeedBackActivity.this).showToast("提交失败,请重新提交！");
                    break;

            }
        }
    };


}
