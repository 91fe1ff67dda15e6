/*
 * Wraps the layout_enter_password view in a full-width popup and forwards title, reset and
 * finish-listener calls to the PasswordView found inside it. The constructor inflates the layout
 * and resolves pwdView, which the other methods and the dismiss listener all use, so it must run
 * before any of them. Closing the popup calls clearPassWord on that same view.
 */
package creator.eamp.cc.wallet.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import creator.eamp.cc.wallet.R;

/**
 * 输入钱包密码
 */
public class PopEnterPassword extends PopupWindow {

    private Activity mContext;
    private View mMenuView;
    private PasswordView pwdView;

    public PopEnterPassword(Activity context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.layout_enter_password, null);

        pwdView = (PasswordView)mMenuView.findViewById(R.id.pwd_view);

        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable so the popup takes key input, which lets the back key close it.
        setFocusable(true);

        setAnimationStyle(R.style.pop_add_ainm);

        // 0x66000000 is ARGB: black at alpha 0x66 (102 of 255, about 40 percent), so a translucent
        // dim shows behind the content.
        ColorDrawable dw = new ColorDrawable(0x66000000);
        this.setBackgroundDrawable(dw);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                pwdView.clearPassWord();
            }
        });
    }

    public void initData() {
        pwdView.setCurrentIndex(-1);
    }

    public void setTitle(String message){
        pwdView.setTitle(message);
    }

    public void setOnPasswordInputFinishListener(PasswordView.OnPasswordInputFinish mOnPasswordInputFinish){
        pwdView.setOnFinishInput(mOnPasswordInputFinish);
    }
}
