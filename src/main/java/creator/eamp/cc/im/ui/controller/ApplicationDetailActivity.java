/*
 * Shows the application behind a message session and lets the user switch its do-not-disturb and
 * pin-to-top settings. onCreate loads the session named by the intent's sessionId and reads both
 * flags from the session's JSON otherInfo. It then builds the views and requests the app
 * description. Each network callback wraps its result in a Message for mHandler, which fills in
 * the description or, after a settings PUT succeeds, merges the returned values into otherInfo and
 * saves the session. messageSession and the flag strings are read by every later step, so onCreate
 * must set them first.
 */
package creator.eamp.cc.im.ui.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.base.utils.GlideUtil;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;

import creator.eamp.cc.contact.db.dbhelper.PublicAccountHelper;
import creator.eamp.cc.contact.db.entity.PublicAccount;
import creator.eamp.cc.im.R;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import creator.eamp.cc.im.moudle.MessageSession;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用详情界面
 *
 */
public class ApplicationDetailActivity extends BaseActivity {
    /**
     * Filled in later by the app-detail request, so it is kept as a field rather than looked up
     * once in initView.
     */
    private TextView applicationDes;
    /**
     * Null when no public account matches the session's opposite id; initView then hides the
     * application button.
     */
    private PublicAccount mPublicAccount;
    private MessageSession messageSession;
    private String sessionId;
    /**
     * The four codes below are Message.what values that tell mHandler which request finished and
     * whether it succeeded.
     */
    private final static int SESSION_SET_OK = 1016;
    private final static int SESSION_SET_ERR = 1017;
    private final static int GET_APP_DETAIL_SUCCESS = 1018;
    private final static int GET_APP_DETAIL_FAIL = 1019;

    /**
     * Flags are kept as the strings "true"/"false" because the server and otherInfo store them
     * that way; onCreate overwrites these defaults.
     */
    String isTop = "";
    String isNodisturb = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_application_detail);
        setImageToolbar(R.id.appbarlayout_main, R.drawable.appbar_head_bac, false);

        // step1 : session
        sessionId = getIntent().getStringExtra("sessionId");
        // Every later step dereferences messageSession, so an unknown id closes the screen before
        // any view is built.
        messageSession = SessionDaoHelper.querySessionById(sessionId);
        if (null == messageSession) {
            finish();
            return;
        } else {
            mPublicAccount = PublicAccountHelper.getPublicById(messageSession.getOppositeId());
            Gson gson = new Gson();
            // otherInfo is parsed loosely as a map, e.g.
            // {"mySessionSetting":{"isTop":"true","isNodisturb":"false"}}.
            Map<String, Object> otherinfos = gson.fromJson(messageSession.getOtherInfo(), Map.class);
            Map<String, Object> msgSessionSet = otherinfos != null ? (Map<String, Object>) otherinfos.get("mySessionSetting") : null;
            // When otherInfo or its mySessionSetting entry is absent, both flags fall back to
            // "false", leaving the switches unchecked.
            isTop = msgSessionSet != null ? StrUtils.o2s(msgSessionSet.get("isTop")) : "false";
            isNodisturb = msgSessionSet != null ? StrUtils.o2s(msgSessionSet.get("isNodisturb")) : "false";
        }

        // step2 - initView
        initView();

        // step3 - init data
        initData();

    }

    /**
     * One listener serves both buttons and tells them apart by view id.
     */
    private OnClickAvoidForceListener mClickAvoidForceListener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View v) {
            if (v.getId() == R.id.application_btn) {
                jumpToApplication(mPublicAccount);
            } else if (v.getId() == R.id.history_message) {
                finish();
            }
        }
    };

    /**
     * Does nothing in this class; a subclass can override it to open the application.
     */
    protected void jumpToApplication(PublicAccount mPublicAccount) {
    }


    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("关于" + messageSession.getTitle());
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.top_return_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        applicationDes = (TextView) findViewById(R.id.application_introduce_text);
        ImageView applicationIcon = (ImageView) findViewById(R.id.application_icon);
        GlideUtil.getInstance().loadCircleImage(this, R.drawable.icon_default_work, messageSession.getSessionPic(), applicationIcon);
        TextView applicationName = (TextView) findViewById(R.id.application_name);
        applicationName.setText(messageSession.getTitle());

        findViewById(R.id.history_message).setOnClickListener(mClickAvoidForceListener);
        findViewById(R.id.application_btn).setOnClickListener(mClickAvoidForceListener);
        // Only sessions with a matching public account get the open-application button.
        findViewById(R.id.application_btn).setVisibility(mPublicAccount == null ? View.GONE : View.VISIBLE);

        //消息通知
        SwitchCompat mCompatNotice = (SwitchCompat) findViewById(R.id.set_notice_switch);
        // The switch is checked only for the exact string "true"; any other stored value shows it
        // off.
        boolean notice = "true".equals(isNodisturb);
        // setChecked runs before the listener is attached, so restoring the saved state does not
        // send a settings request.
        mCompatNotice.setChecked(notice);
        mCompatNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle sends a PUT at once; the switch is not reverted if the request
                // fails.
                sessionSetting(isChecked ? "true" : "false", "isNodisturb");
            }
        });

        //消息置顶
        SwitchCompat mCompatIsTop = (SwitchCompat) findViewById(R.id.set_is_top_switch);
        boolean top = "true".equals(isTop);
        mCompatIsTop.setChecked(top);
        mCompatIsTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sessionSetting(isChecked ? "true" : "false", "isTop");
            }
        });

    }

    private void initData() {
        // Asks for the app's details using the session's opposite id as the app id, e.g.
        // /aip/v1/apps/42 for id 42.
        ServerEngine.serverCallRest("GET", "/aip/v1/apps/" + messageSession.getOppositeId(), null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String method, Map<String, Object> resultMap, boolean isOK, int responseCode, String desc, Map<String, Object> request_params) {
                Message msg = Message.obtain();
                // Success needs both isOK and a result map; only its "data" entry is passed on to
                // the handler.
                if (isOK && resultMap != null) {
                    msg.what = GET_APP_DETAIL_SUCCESS;
                    msg.obj = resultMap.get("data");
                    mHandler.sendMessage(msg);
                } else {
                    msg.what = GET_APP_DETAIL_FAIL;
                    msg.obj = desc;
                    mHandler.sendMessage(msg);
                }
                return false;
            }
        });
    }

    /**
     * Created as a field of the activity, so it is bound to the main thread's looper and the
     * network callbacks reach the views through it.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs for every message, including the app-detail ones that never showed a progress
            // dialog.
            closeProgress();
            switch (msg.what) {
                case SESSION_SET_OK:
                    ToastManager.getInstance(ApplicationDetailActivity.this).showToast("设置成功");
                    Map<String, Object> result = ((Map<String, Object>) msg.obj);
                    if (result != null) {
                        Gson gson = new Gson();
                        // Re-reads otherInfo from the session instead of reusing the parse in
                        // onCreate, so keys saved by earlier toggles are kept.
                        Map<String, Object> otherinfos = gson.fromJson(messageSession.getOtherInfo(), Map.class);
                        if (otherinfos == null) {
                            otherinfos = new HashMap<String, Object>();
                        }
                        Map<String, Object> msgSessionSet = (Map<String, Object>) otherinfos.get("mySessionSetting");
                        if (msgSessionSet == null) {
                            msgSessionSet = new HashMap<>();
                        }
                        // Server values overwrite matching keys. For example, stored
                        // {"isTop":"false","isNodisturb":"true"} plus returned {"isTop":"true"}
                        // becomes {"isTop":"true","isNodisturb":"true"}.
                        for (Map.Entry<String, Object> entry : result.entrySet()) {
                            msgSessionSet.put(entry.getKey(), entry.getValue());
                        }
                        otherinfos.put("mySessionSetting", msgSessionSet);
                        // Writing back to the local database means the next opening of this screen
                        // shows the new state.
                        messageSession.setOtherInfo(gson.toJson(otherinfos));
                        SessionDaoHelper.updateMessageSession(messageSession);
                    }
                    break;
                case SESSION_SET_ERR:
                    ToastManager.getInstance(ApplicationDetailActivity.this).showToast("设置失败");
                    break;
                case GET_APP_DETAIL_SUCCESS:
                    Map<String, Object> data = (Map<String, Object>) msg.obj;
                    // Shows the server's "desc" field as the application introduction.
                    applicationDes.setText(StrUtils.o2s(data.get("desc")));
                    break;
                case GET_APP_DETAIL_FAIL:
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * setParam is "true" or "false", and type names the flag to change; any other type sends an
     * empty body.
     */
    private void sessionSetting(String setParam, String type) {
        showProgress();
        String path = String.format("/im/v1/mysessions/%s/setting", sessionId);
        Map<String, Object> body = new HashMap<>();
        if ("isTop".equals(type)) {
            body.put("isTop", setParam);
        } else if ("isNodisturb".equals(type)) {
            body.put("isNodisturb", setParam);
        }
        ServerEngine.serverCallRest("PUT", path, null, body, new ServerCallback() {
            @Override
            public boolean serverCallback(String method, Map<String, Object> resultMap, boolean isOK, int responseCode, String desc, Map<String, Object> request_params) {
                Message msg = Message.obtain();
                if (isOK) {
                    msg.what = SESSION_SET_OK;
                    // On success the "data" map is forwarded, and SESSION_SET_OK merges it into
                    // the stored settings.
                    msg.obj = resultMap.get("data");
                    mHandler.sendMessage(msg);
                } else {
                    msg.what = SESSION_SET_ERR;
                    msg.obj = desc;
                    mHandler.sendMessage(msg);
                }
                return false;
            }
        });


    }
}
