package eamp.cc.com.eamp.ui.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;
import eamp.cc.com.eamp.R;
import eamp.cc.com.eamp.application.EAMPApplication;

/**
 * 新版本：服务器给出的版本与说明，下载打开其下载地址
 */
public class VersionCheckActivity extends BaseActivity {
    private String downloadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_check);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("版本更新");
        toolbar.setNavigationIcon(R.drawable.top_return_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.version_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StrUtils.isBlank(downloadUrl)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                }
            }
        });
        Map<String, Object> paraMap = new HashMap<>();
        paraMap.put("versionCode", EAMPApplication.getInstance().getIntVersionCode());
        paraMap.put("terminaltype", "app_android");
        ServerEngine.serverCallRest("GET", "/app/v1/logins/version", paraMap, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, final Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                if (success && data != null && data.get("data") instanceof Map) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> version = (Map<String, Object>) data.get("data");
                            downloadUrl = StrUtils.o2s(version.get("downloadUrl"));
                            ((TextView) findViewById(R.id.version_name)).setText("新版本 " + StrUtils.o2s(version.get("versionName")));
                            ((TextView) findViewById(R.id.version_desc)).setText(StrUtils.o2s(version.get("desc")));
                        }
                    });
                }
                return false;
            }
        });
    }
}
