/*
 * Shows the update that a version check offered and lets the user open its download link. onCreate
 * sets up a toolbar whose back arrow finishes the screen and reads the serialized map passed as
 * the "version" extra. It fills the name and description views from that map's "versionName" and
 * "desc" entries. It then wires the download view to read "downloadUrl" each time it is tapped.
 */
package eamp.cc.com.eamp.ui.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.utils.StrUtils;
import eamp.cc.com.eamp.R;

/**
 * 新版本：服务器给出的版本与说明（extra "version"，版本检查的应答），下载打开其下载地址
 */
public class VersionCheckActivity extends BaseActivity {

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
        // Declared final so the click listener below can capture it; the listener reads the same
        // map again on every tap.
        final Map<String, Object> version = (Map<String, Object>) getIntent().getSerializableExtra("version");
        ((TextView) findViewById(R.id.version_name)).setText("新版本 " + StrUtils.o2s(version.get("versionName")));
        ((TextView) findViewById(R.id.version_desc)).setText(StrUtils.o2s(version.get("desc")));
        findViewById(R.id.version_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String downloadUrl = StrUtils.o2s(version.get("downloadUrl"));
                // A blank or absent URL makes the tap do nothing; otherwise the parsed URL is
                // handed to whatever app handles ACTION_VIEW for it.
                if (!StrUtils.isBlank(downloadUrl)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                }
            }
        });
    }
}
