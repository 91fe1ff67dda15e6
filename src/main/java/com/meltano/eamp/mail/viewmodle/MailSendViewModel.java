/*
 * Builds outgoing MIME mail and either sends it over SMTP or appends it to the IMAP drafts folder,
 * reporting progress through two LiveData streams. The caller first fills recipients, sender name
 * and subject through the setters, then calls sendEmail or saveEmail. Each call starts a worker
 * thread that, when a source MailReceiver is given, opens its IMAP folder and reads the original
 * message's HTML text and attachments. The worker then adds local file attachments and an HTML
 * body part to the shared _multipart before sending or appending. The IMAP Store is cached per
 * thread in a ThreadLocal, so the folder lookup and the final closeConnect on the same worker
 * reach one connection.
 */
package com.meltano.eamp.mail.viewmodle;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;
import android.util.Log;

import com.meltano.eamp.mail.bean.MailAccountBean;
import com.meltano.eamp.mail.bean.MailAttachSendBean;
import com.meltano.eamp.mail.bean.MailResponse;
import com.meltano.eamp.mail.bean.MailSendContactBean;
import com.meltano.eamp.mail.data.local.db.MailDatabaseManager;
import com.meltano.eamp.mail.data.local.entity.MailReceiver;
import com.meltano.eamp.mail.utils.EmailHtmlContentUtils;
import com.meltano.eamp.mail.utils.MailUtils;
import com.sun.mail.imap.IMAPBodyPart;
import com.sun.mail.imap.IMAPFolder;

import core.eamp.cc.base.engine.DE;

import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.entity.LoginUser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * ViewModel that holds one account's SMTP settings plus the per-message fields the setters fill
 * before a send or save.
 */
public class MailSendViewModel extends ViewModel {

    private String _user;
    private String _pass;
    private String _host;
    /**
     * Default SMTP port; it is replaced by the saved send port whenever a saved send host is
     * present in the login user settings.
     */
    private String _port = "25";
    /**
     * Used only as mail.smtp.socketFactory.port in _setSenderProperties; mail.smtp.port comes from
     * _port.
     */
    private String _sport = "465";
    /**
     * Display name paired with the _user address in the From header, not an address itself.
     */
    private String _from;
    private String _subject;
    private String _body;
    /**
     * Recreated at the start of each worker run; every copied attachment, new file attachment and
     * the HTML body part is added into it before it becomes the message content.
     */
    private Multipart _multipart;


    private ArrayList<MailSendContactBean> _to;
    private ArrayList<MailSendContactBean> _ccs;

    /**
     * IMAP account details, created lazily inside the worker from the first address and password
     * passed in; later calls reuse it even if they pass other values.
     */
    private MailAccountBean mailAccountBean;
    /**
     * Each send or save runs on a new thread, so this starts empty there and holds the Store
     * opened on that thread until closeConnect.
     */
    private ThreadLocal<Store> mStoreThreadLocal = new ThreadLocal<>();

    /**
     * Filled by the recursive getMailContent; it is replaced with a new buffer before each fetch
     * so text from an earlier message is not carried over.
     */
    private StringBuffer bodyTextStringBuffer;//保存邮件内容

    /**
     * Hands _user and _pass to the SMTP session whenever the server asks for authentication.
     */
    private AndAuthenticator andAuthenticator;
    /**
     * Send progress: MAIL_SEND_ING is set on the caller's thread, then OK, error or access failure
     * is posted from the worker.
     */
    private MutableLiveData<MailResponse> mailSendResponseLiveData = new MutableLiveData<>();
    /**
     * Save-to-drafts progress, following the same ING then OK or error pattern as the send stream.
     */
    private MutableLiveData<MailResponse> mailSaveResponseLiveData = new MutableLiveData<>();

    public MutableLiveData<MailResponse> getMailSendResponseLiveData() {
        return mailSendResponseLiveData;
    }

    public MutableLiveData<MailResponse> getMailSavaResponseLiveData() {
        return mailSaveResponseLiveData;
    }

    /**
     * Registers content handlers, picks an SMTP host from the account's domain suffix, and lets a
     * saved send host and port from the logged-in user override that choice.
     */
    public MailSendViewModel(String userAcount, String pass) {

        //注册各类邮件内容的处理器
        MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
        // Mapping these MIME types to handler classes lets DataHandler write and read text,
        // multipart and nested message content; without it setContent on the HTML part and
        // getContent on fetched parts can fail to find a handler.
        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");      //html
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");        //xml
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");    //plain text
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");//mulitpart
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");//messgae
        CommandMap.setDefaultCommandMap(mc);
        this._user = userAcount;
        this._pass = pass;
        // Plain substring checks on the account string; the first matching suffix wins and any
        // other address falls through to the last fixed host.
        if (userAcount.contains("@163.com")) {
            this._host = "smtp.163.com";
        } else if (userAcount.contains("@qq.com")) {
            this._host = "smtp.qq.com";
        } else if (userAcount.contains("@branch.carrier.example")) {
            this._host = "smtp.carrier.example";
        } else if (userAcount.contains("@mailmaker.example")) {
            this._host = "mail.mailmaker.example";
        }
        else {
            this._host = "smtp.139.com";
        }
        // 邮箱登录或邮箱设置保存的发件服务器优先
        LoginUser loginUser = LoginUserHelper.getLoginUser(DE.getUserId());
        // The saved host is used only when it is non-blank; when it is, the saved port replaces
        // the default 25 together with it.
        if (loginUser != null && !MailUtils.isBlank(loginUser.getValue("emailSendHost"))) {
            this._host = MailUtils.o2s(loginUser.getValue("emailSendHost"));
            this._port = MailUtils.o2s(loginUser.getValue("emailSendPort"));
        }
        andAuthenticator = new AndAuthenticator();
    }


    /**
     * Builds the message like sendEmail but appends it to the drafts folder instead of sending it;
     * with no mailReceiver the drafts folder is opened, otherwise the receiver's own folder is, so
     * the original can be read for quoting and attachments.
     */
    public void saveEmail(final String mailAddress, final String mailPwd, String bodyContentInput, final String sendFromType, final MailReceiver mailReceiver, final List<MailAttachSendBean> attachSendBeans) {
        // setValue runs on the calling thread, which LiveData requires to be the main thread; the
        // worker below uses postValue.
        mailSaveResponseLiveData.setValue(new MailResponse(MailResponse.MAIL_SEND_ING));
        Thread sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = null;
                _multipart = new MimeMultipart();
                if (mailAccountBean == null) {
                    mailAccountBean = new MailAccountBean(mailAddress, mailPwd);
                }
                // getImapFolder returns either an opened IMAPFolder or a Boolean, so anything
                // other than a folder means the connection or open failed.
                Object objectResult = getImapFolder(mailReceiver == null ? "草稿箱" : mailReceiver.getFolder_type());
                if (!(objectResult instanceof IMAPFolder)) {
                    mailSaveResponseLiveData.postValue(new MailResponse(MailResponse.MAIL_SEND_ERROE));
                    return;
                }
                IMAPFolder imapFolder = (IMAPFolder) objectResult;
                if (mailReceiver != null) {
                    try {
                        // The UID identifies the original message inside the opened folder; a
                        // missing message ends the save with an error.
                        message = imapFolder.getMessageByUID(mailReceiver.getMail_uiid());
                        bodyTextStringBuffer = new StringBuffer();
                        if (message == null) {
                            mailSaveResponseLiveData.postValue(new MailResponse(MailResponse.MAIL_SEND_ERROE));
                            return;
                        }
                        // Walks the original message and collects its HTML parts into
                        // bodyTextStringBuffer, which is then stored on the receiver for the
                        // quoted content built later.
                        getMailContent(message);
                        String bodyText = bodyTextStringBuffer.toString();
                        mailReceiver.setMail_body_text(bodyText);
                    } catch (MessagingException | IOException e1) {
                        e1.printStackTrace();
                        mailSaveResponseLiveData.postValue(new MailResponse(MailResponse.MAIL_SEND_ERROE));
                        return;
                    }
                }
                // The SMTP session is needed here only to construct the MimeMessage; nothing is
                // sent in this path.
                Properties props = _setSenderProperties();
                Session session = Session.getInstance(props, andAuthenticator);
                MimeMessage msg = new MimeMessage(session);
                try {
                    // The second argument is the display name; its encoding can throw
                    // UnsupportedEncodingException, handled below.
                    msg.setFrom(new InternetAddress(_user, _from));
                    if (_to != null && _to.size() > 0) {
                        // The array is sized to the full list, so a null bean leaves its slot
                        // unfilled while the index still advances.
                        InternetAddress[] addressTo = new InternetAddress[_to.size()];
                        for (int i = 0; i < _to.size(); i++) {
                            MailSendContactBean mailSendContactBean = _to.get(i);
                            if (mailSendContactBean != null) {
                                addressTo[i] = new InternetAddress(mailSendContactBean.getEmail(), mailSendContactBean.getName());
                            }
                        }
                        msg.setRecipients(MimeMessage.RecipientType.TO, addressTo);
                    }
                    if (_ccs != null && _ccs.size() > 0) {
                        InternetAddress[] ccsAddressTo = new InternetAddress[_ccs.size()];
                        for (int i = 0; i < _ccs.size(); i++) {
                            MailSendContactBean mailSendContactBean = _ccs.get(i);
                            if (mailSendContactBean != null) {
                                ccsAddressTo[i] = new InternetAddress(mailSendContactBean.getEmail(), mailSendContactBean.getName());
                            }
                        }
                        msg.setRecipients(MimeMessage.RecipientType.CC, ccsAddressTo);
                    }
                    msg.setSubject(_subject);
                    msg.setSentDate(new Date());
                    // Copies the original message's attachments and inline parts into _multipart;
                    // a false result means reading the original failed, so the save stops.
                    if (message != null && !addAttachment((MimeMessage) message)) {
                        mailSaveResponseLiveData.postValue(new MailResponse(MailResponse.MAIL_SEND_ERROE));
                        return;
                    }
                    if (attachSendBeans != null && attachSendBeans.size() > 0) {
                        for (MailAttachSendBean mailAttachment : attachSendBeans) {
                            // Attachments marked isOrgin are skipped because they already came
                            // over from the original message above.
                            if (!mailAttachment.isOrgin) {
                                if (mailAttachment.filePath != null) {
                                    addAttachment(mailAttachment.filePath);
                                }
                            }
                        }
                    }
                    // These entry points send only the user's typed text, converted to HTML with a
                    // client footer; any other type quotes the original mail after the user's
                    // input.
                    if ("sendDrafterEmail".equals(sendFromType) ||
                            "sendNewEmail".equals(sendFromType) ||
                            "sendEmailWithAttach".equals(sendFromType) ||
                            "ContactDetails".equals(sendFromType) //联系人详情页进入
                            ) {
                        String _bodyStr = bodyContentInput + "\n\n\n\n----------------------------来APP客户端";
                        _body = EmailHtmlContentUtils.toHtml(_bodyStr);
                    } else {
                        // Builds the quoted original from mailReceiver, whose body text was filled
                        // from the fetched message earlier in this run.
                        String content = MailUtils.createOldMailConent4WebView(mailReceiver);
                        _body = bodyContentInput + content + "<br/>----------------------------<br/>来自APP客户端";
                    }
                    BodyPart messageBodyPart = new MimeBodyPart();
                    // The body part is added after all attachments, so it is the last part of the
                    // multipart.
                    messageBodyPart.setContent(_body, "text/html; charset=utf-8");
                    _multipart.addBodyPart(messageBodyPart);
                    // Priority header 3 for a saved draft, while sendEmail uses 1.
                    msg.setHeader("X-Priority", "3");
                    msg.setContent(_multipart);

                    // 存入草稿箱；只有被编辑的草稿由新稿替换，回复、转发的原邮件保留
                    imapFolder.getStore().getFolder("草稿箱").appendMessages(new Message[]{msg});

                    //更新数据库
                    if (mailReceiver != null && "草稿箱".equals(mailReceiver.getFolder_type())) {

                        // imapFolder is the drafts folder here, since folder_type matched; the
                        // DELETED flag takes effect when closeConnect below closes the folder with
                        // expunge set to true.
                        Message oldMessage = imapFolder.getMessageByUID(mailReceiver.getMail_uiid());
                        if (oldMessage != null) {
                            oldMessage.setFlag(Flags.Flag.DELETED, true);
                        }
                        // Drops the replaced draft from the local database so the cached list
                        // matches the server after the expunge.
                        MailDatabaseManager.getInstance().deleteMailByUids(mailAddress, mailPwd, mailReceiver.getFolder_type(), new long[]{mailReceiver.getMail_uiid()});
                    }


                    mailSaveResponseLiveData.postValue(new MailResponse(MailResponse.MAIL_SEND_OK));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    mailSaveResponseLiveData.postValue(new MailResponse(MailResponse.MAIL_SEND_ERROE));
                    return;
                } catch (AuthenticationFailedException e) {
                    e.printStackTrace();
                    mailSaveResponseLiveData.postValue(new MailResponse(MailResponse.MAIL_ACCESS_FAIL));
                    return;
                } catch (MessagingException e) {
                    e.printStackTrace();
                    mailSaveResponseLiveData.postValue(new MailResponse(MailResponse.MAIL_SEND_ERROE));
                    return;
                } finally {
                    if (imapFolder != null) {
                        // Passing true expunges messages flagged DELETED in this folder, which
                        // completes the draft replacement.
                        closeConnect(imapFolder, getStoreViaLocalThread(), true);
                    }
                }
            }
        });
        sendThread.start();
    }

    /**
     * Sends the composed mail through SMTP on a worker thread; an IMAP connection is opened only
     * when mailReceiver is given, to read the original for quoting and attachment copying.
     */
    public void sendEmail(final String mailAddress, final String mailPwd, final String bodyContentInput, final String sendFromType,final MailReceiver mailReceiver, final List<MailAttachSendBean> attachSendBeans) {
        mailSendResponseLiveData.setValue(new MailResponse(MailResponse.MAIL_SEND_ING));
        Thread sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = null;
                IMAPFolder imapFolder = null;
                _multipart = new MimeMultipart();
                // A new mail without a source skips IMAP entirely, leaving imapFolder null so the
                // finally block has nothing to close.
                if (mailReceiver != null) {
                    if (mailAccountBean == null) {
                        mailAccountBean = new MailAccountBean(mailAddress, mailPwd);
                    }
                    Object objectResult = getImapFolder(mailReceiver.getFolder_type());
                    if (!(objectResult instanceof IMAPFolder)) {
                        mailSendResponseLiveData.postValue(new MailResponse(MailResponse.MAIL_SEND_ERROE));
                        return;
                    }
                    imapFolder = (IMAPFolder) objectResult;

                    try {
                        message = imapFolder.getMessageByUID(mailReceiver.getMail_uiid());
                        bodyTextStringBuffer = new StringBuffer();
                        if (message == null) {
                            mailSendResponseLiveData.postValue(new MailResponse(MailResponse.MAIL_SEND_ERROE));
                            return;
                        }
                        getMailContent(message);
                        String bodyText = bodyTextStringBuffer.toString();
                        mailReceiver.setMail_body_text(bodyText);
                    } catch (MessagingException | IOException e1) {
                        e1.printStackTrace();
                        mailSendResponseLiveData.postValue(new MailResponse(MailResponse.MAIL_SEND_ERROE));
                        return;
                    }
                }
                // Host, port and auth settings for Transport.send come from these properties, and
                // credentials from andAuthenticator.
                Properties props = _setSenderProperties();
                Session session = Session.getInstance(props, andAuthenticator);
                MimeMessage msg = new MimeMessage(session);
                try {
                    msg.setFrom(new InternetAddress(_user, _from));
                    if (_to != null && _to.size() > 0) {
                        InternetAddress[] addressTo = new InternetAddress[_to.size()];
                        for (int i = 0; i < _to.size(); i++) {
                            MailSendContactBean mailSendContactBean =  _to.get(i);
                            if(mailSendContactBean !=null){
                                addressTo[i] = new InternetAddress(mailSendContactBean.getEmail(),mailSendContactBean.getName());
                            }
                        }
                        msg.setRecipients(MimeMessage.RecipientType.TO, addressTo);
                    }
                    if (_ccs != null && _ccs.size() > 0) {
                        InternetAddress[] ccsAddressTo = new InternetAddress[_ccs.size()];
                        for (int i = 0; i < _ccs.size(); i++) {
                            MailSendContactBean mailSendContactBean =  _ccs.get(i);
                            if(mailSendContactBean !=null){
                                ccsAddressTo[i] = new InternetAddress(mailSendContactBean.getEmail(),mailSendContactBean.getName());
                            }
                        }
                        msg.setRecipients(MimeMessage.RecipientType.CC, ccsAddressTo);
                    }
                    msg.setSubject(_subject);
                    msg.setSentDate(new Date());
                    // Same attachment copy as in saveEmail; a failure reading the original aborts
                    // the send before anything is transmitted.
                    if (message != null && !addAttachment((MimeMessage) message)) {
                        mailSendResponseLiveData.postValue(new MailResponse(MailResponse.MAIL_SEND_ERROE));
                        return;
                    }
                    if (attachSendBeans != null && attachSendBeans.size() > 0) {
                        for (MailAttachSendBean mailAttachment : attachSendBeans) {
                            if (!mailAttachment.isOrgin) {
                                if (mailAttachment.filePath != null) {
                                    addAttachment(mailAttachment.filePath);
                                }
                            }
                        }
                    }
                    // Starts from the typed text; the footer and quoting rules match saveEmail.
                    String _bodyStr = bodyContentInput;
                    if ("sendDrafterEmail".equals(sendFromType) ||
                            "sendNewEmail".equals(sendFromType) ||
                            "sendEmailWithAttach".equals(sendFromType) ||
                            "ContactDetails".equals(sendFromType) //联系人详情页进入
                            ) {
                        _bodyStr +="\n\n\n\n----------------------------来APP客户端";
                        _body = EmailHtmlContentUtils.toHtml(_bodyStr);
                    } else {
                        String content = MailUtils.createOldMailConent4WebView(mailReceiver);
                        _body = _bodyStr + content + "<br/>----------------------------<br/>来自APP客户端";
                    }
                    BodyPart messageBodyPart = new MimeBodyPart();
                    messageBodyPart.setContent(_body, "text/html; charset=utf-8");
                    _multipart.addBodyPart(messageBodyPart);
                    // Outgoing mail is marked priority 1, unlike the priority 3 used for saved
                    // drafts.
                    msg.setHeader("X-Priority", "1");
                    msg.setContent(_multipart);
                    // Transport.send opens its own SMTP connection from the message's session,
                    // sends, and closes it; failures arrive as MessagingException or its
                    // authentication subtype.
                    Transport.send(msg);
                    mailSendResponseLiveData.postValue(new MailResponse(MailResponse.MAIL_SEND_OK));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    mailSendResponseLiveData.postValue(new MailResponse(MailResponse.MAIL_SEND_ERROE));
                    return;
                } catch (AuthenticationFailedException e) {
                    e.printStackTrace();
                    mailSendResponseLiveData.postValue(new MailResponse(MailResponse.MAIL_ACCESS_FAIL));
                    return;
                } catch (MessagingException e) {
                    e.printStackTrace();
                    mailSendResponseLiveData.postValue(new MailResponse(MailResponse.MAIL_SEND_ERROE));
                    return;
                } finally {
                    if (imapFolder != null) {
                        // Closes without expunge, so no messages in the source folder are removed
                        // by a send.
                        closeConnect(imapFolder, getStoreViaLocalThread());
                    }
                }
            }
        });
        sendThread.start();
    }


    /**
     * Copies parts from an IMAP message into _multipart: explicit attachments without a content ID
     * keep their file name, inline-like parts keep their content ID, and related parts are
     * searched recursively; returns false only when reading or copying throws.
     */
    private boolean addAttachment(Part part) {
        try {
            // A non-multipart original has nothing to copy and still counts as success.
            if (part.isMimeType("multipart/*")) {
                Multipart multipart = (Multipart) part.getContent();
                int count = multipart.getCount();
                for (int i = 0; i < count; i++) {
                    // Parts are cast to IMAPBodyPart, so this expects content fetched from an IMAP
                    // store.
                    IMAPBodyPart bodypart = (IMAPBodyPart) multipart.getBodyPart(i);
                    String dispostion = bodypart.getDisposition();
                    String conType = bodypart.getContentType();

                    // A disposition of attachment with no content ID is treated as a regular file
                    // attachment, and its data handler is reused so the bytes are not read here.
                    if ((dispostion != null) && (bodypart.getContentID() == null) && dispostion.equals(Part.ATTACHMENT)) {
                        MimeBodyPart messageBodyPart = new MimeBodyPart();
                        messageBodyPart.setDataHandler(bodypart.getDataHandler());
                        messageBodyPart.setFileName(bodypart.getFileName());
                        _multipart.addBodyPart(messageBodyPart);
                    } else if (conType.toLowerCase().contains("application") || conType.toLowerCase().contains("name") || conType.toLowerCase().contains("image")) {
                        MimeBodyPart messageBodyPart = new MimeBodyPart();
                        messageBodyPart.setDataHandler(bodypart.getDataHandler());
                        messageBodyPart.setContentID(bodypart.getContentID());
                        _multipart.addBodyPart(messageBodyPart);
                    } else if (conType.toLowerCase().contains("related")) {//含有邮件图片时
                        addAttachment(bodypart);
                    }
                }
            }
            return true;
        } catch (MessagingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds one local file as an attachment, naming it after the path's file name.
     */
    private void addAttachment(String filename) throws UnsupportedEncodingException, MessagingException {
        MimeBodyPart messageBodyPart = new MimeBodyPart();
        DataSource source = new FileDataSource(filename);
        String attachName = MailUtils.getFileNameByAbsolutePath(filename);
        // encodeText turns non-ASCII names into an encoded word; any CR or LF in the result is
        // removed so the filename header stays on one line.
        attachName = MimeUtility.encodeText(attachName).replaceAll("\r", "").replaceAll("\n", "");//编码附件名
        messageBodyPart.setDataHandler(new DataHandler(source));
        messageBodyPart.setFileName(attachName);
        _multipart.addBodyPart(messageBodyPart);
    }


    /**
     * A new Properties object is built on each call, so SMTP settings never touch the system
     * properties used for IMAP.
     */
    private Properties _setSenderProperties() {
        Properties props = new Properties();
        // 设置发件人使用的smtp服务器地址
        props.put("mail.smtp.host", _host);
        //关闭调试信息
        props.put("mail.debug", "false");
        //设置 验证
        props.put("mail.smtp.auth", "true");
        // STARTTLS is requested on the plain port, while the socket factory port stays at 465.
        props.put("mail.smtp.starttls.enable", "true");
        props.setProperty("mail.transport.protocol", "smtp");
        props.put("mail.smtp.port", _port);
        props.put("mail.smtp.socketFactory.port", _sport);
        return props;
    }


    /**
     * Recipient and header setters; they must be called before sendEmail or saveEmail, because the
     * worker reads these fields when it builds the message.
     */
    public void set_to(ArrayList<MailSendContactBean> _to) {
        this._to = _to;
    }

    public void set_ccs(ArrayList<MailSendContactBean> _ccs) {
        this._ccs = _ccs;
    }

    public void set_from(String _from) {
        this._from = _from;
    }


    public void set_subject(String _subject) {
        this._subject = _subject;
    }


    /**
     * 获取邮件文件操作句柄
     */
    private Object getImapFolder(final String folderType) {
        // Returns an opened read-write IMAPFolder on success; otherwise a Boolean that is true
        // only when a reconnect failed authentication, and false for every other failure,
        // including a null store.
        boolean isAuthError = false;
        Store store = getStoreViaLocalThread();
        IMAPFolder imapFolderResult = null;
        Object result = null;
        // A null store means the first connect in getStoreViaLocalThread already failed, so no
        // folder is attempted.
        if (store != null) {
            if (store.isConnected()) {
                try {
                    imapFolderResult = (IMAPFolder) store.getFolder(folderType);
                    imapFolderResult.open(Folder.READ_WRITE);
                    // Only an opened folder is handed back.
                    result = imapFolderResult;
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
            } else {
                // A cached but disconnected store is replaced by a fresh connection, which is
                // stored in the ThreadLocal so later calls on this thread reuse it.
                try {
                    Properties props = _setReceiveProperties();
                    Session session = Session.getDefaultInstance(props);
                    store = session.getStore("imap");
                    store.connect(mailAccountBean.getHost(), mailAccountBean.getUser(), mailAccountBean.getPassword());
                    mStoreThreadLocal.set(store);
                    imapFolderResult = (IMAPFolder) store.getFolder(folderType);
                    imapFolderResult.open(Folder.READ_WRITE);
                    // Only an opened folder is handed back.
                    result = imapFolderResult;
                } catch (AuthenticationFailedException e) {
                    isAuthError = true;
                    e.printStackTrace();
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
            }

            // Logs the requested folder name and, on success, the full name of the folder that was
            // opened.
            Log.d("", "FLAGLV------1参数：" + folderType + "     返回:" + (result != null ? imapFolderResult.getFullName() : "null"));
        }

        // Example: a wrong password on reconnect sets isAuthError, so the caller gets
        // Boolean.TRUE; a missing folder gives Boolean.FALSE.
        return result == null ? Boolean.valueOf(isAuthError) : result;
    }

    /**
     * Returns this thread's cached Store, or connects a new one with mailAccountBean's host, user
     * and password and caches it; on a connect failure it returns null and caches nothing.
     */
    private Store getStoreViaLocalThread() {
        Store store = null;
        if (mStoreThreadLocal.get() == null) {
            try {
                Properties props = _setReceiveProperties();
                Session session = Session.getDefaultInstance(props);
                store = session.getStore("imap");
                store.connect(mailAccountBean.getHost(), mailAccountBean.getUser(), mailAccountBean.getPassword());
                mStoreThreadLocal.set(store);
            } catch (AuthenticationFailedException e) {
                e.printStackTrace();

            } catch (MessagingException e) {
                e.printStackTrace();
            }
        } else {
            store = mStoreThreadLocal.get();
        }
        return store;
    }

    /**
     * Writes IMAP settings into System.getProperties(), so they are process-wide and the session
     * built from them sees the account's host and port.
     */
    private Properties _setReceiveProperties() {
        Properties props = System.getProperties();
        props.setProperty("mail.imap.socketFactory.port", mailAccountBean.getPort());
        props.setProperty("mail.imap.port", mailAccountBean.getPort());
        props.setProperty("mail.imap.host", mailAccountBean.getHost());
        props.setProperty("mail.store.protocol", "imap");
        // Disables the AUTH=PLAIN mechanism for IMAP login and asks for STARTTLS on the
        // connection.
        props.put("mail.imap.auth.plain.disable", "true");
        props.put("mail.imap.starttls.enable", "true");
        return props;
    }

    /**
     * 关闭数据连接
     *
     * @param imapFolder
     */
    private void closeConnect(IMAPFolder imapFolder, Store store) {
        // Closes without expunging, leaving messages flagged DELETED in place.
        closeConnect(imapFolder, store, false);
    }

    /**
     * 关闭数据连接
     *
     * @param imapFolder
     * @param store
     * @param deletedFlaged 操作之后是否删除源文件：true之后flg的带删除邮件不可恢复
     */
    private void closeConnect(IMAPFolder imapFolder, Store store, boolean deletedFlaged) {
        // close(true) expunges messages flagged DELETED; a folder that is already closed is
        // skipped so close does not throw.
        if (imapFolder.isOpen()) {
            try {
                imapFolder.close(deletedFlaged);
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }
        // The store is closed after the folder, and a store that is null or already disconnected
        // is left alone.
        if (store != null && store.isConnected()) {
            try {
                store.close();
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 邮件内容
     *
     * @throws MessagingException
     * @throws IOException
     */
    private void getMailContent(Part part) throws MessagingException,
            IOException {
        // Any content type containing name is treated as a named file, so an HTML attachment is
        // not mistaken for the body text.
        String contentType = part.getContentType();
        int nameindex = contentType.indexOf("name");
        boolean conname = false;
        if (nameindex != -1)
            conname = true;
        // HTML body parts are appended in the order met, so a multipart with two HTML parts gives
        // both, one after the other.
        if (part.isMimeType("text/html") && !conname) {
            bodyTextStringBuffer.append((String) part.getContent());  //内容
        } else if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            int counts = multipart.getCount();
            for (int i = 0; i < counts; i++) {
                getMailContent(multipart.getBodyPart(i));
            }
        } else if (part.isMimeType("message/rfc822")) {
            getMailContent((Part) part.getContent());
        }
    }

    /**
     * Inner class, so it reads the outer instance's current _user and _pass each time
     * authentication is requested.
     */
    class AndAuthenticator extends Authenticator {

        @Override
        public PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(_user, _pass);
        }
    }

    /**
     * Supplies the account address and password that ViewModelProvider cannot pass to the
     * constructor itself.
     */
    public static  class Factory extends ViewModelProvider.NewInstanceFactory {
        private String userAddress;
        private String userPwd;

        public Factory(String address, String pwd) {
            this.userAddress = address;
            this.userPwd = pwd;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // The requested class is not checked; this always builds a MailSendViewModel, so the
            // factory fits only that class.
            return (T) new MailSendViewModel(userAddress, userPwd);
        }
    }
}
