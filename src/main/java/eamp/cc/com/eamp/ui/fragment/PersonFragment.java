/*
 * Profile tab. onCreateView inflates the layout, keeps it in a field, and routes taps on five rows
 * to onClick. onClick opens the profile editor, message settings, about or feedback screens, or
 * asks the host to log out. onResume reloads the signed-in user by id each time the fragment
 * becomes visible and fills the name, department and avatar from that record.
 */
package eamp.cc.com.eamp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.ui.fragment.BasicFragment;
import core.eamp.cc.base.utils.GlideUtil;
import core.eamp.cc.base.utils.StrUtils;
import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.entity.LoginUser;
import eamp.cc.com.eamp.R;
import eamp.cc.com.eamp.ui.activity.main.MainActivity;
import eamp.cc.com.eamp.ui.activity.setting.AboutActivity;
import eamp.cc.com.eamp.ui.activity.setting.EditPersonInfoActivity;
import eamp.cc.com.eamp.ui.activity.setting.FeedBackActivity;
import eamp.cc.com.eamp.ui.activity.setting.MessageSettingActivity;

/**
 * 我的：当前用户，个人信息、消息设置、关于、意见反馈，退出登录
 */
public class PersonFragment extends BasicFragment implements View.OnClickListener {
    /**
     * Kept from onCreateView so that onResume, which the fragment lifecycle runs after it, can
     * reach the views.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_person, container, false);
        for (int id : new int[]{R.id.person_info, R.id.person_message_setting, R.id.person_about, R.id.person_feedback, R.id.person_logout}) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 个人信息修改后回到这里时刷新
        LoginUser loginUser = LoginUserHelper.getLoginUser(DE.getUserId());
        // With no stored record for the current id, the previous texts and image stay as they
        // were.
        if (loginUser != null) {
            ((TextView) view.findViewById(R.id.person_name)).setText(loginUser.getUserName());
            ((TextView) view.findViewById(R.id.person_dept)).setText(StrUtils.o2s(loginUser.getValue("dept")));
            // Only a "sex" value of exactly "2" picks the female placeholder; "1", an empty value
            // or anything else picks the male one. The chosen drawable is passed to the circular
            // loader as its default image for "headImg".
            int defaultHead = "2".equals(StrUtils.o2s(loginUser.getValue("sex"))) ? R.drawable.default_contact_woman : R.drawable.default_contact_man;
            GlideUtil.getInstance().loadCircleImage(getContext(), defaultHead, StrUtils.o2s(loginUser.getValue("headImg")), (ImageView) view.findViewById(R.id.person_head));
        }
    }

    @Override
    public void onClick(View v) {
        // Each row id opens its own screen. The logout row acts only when the host is
        // MainActivity, whose destoryLogin handles it; under any other host it does nothing.
        int id = v.getId();
        if (id == R.id.person_info) {
            startActivity(new Intent(getContext(), EditPersonInfoActivity.class));
        } else if (id == R.id.person_message_setting) {
            startActivity(new Intent(getContext(), MessageSettingActivity.class));
        } else if (id == R.id.person_about) {
            startActivity(new Intent(getContext(), AboutActivity.class));
        } else if (id == R.id.person_feedback) {
            startActivity(new Intent(getContext(), FeedBackActivity.class));
        } else if (id == R.id.person_logout && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).destoryLogin();
        }
    }
}
