/*
 * Email login screen: the user types an account name and a password and picks a domain suffix from
 * a spinner. On login the suffix is appended to the name. The address, the password and the chosen
 * entry's server settings are copied into the current user's LoginUser record, which is passed to
 * LoginUserHelper.initLoginBean. SystemMailActivity is then opened and this screen finishes. The
 * spinner labels in data_list and the server maps in emailList are filled together and matched by
 * position.
 */
package com.meltano.eamp.mail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.meltano.eamp.mail.utils.MailUtils;

import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.ui.basic.BaseActivity;

import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.entity.LoginUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailLoginActivity extends BaseActivity {
    protected List<String> data_list;
    protected ArrayAdapter<String> arr_adapter;
    private EditText emailNum;
    private EditText emailPwd;
    private Spinner spinner;
    private final int VERTIFY_EMAIL_OK = 1001;
    private final int VERTIFY_EMAIL_FAIL = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.mail_login_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard using the account field's window token before leaving.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(emailNum.getWindowToken(), 0);
                finish();
            }
        });
        toolbar.setTitle("邮箱登录");
        Button loginBtn = (Button) findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-blank per MailUtils.isBlank; otherwise only a toast is
                // shown and nothing is saved.
                if (!MailUtils.isBlank(emailNum.getText().toString()) && !MailUtils.isBlank(emailPwd.getText().toString())) {
                    String emailAccount = emailNum.getText().toString() + data_list.get(spinner.getSelectedItemPosition());
                    String emailPwdStr = emailPwd.getText().toString();
                    LoginUser loginUser = LoginUserHelper.getLoginUser(DE.getUserId());
                    loginUser.putValue("emailAddress", emailAccount);
                    loginUser.putValue("emailPwd", emailPwdStr);
                    // Every key of the selected server map (receive and send hosts and ports, the
                    // SSL flag) is stored on the user verbatim, spelling included.
                    for (Map.Entry<String, Object> server : emailList.get(spinner.getSelectedItemPosition()).entrySet()) {
                        loginUser.putValue(server.getKey(), server.getValue());
                    }
                    LoginUserHelper.initLoginBean(loginUser);
                    Intent intent = new Intent();
                    intent.setClass(MailLoginActivity.this, SystemMailActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    Toast.makeText(MailLoginActivity.this, "请输入邮箱账号和密码", Toast.LENGTH_LONG).show();
                }

            }
        });
        // The click handlers above read these fields only when clicked, which is why they can be
        // assigned after the listeners are set.
        emailNum = (EditText) findViewById(R.id.email_number);
        emailNum.setSingleLine(true);
        emailPwd = (EditText) findViewById(R.id.email_password);
        emailPwd.setSingleLine(true);
        emailPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        spinner = (Spinner) findViewById(R.id.emlai_sunffix);
        // Must run before the adapter is created, since it builds the data_list the adapter wraps.
        heritGenerateSupportEmailList();
        arr_adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,data_list);
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arr_adapter);
    }

    /**
     * Protected so a subclass can offer other providers. Each emailList entry must sit at the same
     * index as its suffix in data_list, because the login handler looks both up by the spinner
     * position.
     */
    protected void heritGenerateSupportEmailList(){
        emailList = new ArrayList<Map<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("serverName", "qq.com");
        map.put("emailReceiveHost", "imap.qq.com");
        map.put("emailReveivePort", "993");
        map.put("emailSsl", "1");
        map.put("emailSendHost", "smtp.qq.com");
        map.put("emailSendPort", "465");
        emailList.add(map);
        data_list = new ArrayList<String>();
        data_list.add("@qq.com");
    }

    /**
     * The initial value is replaced by heritGenerateSupportEmailList during onCreate.
     */
    protected List<Map<String,Object>> emailList = new ArrayList<Map<String, Object>>();
}
