/*
 * Opens the feature behind a public application account by comparing its URL with fixed app-link
 * addresses. Mail, approval, sign-in and notice open native screens. Leave, overtime, schedule and
 * meeting open EampReactActivity with an appId and the account's head image as url. A null account
 * shows a toast, and a URL that matches none of the addresses does nothing.
 */
package eamp.cc.com.eamp.ui.activity.im;

import android.content.Intent;

import com.meltano.eamp.mail.SystemMailActivity;

import core.eamp.cc.base.utils.ToastManager;

import creator.eamp.cc.contact.db.entity.PublicAccount;
import creator.eamp.cc.creator_approval.ui.activity.ApprovalActivity;
import creator.eamp.cc.creator_extrawork.EampReactActivity;
import creator.eamp.cc.im.ui.controller.ApplicationDetailActivity;
import creator.eamp.cc.notice.ui.actvity.NoticeActivity;
import creator.eamp.cc.sign.ui.activity.SignInAddActivity;

public class MyPublicAppDetialActivity extends ApplicationDetailActivity {
    @Override
    protected void jumpToApplication(PublicAccount mPublicAccount) {
        // Checked first because every later branch calls getUrl on the account.
        if (mPublicAccount == null) {
            ToastManager.getInstance(MyPublicAppDetialActivity.this).showToast("未获取到该应用信息！");
        } else if("qijia://qijiaclient/open/email".equals(mPublicAccount.getUrl())){
            Intent intent = new Intent();
            intent.setClass(MyPublicAppDetialActivity.this, SystemMailActivity.class);
            startActivity(intent);
        }else if("qijia://qijiaclient/open/approval".equals(mPublicAccount.getUrl())){
            Intent intent = new Intent();
            intent.setClass(MyPublicAppDetialActivity.this, ApprovalActivity.class);
            startActivity(intent);
        }else if("qijia://qijiaclient/open/signin".equals(mPublicAccount.getUrl())){
            Intent intent = new Intent();
            intent.setClass(MyPublicAppDetialActivity.this, SignInAddActivity.class);
            startActivity(intent);
        }else if("qijia://qijiaclient/open/leave".equals(mPublicAccount.getUrl())){
            // The four React entries differ only in appId (PUB_LEAVE, PUB_WORK, PUB_SCHEDULE_HOME,
            // PUB_MEETING_LIST), and each passes getHeadImg as url.
            Intent intent = new Intent();
            intent.setClass(MyPublicAppDetialActivity.this, EampReactActivity.class);
            intent.putExtra("appId", "PUB_LEAVE");
            intent.putExtra("url", mPublicAccount.getHeadImg());
            startActivity(intent);
        }else if("qijia://qijiaclient/open/extrawork".equals(mPublicAccount.getUrl())){
            Intent intent = new Intent();
            intent.setClass(MyPublicAppDetialActivity.this, EampReactActivity.class);
            intent.putExtra("appId", "PUB_WORK");
            intent.putExtra("url", mPublicAccount.getHeadImg());
            startActivity(intent);
        }else if("qijia://qijiaclient/open/schedule".equals(mPublicAccount.getUrl())){
            Intent intent = new Intent();
            intent.setClass(MyPublicAppDetialActivity.this, EampReactActivity.class);
            intent.putExtra("appId", "PUB_SCHEDULE_HOME");
            intent.putExtra("url", mPublicAccount.getHeadImg());
            startActivity(intent);
        }else if("qijia://qijiaclient/open/meeting".equals(mPublicAccount.getUrl())){
            Intent intent = new Intent();
            intent.setClass(MyPublicAppDetialActivity.this, EampReactActivity.class);
            intent.putExtra("appId", "PUB_MEETING_LIST");
            intent.putExtra("url", mPublicAccount.getHeadImg());
            startActivity(intent);
        }else if("qijia://qijiaclient/open/notice".equals(mPublicAccount.getUrl())){
            Intent intent = new Intent();
            intent.setClass(MyPublicAppDetialActivity.this, NoticeActivity.class);
            startActivity(intent);
        }
    }
}
