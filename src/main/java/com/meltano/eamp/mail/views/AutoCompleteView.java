/*
 * Recipient input field for composing mail. Typed text becomes a recipient when the user types a
 * separator, presses Done, or leaves the field holding a well-formed address, and earlier
 * addresses are offered as suggestions. All recipients live in _recvsSendTo: typed or parsed
 * addresses are keyed by name, contacts from the picker by their id. After every change the whole
 * map and the selected index go to OnNotifyListener for the host to redraw. Deletion takes two
 * steps: a delete key on empty text first selects the last recipient, and the next press removes
 * the selected one.
 */
package com.meltano.eamp.mail.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meltano.eamp.mail.R;
import com.meltano.eamp.mail.bean.MailSendContactBean;
import com.meltano.eamp.mail.utils.EmailHtmlContentUtils;
import com.meltano.eamp.mail.utils.MailUtils;
import com.google.gson.Gson;

import core.eamp.cc.base.engine.DE;

import creator.eamp.cc.contact.db.entity.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("AppCompatCustomView")
public class AutoCompleteView extends AppCompatAutoCompleteTextView {
    private OnNotifyListener onNotifyListener;
    private ArrayAdapter<String> autoReceAdapter;
    // MailRecvBean 被点击的位置.
    private int recvChoosedIndex = -1;
    /**
     * Read in onDeleletClickOperate: for sendReplyEmail and sendReplyEmailAll, a single remaining
     * recipient cannot be selected for deletion.
     */
    private String sendFromType;
    //排重返回列表的model
    private LinkedHashMap<String, MailSendContactBean> _recvsSendTo = new LinkedHashMap<String, MailSendContactBean>();
    // 记录被选择的接口人对象
    private ArrayList<Contact> recvChoosedModels = new ArrayList<Contact>();

    private Context mContext;

    public AutoCompleteView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public AutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public AutoCompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    public void setOnNotifyListener(OnNotifyListener onNotifyListener) {
        this.onNotifyListener = onNotifyListener;
    }

    public void setClickChoosedIndex(int index) {
        // The index counts map entries in insertion order; the next delete press on empty text
        // removes that entry.
        this.recvChoosedIndex = index;
    }

    public void setSendFromType(String sendFromType) {
        this.sendFromType = sendFromType;
    }

    public ArrayList<Contact> getChoosedContacts() {
        // Returns the held list itself, which setChoosedContact2MailBean replaces as a whole.
        return recvChoosedModels;
    }

    public void setMailAddressFromDBJson(String mailWithSemicolon, String myAddrsss) {
        // Reads a JSON array of objects that map address to display name and adds each entry,
        // except the user's own address, as a type-1 recipient keyed by name, notifying once at
        // the end. Null, unparsable or empty input adds nothing and sends no notification.
        if (mailWithSemicolon != null) {
            Gson gson = new Gson();
            List<Map<String, String>> mailInfoList = null;
            try {
                // Gson turns the inner JSON objects into maps; a parse error is printed and leaves
                // the list null.
                mailInfoList = gson.fromJson(mailWithSemicolon, List.class);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            if (mailInfoList != null && mailInfoList.size() > 0) {
                for (int i = 0; i < mailInfoList.size(); i++) {
                    Map<String, String> mailInfo = mailInfoList.get(i);
                    Iterator<Map.Entry<String, String>> iterator = mailInfo.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        MailSendContactBean beanRecv = new MailSendContactBean();
                        beanRecv.setName(MailUtils.o2sNoSymbol(entry.getValue()));
                        beanRecv.setEmail(MailUtils.o2sNoSymbol(entry.getKey()));
                        beanRecv.setMailType(1);
                        // The user's own address is skipped so it does not become a recipient.
                        if (!beanRecv.getEmail().equals(myAddrsss)) {
                            _recvsSendTo.put(beanRecv.getName(), beanRecv);
                        }
                    }
                }
                if (onNotifyListener != null) {
                    onNotifyListener.onChanged(_recvsSendTo, recvChoosedIndex);
                }
            }
        }
    }

    public void setMailBeanWithNameAddress(String mailName, String mailAddress) {
        MailSendContactBean beanRecv = new MailSendContactBean();
        if (mailName.contains("@")) {
            mailName = mailName.substring(0, mailName.indexOf("@"));
        }
        mailName = mailName.replace("\"", "").replace(" ", "").replace("'", "");
        beanRecv.setName(mailName);
        beanRecv.setEmail(mailAddress);
        beanRecv.setMailType(1);
        // Keyed by the cleaned name, so a second address with the same name replaces the first.
        _recvsSendTo.put(beanRecv.getName(), beanRecv);
        if (onNotifyListener != null) {
            onNotifyListener.onChanged(_recvsSendTo, recvChoosedIndex);
        }
    }

    public void initView() {
        // Called from every constructor: sets up an empty suggestion adapter, single-line email
        // input with a Done key, and the listeners below.
        autoReceAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_list_item_1, new ArrayList<String>());
        setThreshold(1);// 设置一个字符的时候就开始自动提示
        setAdapter(autoReceAdapter);
        setBackground(null);// 消除原有背景
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setMaxLines(1);
        // 软键盘类型
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        setTextColor(ContextCompat.getColor(mContext,R.color.email_title));

        setListener();
    }

    private void setListener() {
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {//当失去焦点的时候对数据进行验证
                    checkRecvMail();
                }
            }
        });

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //加载本地保存的邮件地址作为提示
                String mailsTemo = DE.getGlobalVar("sendMailTemp", "");
                if (!MailUtils.isBlank(mailsTemo)) {
                    String[] mails = mailsTemo.split(",");
                    ArrayList<String> arrayMail = new ArrayList<String>();
                    Collections.addAll(arrayMail, mails);
                    if (autoReceAdapter != null) {
                        // Clearing first stops the adapter from gaining another copy of the saved
                        // list on each keystroke.
                        autoReceAdapter.clear();
                    }
                    showAotuoList(arrayMail, autoReceAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int length = text.length();
                if (length > 0) {
                    String endStr = text.substring(length - 1);
                    if (" ".equals(endStr) || ",".equals(endStr) || ";".equals(endStr) || "，".equals(endStr) || "；".equals(endStr)) {
                        // Deleting the separator runs this watcher again on the shortened text
                        // before the address is read.
                        s.delete(length - 1, length);
                        String email = onClickDone();
                        onAutoChoosedOperate(email);
                    }
                }
            }
        });
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns false so the key is still handled normally; a delete released while the
                // field is blank acts on the recipients instead.
                if (keyCode == KeyEvent.KEYCODE_DEL
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    // 当删除收件人的时候..
                    AutoCompleteView editView = (AutoCompleteView) v;
                    if (MailUtils.isBlank(editView.getText().toString())) {
                        onDeleletClickOperate();
                    }
                }
                return false;
            }
        });
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    // Done commits the field text the same way a typed separator does.
                    String email = onClickDone();
                    onAutoChoosedOperate(email);
                }
                return false;
            }
        });

    }

    /**
     * Returns the field text, or null if it is blank; non-blank text also empties the field and
     * goes to doSaveMailAddress, which keeps it only if it looks like an address.
     */
    private String onClickDone() {
        String mail = getText().toString();
        if (MailUtils.isBlank(mail)) {
            mail = null;
        } else {
            if (MailUtils.isBlank(mail)) {
                mail = null;
            } else {
                setText("");
                // 保存邮件地址到本地,下次可以直接选择,方便以后添加
                doSaveMailAddress(mail);
            }
        }
        return mail;
    }

    /**
     * 保存邮件地址到本地
     */
    private void doSaveMailAddress(String mail) {
        //验证是email的正则表达式
        String ruleString = "^([a-zA-Z0-9_\\.\\-])+@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$";
        // Only well-formed addresses are kept for suggestions; other text still becomes a
        // recipient through onAutoChoosedOperate.
        boolean isMailFormat = mail.matches(ruleString);
        if (isMailFormat) {
            String mails = DE.getGlobalVar("sendMailTemp", "");
            if (MailUtils.isBlank(mails)) {
                mails = "";
            }
            // Whole entries are compared: "mails" ends each address with a comma.
            if (!("," + mails).contains("," + mail + ",")) {
                mails += mail + ",";
                DE.setGlobalVar("sendMailTemp", mails);
            }
        }
    }

    private void showAotuoList(ArrayList<String> arrayMail, ArrayAdapter<String> adapter) {
        // Only adds the saved addresses; matching them against the typed text is left to the
        // AutoCompleteTextView filter.
        if (adapter != null) {
            adapter.addAll(arrayMail);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Gets the whole recipient map after every change, with the selected index, or -1 when nothing
     * is selected.
     */
    public interface OnNotifyListener {
        void onChanged(LinkedHashMap<String, MailSendContactBean> recvsSendTo, int recvChoosedIndex);
    }

    /**
     * 失去焦点的时候检查收件人
     */
    private void checkRecvMail() {
        // Unlike a separator or Done, losing focus commits only text that passes
        // EmailHtmlContentUtils.isMailFormat, and does not save it for suggestions; other text
        // stays in the field.
        String mail = MailUtils.o2s(getText());
        //当返回不为空并满足邮箱格式
        if (!MailUtils.isBlank(mail) && EmailHtmlContentUtils.isMailFormat(mail)) {
            setText("");
            onAutoChoosedOperate(mail);
        }
    }

    /*
     每一个选择的时候回调
     */
    public void onAutoChoosedOperate(String email) {
        // A typed address becomes a type-2 recipient whose name and email are both the address,
        // and it is keyed by that address, so entering it twice leaves one entry.
        if (!MailUtils.isBlank(email)) {
            MailSendContactBean bean = new MailSendContactBean();
            bean.setName(email);
            bean.setEmail(email);
            bean.setMailType(2);
            _recvsSendTo.put(bean.getName(), bean);
            if (onNotifyListener != null) {
                onNotifyListener.onChanged(_recvsSendTo, recvChoosedIndex);
            }
        }
    }

    /**
     * 删除接收邮件人
     */
    public void onDeleletClickOperate() {
        // A selection exists, so this is the second press: remove the selected recipient.
        if (recvChoosedIndex != -1) {
            ArrayList<MailSendContactBean> arrayList = new ArrayList<MailSendContactBean>();
            arrayList.addAll(_recvsSendTo.values());
            // Positions follow the LinkedHashMap's insertion order, so the values list and keys
            // list both line up with the index the host gave.
            MailSendContactBean bean = arrayList.get(recvChoosedIndex);
            // 按位置取键删除，输入的地址以名称为键，选择的联系人以id为键
            ArrayList<String> keys = new ArrayList<String>(_recvsSendTo.keySet());
            _recvsSendTo.remove(keys.get(recvChoosedIndex));

            recvChoosedModels.remove(bean.getId());
            // Also drops the picked contact whose id matches, so getChoosedContacts no longer
            // returns it; only the first match is removed.
            for (int i = 0; i < recvChoosedModels.size(); i++) {
                Contact contact = recvChoosedModels.get(i);
                if (contact.getEmp_pk_id().equals(bean.getId())) {
                    recvChoosedModels.remove(i);
                    break;
                }
            }
            recvChoosedIndex = -1;
        } else {
            // No selection yet, so this press only selects the last recipient: with 3 recipients
            // the index becomes 2 and the next press removes it. With no recipients the index
            // stays -1.
            int index = _recvsSendTo.size() - 1;
            // 如果已经剩最后一个，再按就不用处理了
            if (index == 0 && ("sendReplyEmail".equals(sendFromType) || "sendReplyEmailAll".equals(sendFromType))) {
                return;
            }
            recvChoosedIndex = _recvsSendTo.size() - 1;
        }

        if (onNotifyListener != null) {
            onNotifyListener.onChanged(_recvsSendTo, recvChoosedIndex);
        }
    }

    /*
     * 设置收件人,发送邮件的时候需要设置收件人
     */
    public void setChoosedContact2MailBean(ArrayList<Contact> lastSelect) {
        // Null leaves everything as it was and sends no notification. Otherwise the earlier picked
        // contacts are removed from the map by id, and every contact in lastSelect is added as a
        // type-3 recipient keyed by its id; typed recipients stay.
        if (lastSelect != null) {
            // 先移除之前选择的收件人
            for (int i = 0; i < recvChoosedModels.size(); i++) {
                Contact cc = recvChoosedModels.get(i);
                _recvsSendTo.remove(cc.getEmp_pk_id());
            }
            // The caller's list is kept, not copied, so later changes to it show in
            // getChoosedContacts.
            recvChoosedModels = lastSelect;
            for (int i = 0; i < lastSelect.size(); i++) {
                Contact contact = lastSelect.get(i);
                MailSendContactBean bean = new MailSendContactBean();
                bean.setId(contact.getEmp_pk_id());
                bean.setName(contact.getEmp_name());
                bean.setEmail(contact.getEmp_email());
                bean.setMailType(3);
                _recvsSendTo.put(bean.getId(), bean);
            }
            // The selection is cleared because removing and adding entries shifts their positions.
            recvChoosedIndex = -1;
            if (onNotifyListener != null) {
                onNotifyListener.onChanged(_recvsSendTo, recvChoosedIndex);
            }
        }
    }

}
