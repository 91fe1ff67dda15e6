/*
 * Sends one file, described by the "fileMap" intent extra, to each colleague picked in the
 * inherited multi-select contact screen, as a separate one-to-one IM message. For every chosen
 * contact, returnData starts a chain of callbacks: create a p2p session, store it, write a local
 * pending message record, upload the file, then post the message and mark it read. Each network
 * callback hands its result to the next step directly, or through mMailAttachSenderHandler using
 * the what-codes below. The activity finishes as soon as the chains start, and each chain's
 * outcome is written to the message record's send state.
 */
package com.meltano.eamp.mail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.Gson;

import core.eamp.cc.base.application.BaseApplication;
import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;
import core.eamp.cc.net.upload.RestFileEngine;

import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.ui.contacts.activity.MultiSelectActivity;
import creator.eamp.cc.im.dbhelper.AdditionMessageDaoHelper;
import creator.eamp.cc.im.dbhelper.MessageDaoHelper;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import creator.eamp.cc.im.moudle.AdditionMessage;
import creator.eamp.cc.im.moudle.MessageSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择同事界面
 *
 */
public class SendMailAttach2IMActivity extends MultiSelectActivity {
    /**
     * File fields passed on unchanged to each upload and serialized into each pending record; one
     * map serves all recipients.
     */
    private HashMap<String, Object> forwardParams = new HashMap<String, Object>();
    /**
     * Raw file fields kept apart from forwardParams and laid over each upload response to build
     * the message content.
     */
    private HashMap<String, String> fileInfo;
    /**
     * What-codes for the messages that mMailAttachSenderHandler switches on.
     */
    private static final int WHAT_UPLOAD_FILE = 1001;
    private static final int WHAT_UPLOAD_FILE_ERR = 1002;
    private static final int FORWORD_FILE = 1003;
    private static final int CREATE_SESSION_FAIL = 1004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry a "fileMap" extra, because HashMap.putAll throws on a null map.
        fileInfo = (HashMap<String, String>) getIntent().getSerializableExtra("fileMap");
        forwardParams.putAll(fileInfo);
        Toolbar toolbar = (Toolbar) findViewById(creator.eamp.cc.contact.R.id.create_toolbar);
        Menu menu = toolbar.getMenu();
        // Retitles the inherited multi-select confirm action so it reads as a send button.
        MenuItem select = menu.findItem(R.id.action_mult_select);
        select.setTitle("发送");
    }

    /**
     * Runs when the send action confirms the selection; choosedData is the inherited map whose
     * values are the picked contacts.
     */
    protected void returnData() {
        // The limit is inclusive: 200 contacts pass and 201 are refused with a toast, without
        // sending anything.
        if(choosedData != null && choosedData.size()>200){
            ToastManager.getInstance(this).showToast("选择人数不能超过200!");
        }else{
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            ArrayList<Contact> datas = new ArrayList<Contact>();
            if (choosedData != null)
                datas.addAll(choosedData.values());
            if (datas != null && datas.size() > 0) {
                if(forwardParams != null) {
                    for(int i =0 ; i< datas.size();i++){
                        // Starts one independent session, upload and send chain per contact, so
                        // ten contacts mean ten uploads of the same file.
                        creatSession(datas.get(i).getEmp_id());
                    }
                    ToastManager.getInstance(this).showToast("已进入后台发送");
                    // Closes the screen without waiting, so results surface only through toasts
                    // and the stored send states.
                    finish();
                } else {
                    ToastManager.getInstance(this).showToast("获取信息失败!");
                }
            }else {
                ToastManager.getInstance(this).showToast("请选择好友!");
            }
        }
    }

    /**
     * Asks the server for a p2p session whose only listed member is the given employee id; on
     * success the session is stored locally before the upload starts.
     */
    private void creatSession(String ids){
        ArrayList<String> members = new ArrayList<String>();
        members.add(ids);
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "p2p");
        params.put("members", members);
        ServerEngine.serverCallRest("POST", "/im/v1/sessions", null, params, new ServerCallback() {
            @Override
            public boolean serverCallback(String urlstr, Map<String, Object> data, boolean issuccess, int code, String msg, Map<String, Object> params) {
                if (issuccess && data != null && data.get("data") != null) {
                    Map<String, Object> mp = (Map<String, Object>) data.get("data");
                    MessageSession session = new MessageSession(mp);
                    SessionDaoHelper.insertOrReplaceMessageSession(session);
                    uploadMediaFile(session);
                } else {
                // No pending message record exists yet on this path, so a toast is the only trace
                // of the failure.
                mMailAttachSenderHandler.sendEmptyMessage(CREATE_SESSION_FAIL);
                }
                return false;
            }
        });
    }

    /**
     * Handler(Callback) binds to the looper of the thread that builds the activity, so the cases
     * below run there and not on the network callback threads.
     */
    private Handler mMailAttachSenderHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UPLOAD_FILE: {
                    // The map is the one built in uploadMediaFile's success branch, holding the
                    // session, the pending record id, the type and the merged content.
                    Map<String, Object> mData = (Map<String, Object>) msg.obj;
                    String msgType = StrUtils.o2s(mData.get("msgType"));
                    String sendId = StrUtils.o2s(mData.get("sendId"));
                    Map<String, Object> mContent = (Map<String, Object>) mData.get("content");
                    MessageSession mMessageSession = (MessageSession) mData.get("session");
                    sendMessage2Service(mMessageSession, msgType, mContent, sendId);
                    break;
                }
                case WHAT_UPLOAD_FILE_ERR:
                    // msg.obj is the pending record id, so the failure is recorded on that
                    // recipient's local message.
                    AdditionMessageDaoHelper.updateMessageSendState(StrUtils.o2s(msg.obj), "msg_send_state_fail");
                    ToastManager.getInstance(SendMailAttach2IMActivity.this).showToast(R.string.eampim_upload_fail_err);
                    break;
                case FORWORD_FILE:
                    AlertDialog mAlertDialog = new AlertDialog.Builder(SendMailAttach2IMActivity.this, R.style.CommDialog).setMessage("已发送").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", null).create();
                    mAlertDialog.show();
                    break;
                case CREATE_SESSION_FAIL:
                    ToastManager.getInstance(SendMailAttach2IMActivity.this).showToast("获取会话信息失败！");
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Writes the pending record before the upload starts, so a record exists to mark as ok or
     * failed whichever way the upload ends.
     */
    private void uploadMediaFile(MessageSession mMessageSession) {
        String sendId = generateAdditionMessage("file", forwardParams, mMessageSession);
        RestFileEngine.upLoadFile("file", mMessageSession.getSessionId(), forwardParams, new ServerCallback() {
            @Override
            public boolean serverCallback(String urlstr, Map<String, Object> data, boolean issuccess, int code, String msg, Map<String, Object> params) {
                Message message = Message.obtain();
                if (issuccess && data != null) {
                    // Upload response fields are merged first, then the original file fields are
                    // applied again, so any key both maps share keeps the value from the "fileMap"
                    // extra. Each recipient's upload gets a map of its own.
                    Map<String, Object> content = new HashMap<String, Object>(data);
                    content.putAll(fileInfo);
                    Map<String, Object> mData = new HashMap<String, Object>();
                    mData.put("sendId", sendId);
                    mData.put("content", content);
                    mData.put("msgType", "file");
                    mData.put("session", mMessageSession);
                    message.obj = mData;
                    message.what = WHAT_UPLOAD_FILE;
                    mMailAttachSenderHandler.sendMessage(message);
                } else {
                    // The failure path sends its own obtained Message and leaves the one obtained
                    // above unused.
                    Message fail_message = Message.obtain();
                    fail_message.what = WHAT_UPLOAD_FILE_ERR;
                    fail_message.obj = sendId;
                    mMailAttachSenderHandler.sendMessage(fail_message);
                }
                return false;
            }
        });
    }

    /**
     * Returns the new local record id, or an empty string when there is no session; the record
     * starts in the "msg_send_state_ing" state.
     */
    private String generateAdditionMessage(String messageType, Map params, MessageSession messageSession) {
        if (messageSession == null) {
            ToastManager.getInstance(SendMailAttach2IMActivity.this).showToast("未初始化会话！");
            return "";
        }
        AdditionMessage addMessage = new AdditionMessage();
        // The id joins a long and a double as text, e.g. timestamp 5000 and random 0.25 give
        // "send_5000" plus "2500.0", that is "send_50002500.0".
        addMessage.setId("send_" + System.currentTimeMillis() + Math.random() * 10000);
        addMessage.setSessionId(messageSession.getSessionId());
        addMessage.setMessageType(messageType);
        addMessage.setSendState("msg_send_state_ing");
        addMessage.setSenderId(DE.getUserId());
        addMessage.setSession(messageSession);
        addMessage.setReceiverId(messageSession.getOppositeId());
        addMessage.setTimestamp(System.currentTimeMillis());
        Gson gson = new Gson();
        // Stores the file parameters as JSON in the record's extra-info field.
        addMessage.setOtherInfo(gson.toJson(params));
        addMessage.setUpdate_time(new Date());
        AdditionMessageDaoHelper.insertOrReplaceMessage(addMessage);
        return addMessage.getId();
    }

    /**
     * Posts the finished message to the session's messages endpoint and settles the pending record
     * identified by sendId.
     */
    private void sendMessage2Service(final MessageSession messageSession, String mediaType, Map<String, Object> mediaContentMap, final String sendId) {
        if (messageSession == null) {
            ToastManager.getInstance(SendMailAttach2IMActivity.this).showToast("未初始化会话！");
            return;
        }
        // This adds the device id to the content map passed in, the recipient's own map.
        mediaContentMap.put("msg_device", BaseApplication.getInstance().getUUID());
        //构造http请求body
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", mediaType);
        params.put("content", mediaContentMap);
        // The body keys are type, content and source; content carries the merged file fields plus
        // the device id.
        params.put("source", "app_android");
        //构造http 请求url
        final String path = String.format("/im/v1/sessions/%s/messages",
                messageSession.getSessionId());
        ServerEngine.serverCallRest("POST", path, null, params, new ServerCallback() {
            @Override
            public boolean serverCallback(String urlstr, Map<String, Object> data, boolean issuccess, int code, String msg, Map<String, Object> params) {
                if (issuccess && data != null && data.get("data") != null) {
                    creator.eamp.cc.im.moudle.Message message = new creator.eamp.cc.im.moudle.Message((Map<String, Object>) data.get("data"));
                    // The read marker is sent before the message is stored locally, and its reply
                    // is not awaited.
                    signRead(messageSession, message.getId());
                    MessageDaoHelper.insertOrReplaceMessage(message);
                    // Links the local pending record to the server message id while marking it
                    // sent.
                    AdditionMessageDaoHelper.updateMessageIdSendState(sendId, message.getId(), "msg_send_state_ok");
                } else {
                    AdditionMessageDaoHelper.updateMessageSendState(sendId, "msg_send_state_fail");
                }
                return false;
            }
        });
    }

    /**
     * Tells the server that the given message is the last one read in the session, so the user's
     * own message does not count as unread.
     */
    private void signRead(final MessageSession messageSession, final String lastReadId) {
        // A blank message id or session id skips the call quietly.
        if (StrUtils.isBlank(lastReadId) || StrUtils.isBlank(messageSession.getSessionId()))
            return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("client", "android");
        final String path = String.format("/im/v1/sessions/%s/messages/%s/read",
                messageSession.getSessionId(), lastReadId);
        // No callback is passed, so the result of the read marker is neither checked nor recorded.
        ServerEngine.serverCallRest("PUT", path, params, null, null);
    }

}
