/*
 * Composes and sends one mail, or saves it as a draft, as a new message, reply, reply-all, forward
 * or draft edit, selected by the sendEmailType extra. onCreate checks the extras and wires up the
 * To and Cc chip rows, the subject and body fields and the attachment list. When the mail comes
 * from an earlier one, it prefills these from that mail. The send and save menu items copy the
 * form into MailSendViewModel. Results come back through two LiveData observers, which share
 * onMailResponse. Contact picks and picked files come back through onActivityResult and are routed
 * by request code.
 */
package com.meltano.eamp.mail;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.meltano.eamp.mail.adapter.FlexMailBeanAdapter;
import com.meltano.eamp.mail.adapter.MailSendAttachsAdapter;
import com.meltano.eamp.mail.bean.MailAccountBean;
import com.meltano.eamp.mail.bean.MailAttachSendBean;
import com.meltano.eamp.mail.bean.MailResponse;
import com.meltano.eamp.mail.bean.MailSendContactBean;
import com.meltano.eamp.mail.data.Injection;
import com.meltano.eamp.mail.data.local.entity.AttachmentName;
import com.meltano.eamp.mail.data.local.entity.MailReceiver;
import com.meltano.eamp.mail.utils.MailConstant;
import com.meltano.eamp.mail.utils.MailUtils;
import com.meltano.eamp.mail.viewmodle.MailSendViewModel;
import com.meltano.eamp.mail.views.AutoCompleteView;
import com.nbsp.materialfilepicker.MaterialFilePicker;

import core.eamp.cc.base.utils.FileUtil;
import core.eamp.cc.base.utils.StorageEngine;

import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.ui.contacts.activity.MultiSelectActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 写邮件：新邮件、回复、回复全部、转发、编辑草稿，发送或存草稿
 * extras: sendEmailType, userAddress, userPassword, mail（原邮件，回复/转发/草稿时）
 */
public class NewSendMailActivity extends AppCompatActivity {
    /**
     * Request codes that let onActivityResult tell a To pick, a Cc pick and a file pick apart.
     */
    private static final int REQUEST_CONTACT_RECV = 3001;
    private static final int REQUEST_CONTACT_CC = 3002;
    private static final int REQUEST_ATTACH_FILE = 3003;

    private String sendType;
    private String userAddress;
    private String userPassword;
    /**
     * The original mail when one was passed as a HashMap extra; stays null for a new mail.
     */
    private MailReceiver mailReceiver;
    private AutoCompleteView recvInput;
    private AutoCompleteView ccInput;
    private FlexMailBeanAdapter recvAdapter;
    private FlexMailBeanAdapter ccAdapter;
    private EditText subjectInput;
    private EditText contentInput;
    private MailSendAttachsAdapter attachAdapter;
    /**
     * Attachments of the original mail; replaced as a whole each time the attachment LiveData
     * emits.
     */
    private List<MailAttachSendBean> orginAttachList = new ArrayList<>();
    /**
     * Files picked on this screen; the adapter shows these together with orginAttachList.
     */
    private List<MailAttachSendBean> addAttachList = new ArrayList<>();
    private MailSendViewModel mailSendViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_activity_send);
        sendType = getIntent().getStringExtra("sendEmailType");
        userAddress = getIntent().getStringExtra("userAddress");
        userPassword = getIntent().getStringExtra("userPassword");
        Serializable mailObject = getIntent().getSerializableExtra("mail");
        // Only a HashMap extra is wrapped; any other type leaves mailReceiver null.
        if (mailObject instanceof HashMap) {
            mailReceiver = new MailReceiver((HashMap<String, String>) mailObject);
        }
        // Reply, forward and draft modes need the original mail; returning after finish keeps the
        // rest of setup from running on a closing screen.
        if (MailUtils.isBlank(userAddress) || MailUtils.isBlank(userPassword)
                || (MailUtils.isSendFromOldMail(sendType) && mailReceiver == null)) {
            Toast.makeText(this, "未获取到邮件信息！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initToolbar();
        recvInput = (AutoCompleteView) findViewById(R.id.recv_mail_input);
        recvAdapter = initRecvView(recvInput, (RecyclerView) findViewById(R.id.recv_mail_flow), R.id.recv_mail_add, REQUEST_CONTACT_RECV);
        ccInput = (AutoCompleteView) findViewById(R.id.cc_mail_input);
        ccAdapter = initRecvView(ccInput, (RecyclerView) findViewById(R.id.cc_mail_flow), R.id.cc_mail_add, REQUEST_CONTACT_CC);
        subjectInput = (EditText) findViewById(R.id.send_mail_subject);
        contentInput = (EditText) findViewById(R.id.send_mail_content);
        initAttachView();
        // Must come after the inputs are looked up, because it writes into them.
        fillFromOldMail();

        // The factory hands the account credentials to the view model; both observers are bound to
        // this screen's lifecycle.
        mailSendViewModel = ViewModelProviders.of(this, new MailSendViewModel.Factory(userAddress, userPassword)).get(MailSendViewModel.class);
        mailSendViewModel.getMailSendResponseLiveData().observe(this, new Observer<MailResponse>() {
            @Override
            public void onChanged(@Nullable MailResponse response) {
                onMailResponse(response, MailResponse.MAIL_SEND_OK_DESC);
            }
        });
        mailSendViewModel.getMailSavaResponseLiveData().observe(this, new Observer<MailResponse>() {
            @Override
            public void onChanged(@Nullable MailResponse response) {
                onMailResponse(response, "已保存到草稿箱");
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(MailUtils.getSendTitle(sendType));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.menu_mail_send);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Send and save share sendMail and differ only in its flag; any item click is
                // reported as handled.
                if (item.getItemId() == R.id.menu_mail_send) {
                    sendMail(true);
                } else if (item.getItemId() == R.id.menu_mail_save) {
                    sendMail(false);
                }
                return true;
            }
        });
    }

    /**
     * Builds one recipient row, used for both To and Cc: a wrapping flexbox list of chips fed by
     * the text input. The input reports its contact map and selected index to the adapter. A chip
     * click sets the same index on both sides so they stay in step. The add button opens the
     * contact picker and returns its result under requestCode.
     */
    private FlexMailBeanAdapter initRecvView(final AutoCompleteView input, RecyclerView flowView, int addId, final int requestCode) {
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        flowView.setLayoutManager(layoutManager);
        final FlexMailBeanAdapter adapter = new FlexMailBeanAdapter(this);
        flowView.setAdapter(adapter);
        input.setSendFromType(sendType);
        input.setOnNotifyListener(new AutoCompleteView.OnNotifyListener() {
            @Override
            public void onChanged(LinkedHashMap<String, MailSendContactBean> recvsSendTo, int recvChoosedIndex) {
                adapter.setMailBeanData(recvsSendTo);
                adapter.setChoosedIndex(recvChoosedIndex);
                adapter.notifyDataSetChanged();
            }
        });
        // 点击收件人选中，再按删除键删除
        adapter.setOnClickItemListener(new FlexMailBeanAdapter.OnClickItemListener() {
            @Override
            public void onClickItemListener(View v, int pos, boolean isDel) {
                input.setClickChoosedIndex(pos);
                adapter.setChoosedIndex(pos);
                adapter.notifyDataSetChanged();
                input.requestFocus();
            }
        });
        findViewById(addId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewSendMailActivity.this, MultiSelectActivity.class);
                Bundle bundle = new Bundle();
                // Passes the contacts already chosen so the picker can start with them selected.
                bundle.putSerializable("data", input.getChoosedContacts());
                intent.putExtras(bundle);
                startActivityForResult(intent, requestCode);
            }
        });
        return adapter;
    }

    private void initAttachView() {
        RecyclerView attachList = (RecyclerView) findViewById(R.id.send_mail_attach_list);
        attachList.setLayoutManager(new LinearLayoutManager(this));
        attachAdapter = new MailSendAttachsAdapter(this);
        attachList.setAdapter(attachAdapter);
        attachAdapter.setKillerListener(new MailSendAttachsAdapter.OnFileChooserListner() {
            @Override
            public void isOverKill(int position) {
                // Looks up the bean in the combined list the adapter shows and removes it from
                // addAttachList with List.remove, then rebuilds the adapter from both lists.
                addAttachList.remove(attachAdapter.getMailAttachSendBeanList().get(position));
                refreshAttachList();
            }
        });
        attachAdapter.setOnOpenFileListener(new MailSendAttachsAdapter.OnOpenFileListener() {
            @Override
            public void onOpenFile(int position) {
                MailAttachSendBean bean = attachAdapter.getMailAttachSendBeanList().get(position);
                File file = new File(bean.filePath);
                // A source attachment may not be on disk yet, so open only an existing file, with
                // a MIME type taken from its name.
                if (!file.exists()) {
                    Toast.makeText(NewSendMailActivity.this, "文件未下载", Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(FileUtil.getUriIntent(NewSendMailActivity.this, FileUtil.getMIMEType(bean.fileName), file));
            }
        });
        findViewById(R.id.send_mail_add_attach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen path comes back in the result_file_path extra, which onActivityResult
                // reads.
                new MaterialFilePicker().withActivity(NewSendMailActivity.this).withRequestCode(REQUEST_ATTACH_FILE)
                        .withFilterDirectories(true).withHiddenFiles(false).start();
            }
        });
    }

    /**
     * Must be called after either list changes, since the adapter is given both lists again each
     * time.
     */
    private void refreshAttachList() {
        attachAdapter.setAttachDataList(orginAttachList, addAttachList);
        attachAdapter.notifyDataSetChanged();
    }

    /**
     * 回复、回复全部、转发、草稿：带入原邮件的收件人、主题、正文和附件
     */
    private void fillFromOldMail() {
        if (mailReceiver == null || !MailUtils.isSendFromOldMail(sendType)) {
            return;
        }
        String subject = MailUtils.o2s(mailReceiver.getMail_subject());
        // Reply and reply-all put the original sender in To and prefix the subject; forward only
        // prefixes it.
        if (MailConstant.SEND_TYPE_REPLY.equals(sendType) || MailConstant.SEND_TYPE_REPLYALL.equals(sendType)) {
            recvInput.setMailBeanWithNameAddress(MailUtils.o2s(mailReceiver.getSend_user_name()), mailReceiver.getSend_user_address());
            subject = "回复：" + subject;
        } else if (MailConstant.SEND_TYPE_FORWARD.equals(sendType)) {
            subject = "转发：" + subject;
        }
        // Reply-all and draft also copy the original To and Cc lists and pass along the account
        // address. For reply-all, these come on top of the sender added above.
        if (MailConstant.SEND_TYPE_REPLYALL.equals(sendType) || MailConstant.SEND_TYPE_DRAFTER.equals(sendType)) {
            recvInput.setMailAddressFromDBJson(mailReceiver.getTo_person_name(), userAddress);
            ccInput.setMailAddressFromDBJson(mailReceiver.getCc_person_name(), userAddress);
        }
        subjectInput.setText(subject);
        if (MailConstant.SEND_TYPE_DRAFTER.equals(sendType) && !MailUtils.isBlank(mailReceiver.getMail_body_text())) {
            // 草稿正文存时已带签名，发送时会再加，这里去掉
            String text = Html.fromHtml(mailReceiver.getMail_body_text()).toString().trim();
            String sign = MailConstant.CONTENT_SIGN_NO_HTML.trim();
            // Example: a draft body that ends in the plain-text signature keeps only the text
            // before it, trimmed; a body without the signature is kept as is.
            contentInput.setText(text.endsWith(sign) ? text.substring(0, text.length() - sign.length()).trim() : text);
        }
        final String storePath = StorageEngine.getExternalPath() + "attach/";
        // Each emission builds a new list rather than appending, so repeated emissions leave no
        // duplicates; a null list gives no source attachments.
        Injection.getMailDataRepository().getMailAttachmentLiveData(new MailAccountBean(userAddress, userPassword), mailReceiver)
                .observe(this, new Observer<List<AttachmentName>>() {
                    @Override
                    public void onChanged(@Nullable List<AttachmentName> attachmentNames) {
                        orginAttachList = new ArrayList<>();
                        if (attachmentNames != null) {
                            for (AttachmentName attachmentName : attachmentNames) {
                                orginAttachList.add(new MailAttachSendBean(attachmentName, storePath));
                            }
                        }
                        refreshAttachList();
                    }
                });
    }

    /**
     * @param send true 发送，false 存草稿
     */
    private void sendMail(boolean send) {
        // Only sending needs a To recipient; a draft can be saved with none.
        ArrayList<MailSendContactBean> to = recvAdapter.getMailAccountBaneList();
        if (send && (to == null || to.isEmpty())) {
            Toast.makeText(this, "请输入收件人", Toast.LENGTH_SHORT).show();
            return;
        }
        mailSendViewModel.set_to(to);
        mailSendViewModel.set_ccs(ccAdapter.getMailAccountBaneList());
        mailSendViewModel.set_subject(subjectInput.getText().toString());
        String content = contentInput.getText().toString();
        // The original mail goes to the view model only for modes based on an earlier mail.
        MailReceiver oldMail = MailUtils.isSendFromOldMail(sendType) ? mailReceiver : null;
        // The adapter's combined list, so source attachments and newly picked files are both sent.
        List<MailAttachSendBean> attachs = attachAdapter.getMailAttachSendBeanList();
        if (send) {
            mailSendViewModel.sendEmail(userAddress, userPassword, content, sendType, oldMail, attachs);
        } else {
            mailSendViewModel.saveEmail(userAddress, userPassword, content, sendType, oldMail, attachs);
        }
    }

    /**
     * A null value is ignored. On success the screen shows okText and closes. On failure it shows
     * the server text and stays open, keeping the form for another try.
     */
    private void onMailResponse(MailResponse response, String okText) {
        if (response == null) {
            return;
        }
        if (response.getCode() == MailResponse.MAIL_SEND_OK) {
            Toast.makeText(this, okText, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, response.getDesc(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results with no data change nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CONTACT_RECV || requestCode == REQUEST_CONTACT_CC) {
            // The same result handler serves both rows; the request code picks the input that gets
            // the contacts.
            ArrayList<Contact> contacts = (ArrayList<Contact>) data.getSerializableExtra("data");
            (requestCode == REQUEST_CONTACT_RECV ? recvInput : ccInput).setChoosedContact2MailBean(contacts);
        } else if (requestCode == REQUEST_ATTACH_FILE) {
            String filePath = data.getStringExtra("result_file_path");
            // A blank path adds nothing.
            if (!MailUtils.isBlank(filePath)) {
                addAttachList.add(new MailAttachSendBean(filePath));
                refreshAttachList();
            }
        }
    }
}
