/*
 * Screen opened with a login uuid after a PC login code is scanned; it shows the uuid and sends
 * the user's choice to the server. Confirm and cancel both PUT to the uuid's login path with a
 * confirm flag. A toast then reports the outcome, and the screen closes whatever the result.
 */
package eamp.cc.com.eamp.ui.activity.login;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;
import eamp.cc.com.eamp.R;

/**
 * 扫电脑端登录码后：确认或取消这次登录（extra uuid）
 */
public class AuthToPCLoginActivity extends BaseActivity {

    private String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_pc_login);
        uuid = getIntent().getStringExtra("uuid");
        Toolbar toolbar = (Toolbar) findViewById(R.id.pc_login_toolbar);
        toolbar.setTitle("登录确认");
        ((TextView) findViewById(R.id.pc_login_uuid)).setText(uuid);
        findViewById(R.id.pc_login_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        findViewById(R.id.pc_login_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
    }

    private void answer(final boolean confirm) {
        Map<String, Object> body = new HashMap<>();
        // true approves the PC login, false turns it down.
        body.put("confirm", confirm);
        ServerEngine.serverCallRest("PUT", "/app/v1/logins/pc/" + uuid, null, body, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> params) {
                // A failed call shows the failure text for either choice; otherwise the text
                // follows confirm.
                ToastManager.getInstance(AuthToPCLoginActivity.this).showToast(!success ? "操作失败" : confirm ? "已在电脑上登录" : "已取消登录");
                // Closes on success and failure alike, so the choice cannot be retried from this
                // screen.
                finish();
                return false;
            }
        });
    }
}
