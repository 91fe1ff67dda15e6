/*
 * Opens the screen for a tapped public account by matching its app type and URL against fixed
 * values. Accounts of type externalNative map known URLs to native screens or to the React
 * container; an unknown URL only shows a toast asking the user to upgrade. Every other type first
 * checks three special URLs and otherwise opens the account URL in the in-app web view, so a
 * non-native account always lands on some screen.
 */
package eamp.cc.com.eamp.ui.utils;

import android.content.Context;
import android.content.Intent;

import com.meltano.eamp.mail.SystemMailActivity;

import core.eamp.cc.base.utils.ToastManager;

import creator.eamp.cc.contact.db.entity.PublicAccount;
import creator.eamp.cc.creator_approval.ui.activity.ApprovalActivity;
import creator.eamp.cc.creator_extrawork.EampReactActivity;
import creator.eamp.cc.notice.ui.actvity.NoticeActivity;
import creator.eamp.cc.sign.ui.activity.SignInAddActivity;
import creator.eamp.cc.sign.ui.activity.SignInAddPartyActivity;
import creator.eamp.cc.sign.ui.activity.SignInAddSiteActivity;
import creator.eamp.cc.wallet.ui.activity.HybridPubNumActivity;

import eamp.cc.com.eamp.ui.activity.webview.EampWebActivity;

public class PubJumpUtils {

    /**
     * Each string check calls equals on the constant, so a null app type or URL simply falls
     * through to the later branches. A null account itself is not handled. Every branch starts the
     * activity from the given context with no extra flags.
     */
    public static void pubJumpTo(Context mContext, PublicAccount mPublicAccount) {
        if ("externalNative".equals(mPublicAccount.getAppType())) {
            if ("qijia://qijiaclient/open/email".equals(mPublicAccount.getUrl())) { //邮箱
                Intent intent = new Intent();
                intent.setClass(mContext, SystemMailActivity.class);
                mContext.startActivity(intent);
            } else if ("qijia://qijiaclient/open/approval".equals(mPublicAccount.getUrl())) { //审批
                Intent intent = new Intent();
                intent.setClass(mContext, ApprovalActivity.class);
                mContext.startActivity(intent);
            } else if ("qijia://qijiaclient/open/signin".equals(mPublicAccount.getUrl())) { //签到
                Intent intent = new Intent();
                intent.setClass(mContext, SignInAddActivity.class);
                mContext.startActivity(intent);
            } else if ("qijia://qijiaclient/open/leave".equals(mPublicAccount.getUrl())) { //请假
                Intent intent = new Intent();
                intent.setClass(mContext, EampReactActivity.class);
                intent.putExtra("appId", "PUB_LEAVE");
                intent.putExtra("url", mPublicAccount.getHeadImg());
                mContext.startActivity(intent);
            } else if ("qijia://qijiaclient/open/extrawork".equals(mPublicAccount.getUrl())) { //加班
                Intent intent = new Intent();
                intent.setClass(mContext, EampReactActivity.class);
                intent.putExtra("appId", "PUB_WORK");
                intent.putExtra("url", mPublicAccount.getHeadImg());
                mContext.startActivity(intent);
            } else if ("qijia://qijiaclient/open/schedule".equals(mPublicAccount.getUrl())) { //安排
                Intent intent = new Intent();
                intent.setClass(mContext, EampReactActivity.class);
                intent.putExtra("appId", "PUB_SCHEDULE_HOME");
                intent.putExtra("url", mPublicAccount.getHeadImg());
                mContext.startActivity(intent);
            } else if ("qijia://qijiaclient/open/meeting".equals(mPublicAccount.getUrl())) { //会议
                Intent intent = new Intent();
                intent.setClass(mContext, EampReactActivity.class);
                intent.putExtra("appId", "PUB_MEETING_LIST");
                intent.putExtra("url", mPublicAccount.getHeadImg());
                mContext.startActivity(intent);
            } else if ("qijia://qijiaclient/open/notice".equals(mPublicAccount.getUrl())) { //通知公告
                Intent intent = new Intent();
                intent.setClass(mContext, NoticeActivity.class);
                mContext.startActivity(intent);
            } else if ("qijia://qijiaclient/open/wallet".equals(mPublicAccount.getUrl())) { //钱包zhong的h5
                Intent intent = new Intent();
                intent.setClass(mContext, HybridPubNumActivity.class);
                mContext.startActivity(intent);
            } else {
                // Reached for an externalNative URL this build does not recognise. Nothing is
                // opened.
                ToastManager.getInstance(mContext).showToast("请升级至最新版本使用该功能");
            }

        } else {
            // Uses the same schedule target and extras as the externalNative branch, so the
            // schedule URL works whichever type the account reports.
            if ("qijia://qijiaclient/open/schedule".equals(mPublicAccount.getUrl())) { //安排
                Intent intent = new Intent();
                intent.setClass(mContext, EampReactActivity.class);
                intent.putExtra("appId", "PUB_SCHEDULE_HOME");
                intent.putExtra("url", mPublicAccount.getHeadImg());
                mContext.startActivity(intent);
            } else if ("qijia://opennative/nianhui2019".equals(mPublicAccount.getUrl())) { //年会
                Intent intent = new Intent();
                intent.setClass(mContext, SignInAddPartyActivity.class);
                mContext.startActivity(intent);
            } else if ("qijia://opennative/xianchang".equals(mPublicAccount.getUrl())) { //现场签到
                Intent intent = new Intent();
                intent.setClass(mContext, SignInAddSiteActivity.class);
                mContext.startActivity(intent);

            } else {
                // Fallback for any other URL, including a blank or null one. The web activity
                // receives the account URL unchanged, so an account of any other type with an
                // ordinary web address opens that address in EampWebActivity.
                Intent intent = new Intent();
                intent.setClass(mContext, EampWebActivity.class);
                intent.putExtra("url", mPublicAccount.getUrl());
                mContext.startActivity(intent);

            }
        }
    }

}
