/*
 * Application subclass that, after the base setup, passes the gateway, HTTPS and project paths and
 * the C2 sign-in settings from string resources to ServerEngine, then sets up storage paths.
 * getInstance casts the base singleton to this type.
 */
package eamp.cc.com.eamp.application;

import android.content.pm.PackageInfo;

import core.eamp.cc.base.application.BaseApplication;
import core.eamp.cc.base.utils.StorageEngine;
import core.eamp.cc.net.http.ServerEngine;
import eamp.cc.com.eamp.R;

/**
 * 应用入口：服务地址与存储路径的初始化
 */
public class EAMPApplication extends BaseApplication {

    public static EAMPApplication getInstance() {
        return (EAMPApplication) BaseApplication.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ServerEngine.initServerPath(getString(R.string.server_gateway_uri), getString(R.string.server_path_https),
                getString(R.string.project_uri), getString(R.string.c2_auth_url), getString(R.string.c2_client_id),
                getString(R.string.c2_client_secret), getString(R.string.c2_redirect_uri));
        StorageEngine.initPath();
    }

    public int getIntVersionCode() {
        PackageInfo info = getPackageInfo();
        // 0 when no package info is available.
        return info == null ? 0 : info.versionCode;
    }
}
