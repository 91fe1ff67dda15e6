/*
 * Chat screen for the one session named by the sessionId extra. Messages are fetched from the
 * server, cached through MessageDaoHelper and shown in a list. Each fetch replaces the whole list,
 * marks the newest message read on the server and sets the session's local badge to 0. Every
 * new-message broadcast runs the same fetch, and onResume and onPause set and clear this session
 * as the application's current one. Sending text shows a pending entry at once, then swaps it for
 * the server's copy or marks it failed. Subclasses can extend picture long-press, QR results and
 * item clicks through the protected hooks.
 */
package creator.eamp.cc.im.ui.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.content.BroadcastReceiver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.eamp.cc.base.application.BaseApplication;
import core.eamp.cc.base.constant.Constant;
import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.ui.adapter.BaseRecyclerAdapter;
import core.eamp.cc.base.ui.adapter.BaseViewHolder;
import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.utils.DateUtil;
import core.eamp.cc.base.utils.GlideUtil;
import core.eamp.cc.base.utils.StorageEngine;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.config.EampConfig;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;
import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.dbhelper.PublicAccountHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.im.R;
import creator.eamp.cc.im.dbhelper.MessageDaoHelper;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.moudle.MessageSession;

/**
 * 聊天：会话的消息（extra sessionId），发文字，已读标记；图片可长按，消息可点
 */
@SuppressWarnings("unchecked")
public class MessageDetailsActivity extends BaseActivity {

    /**
     * Read once from local storage in onCreate. It can be null when the session is not cached; the
     * title is then empty and markRead skips the badge update.
     */
    protected MessageSession messageSession;
    private String sessionId;
    /**
     * The same list object backs the adapter, so every change to it must be followed by an adapter
     * notify call.
     */
    private final List<Message> messages = new ArrayList<>();
    private BaseRecyclerAdapter<Message> adapter;
    private RecyclerView list;
    private EditText input;

    /**
     * The intent is not inspected, so a broadcast about any session refetches this session's
     * messages.
     */
    private final BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);
        sessionId = getIntent().getStringExtra("sessionId");
        messageSession = SessionDaoHelper.querySessionById(sessionId);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(messageSession == null ? "" : messageSession.getTitle());
        toolbar.setNavigationIcon(R.drawable.top_return_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 与应用号的会话可打开应用详情
        if (messageSession != null && PublicAccountHelper.getPublicById(messageSession.getOppositeId()) != null) {
            MenuItem about = toolbar.getMenu().add("应用详情");
            about.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            about.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    startActivity(new Intent().setClassName(MessageDetailsActivity.this, EampConfig.AppDetailActivity)
                            .putExtra("sessionId", sessionId));
                    return true;
                }
            });
        }
        input = (EditText) findViewById(R.id.message_input);
        findViewById(R.id.message_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is dropped inside sendText, which also clears the field.
                sendText(input.getText().toString());
            }
        });
        list = (RecyclerView) findViewById(R.id.message_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerAdapter<Message>(this, messages, R.layout.item_message) {
            @Override
            public void convert(BaseViewHolder holder, final Message message) {
                // Looks up the sender in local contacts on every bind; an unknown sender shows
                // only the time.
                Contact sender = ContactDaoHelper.queryContactById(StrUtils.o2s(message.getValue("senderId")));
                // sendState is put only on the placeholder built in sendText. When present, it
                // follows the time after two spaces.
                String state = message.getValue("sendState") == null ? "" : "  " + message.getValue("sendState");
                holder.setText(R.id.message_sender, (sender == null ? "" : sender.getEmp_name() + "  ")
                        + DateUtil.getMessageTimestamp(MessageDetailsActivity.this, message.getTimestamp()) + state);
                ((LinearLayout) holder.getConvertView()).setGravity(message.isSendBySelf() ? Gravity.END : Gravity.START);
                boolean picture = "picture".equals(message.getMessageType());
                // The text and image views are toggled in opposite directions by the same picture
                // flag.
                holder.setGoneOrVi(R.id.message_text, picture);
                holder.setGoneOrVi(R.id.message_image, !picture);
                if (picture) {
                    final String url = StrUtils.o2s(message.getContent().get("url"));
                    GlideUtil.getInstance().loadImage(MessageDetailsActivity.this, url, (ImageView) holder.getView(R.id.message_image));
                    // The listener is set again on every bind, so a recycled row always acts on
                    // the message it currently shows.
                    holder.getView(R.id.message_image).setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            dealOnLongClickPicMessage(url, message);
                            return true;
                        }
                    });
                } else {
                    holder.setText(R.id.message_text, text(message));
                }
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                onChatItemClick(adapter.getItem(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        list.setAdapter(adapter);
        // Registered before the first load. Unregistered in onDestroy, which must stay paired with
        // this call.
        registerReceiver(newMessageReceiver, new IntentFilter(Constant.BROADCAST_NEW_MSG_COME));
        loadMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this session as the one in front while the screen is resumed; onPause clears it
        // with an empty string.
        BaseApplication.getInstance().setCurrentSession(sessionId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.getInstance().setCurrentSession("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(newMessageReceiver);
    }

    /**
     * Row text for non-picture messages. Card attachments are read from the top level of the
     * message, not from content; e.g. attachments [{title: "Weekly"}] give "[卡片] Weekly", and no
     * attachments give "[卡片] " alone.
     */
    private static String text(Message message) {
        String type = message.getMessageType();
        if ("text".equals(type)) {
            return StrUtils.o2s(message.getContent().get("text"));
        } else if ("card".equals(type)) {
            List<Map<String, Object>> attachments = (List<Map<String, Object>>) message.getValue("attachments");
            return "[卡片] " + (attachments == null || attachments.isEmpty() ? "" : StrUtils.o2s(attachments.get(0).get("title")));
        } else if ("file".equals(type)) {
            return "[文件] " + StrUtils.o2s(message.getContent().get("fileName"));
        }
        return "[消息]";
    }

    /**
     * 从服务端取消息，存到本地，显示，并把最后一条标记为已读
     */
    private void loadMessages() {
        ServerEngine.serverCallRest("GET", "/im/v1/sessions/" + sessionId + "/messages", null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> params) {
                // On failure, or when data is not a list, the shown list stays as it was.
                if (success && data.get("data") instanceof List) {
                    messages.clear();
                    for (Map<String, Object> item : (List<Map<String, Object>>) data.get("data")) {
                        Message message = new Message(item);
                        MessageDaoHelper.insertOrReplaceMessage(message);
                        messages.add(message);
                    }
                    adapter.notifyDataSetChanged();
                    // With no messages there is nothing to scroll to and no read mark is sent.
                    if (!messages.isEmpty()) {
                        list.scrollToPosition(messages.size() - 1);
                        // Only the newest message's id is sent; it marks everything up to that
                        // message as read.
                        markRead(messages.get(messages.size() - 1).getId());
                    }
                }
                return false;
            }
        });
    }

    private void markRead(String lastId) {
        Map<String, Object> params = new HashMap<>();
        params.put("client", "android");
        // No callback is given, so the local badge below is reset whether or not this request
        // succeeds.
        ServerEngine.serverCallRest("PUT", "/im/v1/sessions/" + sessionId + "/messages/" + lastId + "/read", params, null, null);
        if (messageSession != null) {
            // The sessions list reads badgeNumber from storage, so the session must be saved for
            // the 0 to show there.
            messageSession.badgeNumber = 0;
            SessionDaoHelper.updateMessageSession(messageSession);
        }
    }

    /**
     * 文字消息马上显示为发送中，发出后换成服务端的消息
     */
    private void sendText(String text) {
        // Blank text returns early and leaves the input untouched.
        if (StrUtils.isBlank(text)) {
            return;
        }
        // The input is cleared before the request, so text that fails to send is not put back in
        // the field.
        input.setText("");
        Map<String, Object> content = new HashMap<>();
        content.put("text", text);
        // Records this installation's UUID as the sending device; Message.mgsDeviceId reads it
        // back.
        content.put("msg_device", BaseApplication.getInstance().getUUID());
        Map<String, Object> pending = new HashMap<>();
        pending.put("senderId", DE.getUserId());
        pending.put("type", "text");
        pending.put("content", content);
        // Local time is used only for the placeholder; the server's message replaces it on
        // success.
        pending.put("timestamp", System.currentTimeMillis());
        pending.put("sendState", "发送中");
        final Message shown = new Message(pending);
        messages.add(shown);
        adapter.notifyDataSetChanged();
        Map<String, Object> body = new HashMap<>();
        body.put("type", "text");
        // The placeholder and the request body share the same content map.
        body.put("content", content);
        body.put("source", "app_android");
        ServerEngine.serverCallRest("POST", "/im/v1/sessions/" + sessionId + "/messages", null, body, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> params) {
                // The position is looked up when the reply arrives, because messages may have been
                // added since the send.
                int index = messages.indexOf(shown);
                if (success && data.get("data") instanceof Map) {
                    Message sent = new Message((Map<String, Object>) data.get("data"));
                    MessageDaoHelper.insertOrReplaceMessage(sent);
                    // The server's message takes the placeholder's slot, is cached, and then
                    // becomes the read mark.
                    messages.set(index, sent);
                    markRead(sent.getId());
                } else {
                    // Writes through getInfo into the placeholder's own map, so re-binding the row
                    // shows the failure label.
                    shown.getInfo().put("sendState", "发送失败");
                }
                adapter.notifyItemChanged(index);
                return false;
            }
        });
    }

    /**
     * 长按图片：子类可先识别图中的二维码
     */
    protected void dealOnLongClickPicMessage(String imageUrl, Message message) {
        // The base list has no QR option. A subclass that passes "识别图片中二维码" in items gets that
        // choice routed to dealAfterScanImageResult.
        showLongClickDialog(new String[]{"转发", "保存图片到手机相册"}, message);
    }

    /**
     * 图片的操作：转发、保存到相册、识别图中二维码
     */
    protected void showLongClickDialog(final String[] items, final Message message) {
        final String url = StrUtils.o2s(message.getContent().get("url"));
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choices are matched by label, so the labels here must equal the strings passed
                // in items. Any other label, including 转发, shows the not-available toast.
                if ("保存图片到手机相册".equals(items[which])) {
                    saveImage(url);
                } else if ("识别图片中二维码".equals(items[which])) {
                    dealAfterScanImageResult(url);
                } else {
                    ToastManager.getInstance(MessageDetailsActivity.this).showToast("转发功能暂未开放");
                }
            }
        }).show();
    }

    private void saveImage(String url) {
        // Glide decodes the image asynchronously, and saving happens only in onResourceReady. No
        // load-failure callback is overridden, so a failed load shows no toast.
        Glide.with(this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                File dir = new File(StorageEngine.getImagePath());
                dir.mkdirs();
                // The file name is the current time in milliseconds plus .jpg, at JPEG quality
                // 100. try-with-resources closes the stream on both success and failure.
                try (FileOutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".jpg"))) {
                    resource.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    ToastManager.getInstance(MessageDetailsActivity.this).showToast("已保存到相册");
                } catch (Exception e) {
                    ToastManager.getInstance(MessageDetailsActivity.this).showToast("保存失败");
                }
            }
        });
    }

    /**
     * 图中识别出的二维码：子类按其内容跳转
     */
    protected void dealAfterScanImageResult(String imageUrl) {
    }

    /**
     * 点一条消息：文件去下载，网址在网页里打开
     */
    protected void onChatItemClick(Message message) {
        if ("file".equals(message.getMessageType())) {
            // Copied into a HashMap because an Intent extra must be Serializable.
            // FileDownloadActivity reads fileUrl, fileName and fileSize from it.
            HashMap<String, Object> fileInfo = new HashMap<>(message.getContent());
            Intent intent = new Intent(this, FileDownloadActivity.class);
            intent.putExtra("fileInfo", fileInfo);
            startActivity(intent);
        } else if ("text".equals(message.getMessageType()) && text(message).startsWith("http")) {
            Intent intent = new Intent();
            intent.setClassName(this, EampConfig.EampWebViewActivity);
            intent.putExtra("url", text(message).trim());
            startActivity(intent);
        }
    }
}
