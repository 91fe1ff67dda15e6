/*
 * For a logged-in user, shows DeviceCheckHelper's dialog with the "hint" text from the launching
 * intent; otherwise it closes at once. A touch outside the window does not close the activity.
 */
package eamp.cc.com.eamp.ui.activity.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;

import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.ui.basic.BaseActivity;

import eamp.cc.com.eamp.ui.utils.DeviceCheckHelper;

public class LoginForceActivity extends BaseActivity {
    private DeviceCheckHelper deviceCheckHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        if (DE.isLogin()) {
            deviceCheckHelper = new DeviceCheckHelper(this);
            String hint = getIntent().getStringExtra("hint");
            deviceCheckHelper.initContext(this);
            deviceCheckHelper.showHitDialog(hint);
        } else {
            finish();
        }

    }


}
