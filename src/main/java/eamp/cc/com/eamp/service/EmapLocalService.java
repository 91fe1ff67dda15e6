/*
 * Processes push payloads passed to heritNewMessageCome and decodes each one with
 * ServerEngine.decodeCmd. When the app is in the background it first raises a status-bar
 * notification. It then applies the push to the local session and message stores and rebroadcasts
 * it under BROADCAST_NEW_MSG_COME with an isNeedRefresh flag. System pushes ("sys") carry an
 * operation name that selects membership, session, read-state or forced-logout handling; all other
 * pushes are treated as chat messages. Foreground state, the open session and the current activity
 * name come from BaseApplication on each call, so the outcome depends on which screen is showing.
 */
package eamp.cc.com.eamp.service;

import android.content.Intent;
import android.util.Log;

import core.eamp.cc.base.application.BaseApplication;
import core.eamp.cc.base.constant.Constant;
import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.net.http.ServerEngine;
import core.eamp.cc.push.LocalService;
import core.eamp.cc.push.NotificationUtils;

import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.dbhelper.PublicAccountHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.db.entity.PublicAccount;
import creator.eamp.cc.im.dbhelper.MessageDaoHelper;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.moudle.MessageSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmapLocalService extends LocalService{

    private static final String TAG = "EmapLocalService";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "---^_^--and-onCreate----");

    }

    /**
     * Only adds a log line; the restart mode is whatever LocalService returns.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "---^_^--and-onStartCommand----");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The payload is decoded twice when the app is backgrounded: once inside sendNotice2StateBar
     * and again here. No new-message broadcast is sent in these cases: decoding yields null, a sys
     * push lacks pushContent, a read receipt or an other-session chat message arrives outside
     * MainActivity, a chat push has no pushContent, or after a forced logout.
     */
    @Override
    protected void heritNewMessageCome(String payload){
        Log.i(TAG,"---^_^---and--heritNewMessageCome----"+payload);
        Log.i(TAG, "---^_^---and--heritNewMessageCome----");
        Log.i(TAG, "---^_^---and--heritNewMessageCome----");
        Log.i(TAG, "---^_^---and--heritNewMessageCome----");
        // This runs before any of the early returns below, so a backgrounded app can show a
        // notification even for a push that later skips the broadcast.
        if(!BaseApplication.getInstance().isForeground()) {
            sendNotice2StateBar(payload);
        }

        if (BaseApplication.getInstance().getLifeCycle()!=null) {
            Log.i(TAG, "name==" + BaseApplication.getInstance().getLifeCycle().getCurActivty());
        }else{
            Log.i(TAG, "name==拿不到");
        }
        // 是否需要发送刷新消息给MainActivity
        boolean isNeedRefresh = false;
        // A null result skips everything below, including the broadcast.
        Map<String, Object> response = ServerEngine.decodeCmd(payload, false);
        if(response != null) {
            if ("sys".equals(response.get("pushType"))) {
                Map<String, Object> messageMap = (Map) response.get("pushContent");
                // A sys push whose pushContent is missing is dropped without any broadcast.
                if (messageMap == null)
                    return;
                // 被移出的人员中包含自己时需要刷新
                if ("keckMember".equals(StrUtils.o2s(messageMap.get("operation")))) {
                    boolean finded = false;
                    // userIds is iterated without a null check, so a removal push is expected to
                    // carry the list. For example, ["u1","u2"] with logged-in user u2 sets the
                    // refresh flag, while ["u1"] leaves it false.
                    List<String> userIds = (List<String>) messageMap.get("userIds");
                    for (String userId : userIds) {
                        if (DE.getUserId().equals(userId)) {
                            finded = true;
                            break;
                        }
                    }
                    if (finded) {
                        isNeedRefresh = true;
                    }
                }
                // 新增的人员中包含自己时需要刷新
                else if ("addMember".equals(StrUtils.o2s(messageMap.get("operation")))) {
                    // Same scan as the removal branch, applied to the added-member list.
                    boolean finded = false;
                    List<String> userIds = (List<String>) messageMap.get("userIds");
                    for (String userId : userIds) {
                        if (DE.getUserId().equals(userId)) {
                            finded = true;
                            break;
                        }
                    }
                    if (finded) {
                        isNeedRefresh = true;
                    }
                }
                // 有新会话加入刷新会话列表
                else if ("createSession".equals(StrUtils.o2s(messageMap.get("operation")))) {
                    isNeedRefresh = true;
                }
                // 会话更新刷新会话列表
                else if ("updateSession".equals(StrUtils.o2s(messageMap.get("operation")))) {
                    isNeedRefresh = true;
                }
                // 已读
                else if ("msgRead".equals(StrUtils.o2s(messageMap.get("operation")))) {
                    // 仅在当前界面为MainActivity时处理
                    if (BaseApplication.getInstance().getLifeCycle() != null && "eamp.cc.com.eamp.ui.activity.main.MainActivity".equals(BaseApplication.getInstance().getLifeCycle().getCurActivty())) {

                    } else {
                        // Read receipts are handled only when the current activity name equals the
                        // MainActivity class name; the empty branch above simply lets processing
                        // continue.
                        return;
                    }
                    String sessionId = StrUtils.o2s(messageMap.get("sessionId"));
                    MessageSession messageSession = SessionDaoHelper.querySessionById(sessionId);
                    // For a stored session the badge is zeroed and saved, and the broadcast goes
                    // out with isNeedRefresh false; an unknown session id asks for a full refresh
                    // instead.
                    if (messageSession != null) {
                        messageSession.badgeNumber = 0;
                        SessionDaoHelper.updateMessageSession(messageSession);
                    } else {
                        isNeedRefresh = true;
                    }
                }
                // eamp_logout_force
                else if ("eamp_logout_force".equals(StrUtils.o2s(messageMap.get("operation")))) {
                    // Forced logout sends its own broadcast under the same permission and returns,
                    // so no new-message broadcast follows. The hint and terminalId extras are
                    // added only when data is a Map.
                    Intent intent = new Intent(Constant.BROADCAST_LOGIN_OUT_FORCE);
                    if (messageMap.get("data") instanceof Map) {
                        Map resultData = (Map) messageMap.get("data");
                        // 设置提示信息
                        intent.putExtra("hint", StrUtils.o2s(resultData.get("errorMessage")));
                        intent.putExtra("terminalId", StrUtils.o2s(resultData.get("terminalId")));
                    }
                    sendBroadcast(intent, Constant.BROADCAST_PERMISSION);
                    return;
                } else {
                    // Any unrecognised operation value requests a refresh.
                    isNeedRefresh = true;
                }

            } else {
                if (response.get("pushContent") == null) {
                    return;
                }
                Map<String, Object> messageMap = (Map) response.get("pushContent");
                // Non-sys pushes are built into a Message from pushContent.
                Message message = new Message(messageMap);
                String sessionId = message.getSessionId();
                // getCurrentSession() is dereferenced here, so it must be non-null. For the open
                // session, received messages are stored directly. A self-sent message is stored
                // only when its mgsDeviceId() equals the application's UUID.
                if (BaseApplication.getInstance().getCurrentSession().equals(sessionId)) {
                    //添加到数据库
                    if (!message.isSendBySelf() || (message.mgsDeviceId().equals(BaseApplication.getInstance().getUUID()))) {
                        MessageDaoHelper.insertOrReplaceMessage(message);
                    }
                } else {
                    // 更新会话列表的会话的最新消息
                    // 仅在当前界面为MainActivity时处理
                    if (BaseApplication.getInstance().getLifeCycle() != null && "eamp.cc.com.eamp.ui.activity.main.MainActivity".equals(BaseApplication.getInstance().getLifeCycle().getCurActivty())) {
                    } else {
                        // Outside MainActivity, messages for other sessions are dropped without
                        // touching the session or broadcasting.
                        return;
                    }
                    MessageSession messageSession = SessionDaoHelper.querySessionById(sessionId);
                    // For a known session, a received message raises the badge by one (3 becomes
                    // 4), while a self-sent one leaves it unchanged. The session's content is set
                    // from the message before it is saved; an unknown session requests a refresh
                    // instead.
                    if (messageSession != null) {
                        // 如果是收到的
                        if (!message.isSendBySelf()) {
                            // 提升未读数
                            messageSession.badgeNumber++;
                        }
                        SessionDaoHelper.setSessionContentByMessage(message, messageSession);
                        SessionDaoHelper.updateMessageSession(messageSession);
                    } else {
                        isNeedRefresh = true;
                    }
                }
            }

            // Every path that does not return ends here. The raw payload is forwarded unchanged as
            // the data extra, and BROADCAST_PERMISSION limits delivery to receivers holding that
            // permission.
            Intent intent = new Intent(Constant.BROADCAST_NEW_MSG_COME);
            intent.putExtra("data", payload);
            // 是否发送刷新消息给MainActivity
            intent.putExtra("isNeedRefresh", isNeedRefresh);
            this.sendBroadcast(intent, Constant.BROADCAST_PERMISSION);
        }
    }

    /**
     * Fills title, sessionId, isNodisturb and content entries and passes them to
     * NotificationUtils.sendCommonNotification. No notification is sent for sys pushes, a blank
     * logged-in user id, a missing pushContent, or a content field that is not a Map.
     */
    private void sendNotice2StateBar(String payload){
        Map<String, Object> response = ServerEngine.decodeCmd(payload, false);
        if(response != null){
            // 消息类型
            if("sys".equals(response.get("pushType"))
                    || StrUtils.isBlank(DE.getUserId())){
                return;
            }
            // 消息内容
            if(response.get("pushContent") == null){
                return;
            }
            Map<String, Object> messageMap = (Map) response.get("pushContent");
            if(messageMap.get("content") == null || !(messageMap.get("content") instanceof Map)){
                return;
            }
            Map<String, Object> contentmap = (Map) messageMap.get("content");
            Map<String, Object> notifyParams = new HashMap<>();
            String senderId = StrUtils.o2s(messageMap.get("senderId"));
            // The title falls back from the contact's name, to the public account's app name, to
            // the fixed text 消息 when the sender id matches neither.
            Contact contact = ContactDaoHelper.queryContactById(senderId);
            if (contact != null){
                notifyParams.put("title", contact.getName());
            } else {
                PublicAccount publicAccount = PublicAccountHelper.getPublicById(senderId);
                if(publicAccount != null){
                    notifyParams.put("title", publicAccount.getAppName());
                } else {
                    notifyParams.put("title", "消息");
                }
            }
            notifyParams.put("sessionId", StrUtils.o2s(messageMap.get("sessionId")));
            MessageSession session = SessionDaoHelper.querySessionById(StrUtils.o2s(messageMap.get("sessionId")));
            // isNodisturb is copied only when the session exists locally; otherwise the key is
            // absent from the map.
            if(session != null)
                notifyParams.put("isNodisturb", session.getContent().get("isNodisturb"));
            String messageType = StrUtils.o2s(messageMap.get("type"));
            // Only text messages show their body. Each other listed type maps to a fixed summary
            // string, and any unlisted type gets a fixed unsupported-message text.
            if("text".equals(messageType)) {
                notifyParams.put("content", StrUtils.o2s(contentmap.get("text")));
            } else if("picture".equals(messageType)){
                notifyParams.put("content", "您收到一条图片消息");
            } else if("audio".equals(messageType)){
                notifyParams.put("content", "您收到一条语音消息");
            } else if("onimg_text".equals(messageType)){
                notifyParams.put("content", "您收到一条单图文消息");
            } else if("video".equals(messageType)){
                notifyParams.put("content", "您收到一条视频消息");
            } else if("mpnews".equals(messageType)){
                notifyParams.put("content", "您收到一条多图文消息");
            } else if("sign_in".equals(messageType)){
                notifyParams.put("content", "您收到一条签到消息");
            } else if("notice".equals(messageType)){
                notifyParams.put("content", "您收到一条通知消息");
            } else if("position".equals(messageType)){
                notifyParams.put("content", "您收到一条位置消息");
            } else if("file".equals(messageType)){
                notifyParams.put("content", "您收到一个文件");
            } else if("card".equals(messageType)){
                notifyParams.put("content", "您收到一个应用消息");
            } else {
                notifyParams.put("content", "当前版本不支持查看该消息");
            }
            NotificationUtils.sendCommonNotification(EmapLocalService.this, notifyParams);
        }
    }
}
