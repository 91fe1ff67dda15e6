/*
 * Drives a screen that either registers a new account or resets a password, chosen by the
 * "reSetPwd" intent extra: "1" and "2" switch to reset mode, and "2" also locks the phone field to
 * the signed-in user's stored phone. The verify button starts a 60-second countdown and requests
 * an SMS code. The main button checks the phone, a 6–12 character password and its repeat, then
 * calls either the reset REST endpoint or the registration service call. Each server callback only
 * builds a Message and posts it to the shared handler. The handler closes the progress dialog,
 * shows a toast, restores the verify button on failure and, on success, returns the phone to the
 * caller with RESULT_OK and finishes.
 */
package eamp.cc.com.eamp.ui.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;
import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.entity.LoginUser;

import eamp.cc.com.eamp.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {
    private View phoneView;
    private View pswView;
    private View etCaptView;
    private TextView btnverify;
    private TextView btnregister;
    private TextView phoneText;
    private TextView etCaptText;
    private TextView pswText;
    private EditText register_phonenum;
    private EditText etCaptcha;
    private EditText pswAgainEdit;
    private EditText etCaptchaSecond;
    private String keyFromCpp = null;
    private String againPassword;
    private String passwordText;
    private String userNameText;
    private String smsCode;
    /**
     * Holds the response data of the last successful registration call; it is written by the
     * callbacks and not read back in this class.
     */
    private Map<String, Object> map = null;
    /**
     * Message codes passed from the server callbacks to the handler. Each callback sets msg.what
     * to one of these, and the handler switches on it.
     */
    private final int OK = 1000;
    private final int ERR = 1001;
    private final int REGISTER_OK = 1002;
    private final int REGISTER_ERR = 1003;
    private final int NEW_REGISTER_OK = 1004;
    private final int NEW_REGISTER_ERR = 1005;
    private final int RESET_OK = 1006;
    private final int RESET_ERR = 1007;
    private final int GET_SMS_CODE_OK = 1008;
    private final int GET_SMS_CODE_ERR = 1009;
    private View psw_view_again;
    private TextView pswAgainText;
    /**
     * Mode flag read from the launching intent. "1" or "2" means password reset; any other value,
     * including a missing extra (null), means registration.
     */
    private String reSetPwd;
    /**
     * One timer instance is created in initView and reused, so a later start() restarts the same
     * countdown.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.register_toolbar);
        toolbar.setNavigationIcon(R.drawable.top_return_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
        phoneView = findViewById(R.id.phone_view_resi);
        pswView = findViewById(R.id.psw_view_resi);
        etCaptView = findViewById(R.id.etCapt_view_resi);
        psw_view_again = findViewById(R.id.psw_view_again);
        btnverify = (TextView) findViewById(R.id.btnverify);
        btnregister = (TextView) findViewById(R.id.btnregister);
        phoneText = (TextView) findViewById(R.id.phone_hint);
        etCaptText = (TextView) findViewById(R.id.etCapt_hint);
        pswText = (TextView) findViewById(R.id.psw_hint);
        register_phonenum = (EditText) findViewById(R.id.register_phonenum);
        etCaptchaSecond = (EditText) findViewById(R.id.etCaptchaSecond);
        pswAgainEdit = (EditText) findViewById(R.id.etCaptchaSecond_again);
        etCaptcha = (EditText) findViewById(R.id.etCaptcha);
        pswAgainText = (TextView) findViewById(R.id.psw_hint_again);
        // Counts down 60000 ms in 1000 ms steps, and onTick shows the remaining whole seconds.
        time = new TimeCount(60000, 1000);
        reSetPwd = getIntent().getStringExtra("reSetPwd");
        // Reset mode retitles the toolbar and the main button and clears any preset phone text. In
        // mode "1" the user types the phone.
        if ("1".equals(reSetPwd) || "2".equals(reSetPwd)) {
            toolbar.setTitle("重置密码");
            btnregister.setText("重置密码");
            register_phonenum.setText("");
            register_phonenum.setHint("请输入手机号码");
            if ("2".equals(reSetPwd)) {
                // The locked field holds the signed-in user's own phone.
                LoginUser loginUser = LoginUserHelper.getLoginUser(DE.getUserId());
                // A missing login user leaves the field empty. Because the field is then disabled,
                // the blank-phone check in the click listener rejects every submission.
                register_phonenum.setText(loginUser == null ? "" : StrUtils.o2s(loginUser.getValue("phone")));
                register_phonenum.setEnabled(false);
            }
        } else {
            toolbar.setTitle("注册");
        }
        // All four focus listeners follow one pattern. The focused field's hint label grows to
        // 16sp and takes the first color, and so does its underline view. The other three labels
        // drop to 12sp, and the other underlines take the second color. Losing focus changes
        // nothing, so the last focused field stays highlighted.
        register_phonenum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    phoneText.setTextColor(Color.parseColor("#FF3E50B4"));
                    pswText.setTextColor(Color.parseColor("#FF929292"));
                    etCaptText.setTextColor(Color.parseColor("#FF929292"));
                    pswAgainText.setTextColor(Color.parseColor("#FF929292"));
                    etCaptText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    pswAgainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    pswText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    phoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    phoneView.setBackgroundColor(Color.parseColor("#FF3E50B4"));
                    pswView.setBackgroundColor(Color.parseColor("#FF929292"));
                    etCaptView.setBackgroundColor(Color.parseColor("#FF929292"));
                    psw_view_again.setBackgroundColor(Color.parseColor("#FF929292"));

                }
            }
        });
        // etCaptchaSecond is the password field: the click listener reads it as passwordText, and
        // it is sent as newPwd or hashed as password.
        etCaptchaSecond.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    phoneText.setTextColor(Color.parseColor("#FF929292"));
                    pswText.setTextColor(Color.parseColor("#FF3E50B4"));
                    etCaptText.setTextColor(Color.parseColor("#FF929292"));
                    pswAgainText.setTextColor(Color.parseColor("#FF929292"));
                    etCaptText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    pswAgainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    pswText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    phoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    phoneView.setBackgroundColor(Color.parseColor("#FF929292"));
                    pswView.setBackgroundColor(Color.parseColor("#FF3E50B4"));
                    etCaptView.setBackgroundColor(Color.parseColor("#FF929292"));
                    psw_view_again.setBackgroundColor(Color.parseColor("#FF929292"));

                }
            }
        });
        // etCaptcha holds the SMS verification code, sent as "vcode" on reset and "vCode" on
        // registration.
        etCaptcha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    phoneText.setTextColor(Color.parseColor("#FF929292"));
                    pswText.setTextColor(Color.parseColor("#FF929292"));
                    etCaptText.setTextColor(Color.parseColor("#FF3E50B4"));
                    pswAgainText.setTextColor(Color.parseColor("#FF929292"));
                    etCaptText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    pswAgainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    pswText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    phoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    phoneView.setBackgroundColor(Color.parseColor("#FF929292"));
                    pswView.setBackgroundColor(Color.parseColor("#FF929292"));
                    etCaptView.setBackgroundColor(Color.parseColor("#FF3E50B4"));
                    psw_view_again.setBackgroundColor(Color.parseColor("#FF929292"));
                }
            }
        });
        // pswAgainEdit holds the repeated password, which must equal the first one before any
        // request is sent.
        pswAgainEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    phoneText.setTextColor(Color.parseColor("#FF929292"));
                    pswText.setTextColor(Color.parseColor("#FF929292"));
                    etCaptText.setTextColor(Color.parseColor("#FF929292"));
                    pswAgainText.setTextColor(Color.parseColor("#FF3E50B4"));
                    pswAgainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    etCaptText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    pswText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    phoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    phoneView.setBackgroundColor(Color.parseColor("#FF929292"));
                    pswView.setBackgroundColor(Color.parseColor("#FF929292"));
                    etCaptView.setBackgroundColor(Color.parseColor("#FF929292"));
                    psw_view_again.setBackgroundColor(Color.parseColor("#FF3E50B4"));
                }
            }
        });
        // Both buttons share one listener that chooses its action by view id.
        btnverify.setOnClickListener(onClickAvoidForceListener);
        btnregister.setOnClickListener(onClickAvoidForceListener);
    }

    /**
     * Countdown tied to the verify button. Each tick shows the seconds left and keeps the button
     * disabled. Finishing restores the label, the enabled state, the background drawable and the
     * text color.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btnverify.setText("重新验证");
            btnverify.setClickable(true);
            btnverify.setEnabled(true);
            // setBackground needs API 16, so older devices set the same drawable through
            // setBackgroundResource.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                btnverify.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.get_yzm_button_bg, null));
            } else {
                btnverify.setBackgroundResource(R.drawable.get_yzm_button_bg);
            }
            btnverify.setTextColor(ResourcesCompat.getColorStateList(getResources(), R.color.login_selector_yzm, null));
            cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: with 42500 ms left the label reads "42秒".
            btnverify.setText(millisUntilFinished / 1000 + "秒");
            btnverify.setClickable(false);
            btnverify.setEnabled(false);

        }

    }

    private View.OnClickListener onClickAvoidForceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_top_left_layout:
                    RegisterActivity.this.finish();
                    break;

                case R.id.btnverify:
                    // The phone is read fresh at click time and only checked for blankness before
                    // the SMS request.
                    userNameText = register_phonenum.getText().toString();
                    if (StrUtils.isBlank(userNameText)) {
                        ToastManager.getInstance(RegisterActivity.this.getApplicationContext()).showToast("手机号码不能为空");
                    } else {
                        // The timer starts before the request, so the button stays locked while
                        // the request is in flight. A failure reply cancels the timer through
                        // GET_SMS_CODE_ERR.
                        time.start();
                        btnverify.setClickable(false);
                        btnverify.setEnabled(false);
                        // The text color switches to the assist color here and is restored by
                        // TimeCount.onFinish or by the GET_SMS_CODE_ERR branch.
                        btnverify.setTextColor(ResourcesCompat.getColorStateList(getResources(), R.color.system_assist_text, null));
                        getSmsCode();
                    }
                    break;
                case R.id.btnregister:
                    userNameText = register_phonenum.getText().toString();
                    passwordText = etCaptchaSecond.getText().toString();
                    againPassword = pswAgainEdit.getText().toString();
                    if (StrUtils.isBlank(userNameText)) {
                        ToastManager.getInstance(RegisterActivity.this.getApplicationContext()).showToast("手机号码不能为空");
                    } else {
                        // Length is counted in chars. "abc12" (5) and a 13-char entry are
                        // rejected, and "abcdef" (6) passes. A blank password has length 0, so it
                        // also stops here.
                        if (passwordText.length() < 6 || passwordText.length() > 12) {
                            ToastManager.getInstance(RegisterActivity.this.getApplicationContext()).showToast("请输入6-12位的密码");
                        } else if (!StrUtils.isBlank(againPassword) && againPassword.equals(passwordText)) {
                            // Only reset mode requires a non-blank SMS code. Registration sends
                            // etCaptcha's text as it is.
                            if ("1".equals(reSetPwd) || "2".equals(reSetPwd)) {
                                if (StrUtils.isBlank(etCaptcha.getText().toString())) {
                                    ToastManager.getInstance(RegisterActivity.this.getApplicationContext()).showToast("验证码不能为空");
                                } else {
                                    // showProgress is paired with closeProgress at the top of the
                                    // handler, which runs for every message code.
                                    showProgress("正在重置中...");
                                    reSetPwd();
                                }
                            } else {
                                showProgress("正在注册中...");
                                newUserRegister();
                            }

                        } else {
                            ToastManager.getInstance(RegisterActivity.this.getApplicationContext()).showToast("两次输入密码不一致");
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Built during activity construction with no explicit Looper, so it binds to the main thread's
     * looper and its callback can touch the views that the server callbacks must not.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //关闭进度条
            closeProgress();

            switch (msg.what) {
                // ERR cancels the countdown and re-enables the button, but unlike GET_SMS_CODE_ERR
                // it leaves the background and text color as the click set them.
                case ERR:
                    ToastManager.getInstance(RegisterActivity.this.getApplicationContext()).showToast("短信发送失败");
                    time.cancel();
                    btnverify.setText("重新验证");
                    btnverify.setClickable(true);
                    btnverify.setEnabled(true);
                    break;
                case OK:
                    ToastManager.getInstance(RegisterActivity.this.getApplicationContext()).showToast("短信发送成功");

                    break;
                case REGISTER_ERR:
                    ToastManager.getInstance(RegisterActivity.this.getApplicationContext()).showToast((String) msg.obj);
                    break;
                // Hands the phone entered on this screen back to the caller in the result intent
                // under "phone".
                case NEW_REGISTER_OK:
                    ToastManager.getInstance(RegisterActivity.this.getApplicationContext()).showToast("注册成功！");
                    setResult(RESULT_OK, new Intent().putExtra("phone", register_phonenum.getText().toString()));
                    finish();
                    break;
                case NEW_REGISTER_ERR:
                    ToastManager.getInstance(RegisterActivity.this.getApplicationContext()).showToast((String) msg.obj);
                    break;
                case RESET_OK:
                    ToastManager.getInstance(RegisterActivity.this.getApplicationContext()).showToast("密码重置成功！");
                    try {
                        Intent intent = new Intent();
                        intent.putExtra("phone", register_phonenum.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case RESET_ERR:
                    // o2s converts msg.obj to text, since it may hold either errorData's
                    // errorMessage object or the desc string.
                    ToastManager.getInstance(RegisterActivity.this.getApplicationContext()).showToast(StrUtils.o2s(msg.obj));
                    break;

                case GET_SMS_CODE_OK:
                    ToastManager.getInstance(RegisterActivity.this.getApplicationContext()).showToast("短信验证码发送成功");
                    break;
                // Repeats TimeCount.onFinish's restoration so the user can request a new code at
                // once, then shows the server's message.
                case GET_SMS_CODE_ERR:
                    time.cancel();
                    btnverify.setText("重新验证");
                    btnverify.setClickable(true);
                    btnverify.setEnabled(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btnverify.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.get_yzm_button_bg, null));
                    } else {
                        btnverify.setBackgroundResource(R.drawable.get_yzm_button_bg);
                    }
                    btnverify.setTextColor(ResourcesCompat.getColorStateList(getResources(), R.color.login_selector_yzm, null));
                    ToastManager.getInstance(RegisterActivity.this.getApplicationContext()).showToast(StrUtils.o2s(msg.obj));
                    break;

            }
            // Returning true tells the Handler the message was fully handled.
            return true;
        }
    });

    /**
     * 修改密码
     */
    private void reSetPwd() {

        // The new password is sent as typed, while registration sends an MD5 hex digest instead.
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("phone", register_phonenum.getText().toString());
        body.put("newPwd", etCaptchaSecond.getText().toString());
        body.put("vcode", etCaptcha.getText().toString());
        // The body map is sent with POST to the reset path. The callback forwards only the outcome
        // to the handler.
        ServerEngine.serverCallRest("POST", "/app/v1/pwd/resetPwd", null, body,
                new ServerCallback() {
                    @Override
                    public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                        Message msg = Message.obtain();
                        if (success) {
                            handler.sendEmptyMessage(RESET_OK);
                        } else {
                            // Prefers the server's errorData.errorMessage when errorData is a map,
                            // and otherwise falls back to the callback's desc.
                            if (data != null && data.get("errorData") != null && data.get("errorData") instanceof Map) {
                                Map errorData = (Map) data.get("errorData");
                                msg.obj = errorData.get("errorMessage");
                            } else {
                                msg.obj = desc;
                            }
                            msg.what = RESET_ERR;
                            handler.sendMessage(msg);
                        }
                        return false;
                    }
                });
    }

    /**
     * 注册
     */
    private void newUserRegister() {

        Map<String, Object> params = new HashMap<String, Object>();
        // A fixed suffix is appended before hashing, so the server receives 32 lowercase hex chars
        // rather than the typed password.
        String password = getMD5(etCaptchaSecond.getText().toString() + "MobileEMP");
        params.put("usermob", register_phonenum.getText().toString());
        params.put("password", password);
        params.put("vCode", etCaptcha.getText().toString());
        ServerEngine.serverCall("newUserRegister",
                params,
                new ServerCallback() {
                    @Override
                    public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                        Message msg = Message.obtain();
                        if (success) {
                            // The response is kept in the field before the success code is posted.
                            map = data;
                            msg.what = NEW_REGISTER_OK;
                            handler.sendMessage(msg);
                        } else {
                            msg.obj = desc;
                            msg.what = NEW_REGISTER_ERR;
                            handler.sendMessage(msg);
                        }
                        return false;
                    }
                });
    }

    /**
     * Same flow as newUserRegister, but it calls the "userRegister" service with an extra empty
     * epId and reports through REGISTER_OK or REGISTER_ERR.
     */
    private void userRegister() {

        Map<String, Object> params = new HashMap<String, Object>();
        String password = getMD5(etCaptchaSecond.getText().toString() + "MobileEMP");
        params.put("usermob", register_phonenum.getText().toString());
        params.put("password", password);
        params.put("epId", "");
        params.put("vCode", etCaptcha.getText().toString());
        ServerEngine.serverCall("userRegister",
                params,
                new ServerCallback() {
                    @Override
                    public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                        Message msg = Message.obtain();
                        if (success) {
                            map = data;

                            handler.sendEmptyMessage(REGISTER_OK);
                        } else {
                            msg.obj = desc;
                            msg.what = REGISTER_ERR;
                            handler.sendMessage(msg);
                        }
                        return false;
                    }
                });
    }

    /**
     * Hex-encodes the MD5 digest of the string's bytes in the platform default charset. Each of
     * the 16 digest bytes becomes two lowercase hex digits.
     */
    private String getMD5(String passWord) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] m = md5.digest(passWord.getBytes());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < m.length; i++) {
            // 0xFF & m[i] turns a signed byte such as -1 into 255 ("ff") instead of "ffffffff".
            // toHexString drops leading zeros, so byte 0x0A gives "a" and a "0" is prepended to
            // make "0a".
            if (Integer.toHexString(0xFF & m[i]).length() == 1) {
                sb.append("0").append(Integer.toHexString(0xFF & m[i]));
            } else {
                sb.append(Integer.toHexString(0xFF & m[i]));
            }
        }
        return sb.toString();
    }

    /**
     * 获取动态验证码
     */
    private void getSmsCode() {

        // The phone is inserted unescaped into the path, and the type segment is "modifyPwd" in
        // both modes. Phone 12345678901 gives
        // "/app/v1/common/smsvcode/12345678901/type/modifyPwd".
        String path = String.format("/app/v1/common/smsvcode/%s/type/%s", register_phonenum.getText().toString(), "modifyPwd");
        ServerEngine.serverCallRest("POST", path, null, null,
                new ServerCallback() {
                    @Override
                    public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                        Message msg = Message.obtain();
                        if (success) {
                            // Success posts only the code. The countdown keeps running until it
                            // finishes on its own.
                            handler.sendEmptyMessage(GET_SMS_CODE_OK);
                        } else {
                            if (data != null && data.get("errorData") != null && data.get("errorData") instanceof Map) {
                                Map errorData = (Map) data.get("errorData");
                                msg.obj = errorData.get("errorMessage");
                            } else {
                                msg.obj = desc;
                            }
                            msg.what = GET_SMS_CODE_ERR;
                            handler.sendMessage(msg);
                        }
                        return false;
                    }
                });
    }

    /**
     * Accepts exactly 11 digits: a 1, then a digit from 2 to 9, then nine more. "13912345678"
     * matches, "10912345678" fails on the second digit, and "1391234567" fails on length.
     */
    public boolean isNumber(String phoneNumber) {
        /*手机号*/
        Pattern p = Pattern.compile("^1[23456789][0-9]{9}$");
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }
}
