/*
 * Connects the app's mail screens to an IMAP server through JavaMail. Each public operation starts
 * a background thread or an AsyncTask that opens a folder with getImapFolder, works on messages by
 * UID, writes results to the local database through MailDatabaseManager and reports status through
 * shared LiveData fields. The account in mailAccountBean is shared state read by _setProperties
 * and by every connect call, so it has to be set before a folder is opened. Connections are kept
 * per thread in a ThreadLocal Store, and each worker releases its folder and store in a finally
 * block through closeConnect. List syncing compares the UID range held locally with the server's
 * to choose between a first page, new mails and an older page.
 */
package com.meltano.eamp.mail.data.remote;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.AsyncTask;
import android.util.Log;

import com.meltano.eamp.mail.bean.LoadingAttachBean;
import com.meltano.eamp.mail.bean.LoadingBean;
import com.meltano.eamp.mail.bean.LoadingContentBean;
import com.meltano.eamp.mail.bean.MailAccountBean;
import com.meltano.eamp.mail.bean.MailRequest;
import com.meltano.eamp.mail.bean.MailResponse;
import com.meltano.eamp.mail.data.DataSource;
import com.meltano.eamp.mail.data.local.LocalDataSource;
import com.meltano.eamp.mail.data.local.db.MailDatabaseManager;
import com.meltano.eamp.mail.data.local.entity.AttachmentName;
import com.meltano.eamp.mail.data.local.entity.MailReceiver;
import com.meltano.eamp.mail.data.remote.Api.AttacheFileApi;
import com.meltano.eamp.mail.data.remote.Api.MailBodyImage;
import com.meltano.eamp.mail.utils.MailUtils;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;

import core.eamp.cc.base.utils.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

/**
 * 远程数据源（IMAP）
 *
 */

public class RemoteDataSource implements DataSource {

    /**
     * Lazily created single instance, built by getInstance.
     */
    private static RemoteDataSource INSTANCE = null;
    /**
     * Account used to build the connection properties and to log in. The content, image and list
     * calls overwrite it, while the delete and flag workers only fill it when it is still null, so
     * those workers use whichever account was set last.
     */
    private MailAccountBean mailAccountBean;
    /**
     * Connected Store kept per thread, filled by getStoreViaLocalThread and replaced by
     * getImapFolder when it reconnects.
     */
    private ThreadLocal<Store> mStoreThreadLocal = new ThreadLocal<>();
    /**
     * List-fetch loading state: set to loading on the main thread when a fetch starts, then posted
     * as not loading together with the final response.
     */
    private final MutableLiveData<LoadingBean> mIsLoadingReceiveMailList = new MutableLiveData<>();
    /**
     * Final list response, plus the intermediate batches that onProgressUpdate sets during a
     * refresh.
     */
    private final MutableLiveData<MailResponse> mReceiveMailResponse = new MutableLiveData<>();
    /**
     * Body-loading state for getMailContent4Html; on success it also carries the Message itself.
     */
    private final MutableLiveData<LoadingContentBean> mIsLoadingContent = new MutableLiveData<>();
    /**
     * Receives content IDs of inline images already on disk, and the strings passed back by
     * MailBodyImage once missing images are downloaded.
     */
    private final MutableLiveData<String> mailContentImageLiveData=new MutableLiveData<>();

    /**
     * One download-state LiveData shared by every attachment download started through
     * getDownLoadingStateLiveData.
     */
    private final   MutableLiveData<LoadingAttachBean> loadingStateLiveData = new MutableLiveData<>();

    /**
     * 单例
     *
     * @return
     */
    public static RemoteDataSource getInstance() {
        // Checks again inside the lock, so two threads that both saw null create only one
        // instance.
        if (INSTANCE == null) {
            synchronized (RemoteDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RemoteDataSource();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 同步中删除邮件
     *
     * @param mailAddress
     * @param mailPwd
     * @param folderType
     */
    public void asynceServiceMail4Delete(final String mailAddress, final String mailPwd, final String folderType) {
        // Removes local rows whose UIDs fall inside the locally held range but no longer exist on
        // the server. Example: local UIDs between 5 and 9 are {5, 6, 8, 9}, and the server returns
        // 5, 6 and 9, so only 8 is left in the set and its row is deleted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Builds an account from the address and password only when none has been set yet.
                if (null == mailAccountBean) {
                    mailAccountBean = new MailAccountBean(mailAddress, mailPwd);
                }
                // getImapFolder returns either an open folder or a Boolean; with a Boolean the
                // thread ends without touching the database.
                Object objectResult = getImapFolder(folderType);
                IMAPFolder imapFolder;
                if (objectResult instanceof IMAPFolder) {
                    imapFolder = (IMAPFolder) objectResult;
                } else {
                    return;
                }
                try {
                    MailReceiver topMail = MailDatabaseManager.getInstance().queryTopMailReceiverAsync(mailAddress, folderType);
                    // Newest local UID; 0 stands for an empty table, and the sync then stops.
                    Long localMaxMailId = topMail == null ? 0 : topMail.getMail_uiid();
                    //1 如果本地没有数据，无需同步
                    if (0 == localMaxMailId) {
                        return;
                    }
                    //2 查询本地最老邮件的mailId
                    MailReceiver tomailReceiver = MailDatabaseManager.getInstance().queryBottomMailReceiverAsync(mailAddress, folderType);
                    Long localMinMailId = tomailReceiver == null ? 0 : tomailReceiver.getMail_uiid();
                    //3 获取服务端：开始mailId（本地最老邮件ID） - 结束mailId（本地最新邮件ID）之间的邮件列表
                    Message[] messages = imapFolder.getMessagesByUID(localMinMailId, localMaxMailId);
                    // The database query takes the upper bound before the lower bound.
                    List<Long> localMailUids = MailDatabaseManager.getInstance().queryMailUidListByAreaAsync(mailAddress, folderType, localMaxMailId, localMinMailId);
                    //4 计算出在本地不在服务器的邮件列表
                    HashSet<Long> localSets = new HashSet<>();
                    localSets.addAll(localMailUids);
                    // Each UID that still exists on the server is taken out of the set, so what
                    // remains are mails deleted remotely.
                    for (int i = 0; i < messages.length; i++) {
                        IMAPMessage message = (IMAPMessage) messages[i];
                        //用此方法准确获取上面的messages的mailId
                        long uiid = imapFolder.getUID(messages[i]);
                        if (localSets.contains(uiid)) {
                            localSets.remove(uiid);
                        }
                    }
                    // Rows are looked up by the account's user, not by the mailAddress argument.
                    List<MailReceiver> wantDeleteMailInDB = MailDatabaseManager.getInstance().queryMailListInUidsAsync(mailAccountBean.getUser(), folderType, new ArrayList<Long>(localSets));
                    //5 把本地listArray的数据进行本地删除
                    MailDatabaseManager.getInstance().delete(wantDeleteMailInDB);
                } catch (MessagingException e) {
                    e.printStackTrace();
                } finally {
                    // Closes without expunging; this method only changes local data.
                    closeConnect(imapFolder, getStoreViaLocalThread());
                }
            }
        }).start();
    }

    /**
     * 获取邮件附件列表
     *
     * @param mailAccountBean
     * @param mailReceiver
     * @return
     */
    @Override
    public LiveData<List<AttachmentName>> getMailAttachmentLiveData(MailAccountBean mailAccountBean, final MailReceiver mailReceiver) {
        // Always returns null.
        return null;
    }

    /**
     * 根据 ID 删除邮件（在server端设置Deleted标记，关闭文件夹时清除）
     *
     * @param mailAddress
     * @param mailPwd
     * @param folderType
     * @param uids
     */
    @Override
    public void deleteMailByUids(String mailAddress, final String mailPwd, final String folderType, final long[] uids) {

        // A null or empty UID array returns without starting a thread.
        if (uids == null || uids.length == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (null == mailAccountBean) {
                    mailAccountBean = new MailAccountBean(mailAddress, mailPwd);
                }
                Object objectResult = getImapFolder(folderType);
                IMAPFolder imapFolder;
                if (objectResult instanceof IMAPFolder) {
                    imapFolder = (IMAPFolder) objectResult;
                } else {
                    return;
                }
                try {
                    // The returned array lines up with uids, and UIDs the server doesn't have come
                    // back as null elements, which the loop skips.
                    Message[] messages = imapFolder.getMessagesByUID(uids);
                    if (messages != null) {
                        for (int i = 0; i < messages.length; i++) {
                            if (messages[i] != null) {
                                messages[i].setFlag(Flags.Flag.DELETED, true);
                            }
                        }
                    }
                } catch (MessagingException e) {
                    e.printStackTrace();
                } finally {
                    // Passing true expunges the folder on close, so the messages just marked
                    // DELETED are removed from the server.
                    closeConnect(imapFolder, getStoreViaLocalThread(), true);
                }
            }
        }).start();
    }

    /**
     * 根据 ID 切换星标（server端设置Flagged标记，当前状态取自本地数据库）
     *
     * @param mailAddress
     * @param mailPwd
     * @param folderType
     * @param uids
     */
    @Override
    public void flaggedMailByUids(String mailAddress, final String mailPwd, final String folderType, final long[] uids) {

        if (uids == null || uids.length == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (null == mailAccountBean) {
                    mailAccountBean = new MailAccountBean(mailAddress, mailPwd);
                }
                // Only mails with a local row are toggled. The new state comes from the server's
                // flag, since the local toggle runs at the same time.
                List<MailReceiver> mailReceiverList = MailDatabaseManager.getInstance().queryMailListInUidsArrayAsync(mailAddress, folderType, uids);
                // Only the UIDs are kept; the rows themselves aren't needed after this.
                HashSet<Long> localUids = new HashSet<>();
                for (MailReceiver mailReceiver : mailReceiverList) {
                    // UIDs without a local row are left unchanged on the server.
                    localUids.add(mailReceiver.getMail_uiid());
                }
                mailReceiverList.clear();
                Object objectResult = getImapFolder(folderType);
                IMAPFolder imapFolder;
                if (objectResult instanceof IMAPFolder) {
                    imapFolder = (IMAPFolder) objectResult;
                } else {
                    return;
                }
                try {
                    Message[] messages = imapFolder.getMessagesByUID(uids);
                    if (messages != null) {
                        for (int i = 0; i < messages.length; i++) {
                            if (messages[i] != null) {
                                long mailUiid = imapFolder.getUID(messages[i]);
                                if (localUids.contains(mailUiid)) {
                                    // Flips the server's current state: a flagged mail becomes
                                    // unflagged and an unflagged one becomes flagged.
                                    messages[i].setFlag(Flags.Flag.FLAGGED, !messages[i].isSet(Flags.Flag.FLAGGED));
                                }
                            }
                        }
                    }
                } catch (MessagingException e) {
                    e.printStackTrace();
                } finally {
                    // Closes without expunging, which leaves every message in place.
                    closeConnect(imapFolder, getStoreViaLocalThread());
                }
            }
        }).start();
    }

    @Override
    public LiveData<LoadingBean> isLoadingMailList() {
        return mIsLoadingReceiveMailList;
    }

    // 在服务端为指定邮件设置Deleted标记（关闭文件夹时不清除）
    public void flagDeletedMailByUids(String mailAddress, final String mailPwd, final String folderType, final long[] uids) {

        // Does the same marking as deleteMailByUids, but its close passes false, so marked
        // messages stay on the server until some later expunge.
        if (uids == null || uids.length == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (null == mailAccountBean) {
                    mailAccountBean = new MailAccountBean(mailAddress, mailPwd);
                }
                Object objectResult = getImapFolder(folderType);
                IMAPFolder imapFolder;
                if (objectResult instanceof IMAPFolder) {
                    imapFolder = (IMAPFolder) objectResult;
                } else {
                    return;
                }
                try {
                    Message[] messages = imapFolder.getMessagesByUID(uids);
                    if (messages != null) {
                        for (int i = 0; i < messages.length; i++) {
                            if (messages[i] != null) {
                                messages[i].setFlag(Flags.Flag.DELETED, true);
                            }
                        }
                    }
                } catch (MessagingException e) {
                    e.printStackTrace();
                } finally {
                    // Closes with expunge off, keeping the DELETED marks unapplied.
                    closeConnect(imapFolder, getStoreViaLocalThread());
                }
            }
        }).start();

    }

    // One buffer per thread, so bodies read at the same time on two threads stay apart.
    private final ThreadLocal<StringBuffer> bodyTextStringBuffer = new ThreadLocal<StringBuffer>();

    /**
     * Appends into this thread's bodyTextStringBuffer, which must be reset before each top-level
     * call.
     */
    private void getMailContent(Part part) throws MessagingException, IOException {
        // Collects only text/html parts into this thread's buffer, walking multiparts in order and
        // recursing into attached messages. Any part whose content type contains "name" anywhere
        // is skipped, and so are text/plain parts. Example: a multipart/alternative holding
        // text/plain and text/html adds only the HTML.
        boolean conname = false;
        int nameindex = part.getContentType().indexOf("name");
        if (nameindex != -1)
            conname = true;

        if (part.isMimeType("text/html") && !conname) {
            // JavaMail returns a String as the content of text parts, which is why the cast holds.
            bodyTextStringBuffer.get().append((String) part.getContent());
        } else if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            int count = multipart.getCount();
            for (int i = 0; i < count; i++) {
                getMailContent(multipart.getBodyPart(i));
            }
        } else if (part.isMimeType("message/rfc822")) {
            getMailContent((Part) part.getContent());
        }
    }

    /**
     * 获取并以读写方式打开文件夹，失败时返回是否认证失败
     *
     * @return
     */
    private Object getImapFolder(String folderType) {

        // Returns the folder opened READ_WRITE when it succeeds. Otherwise it returns a Boolean:
        // true when login failed, and false for no store or any other error. If this thread's
        // store is disconnected, for example because an earlier closeConnect closed it, a new
        // store is connected and replaces the cached one.
        Store store = getStoreViaLocalThread();
        boolean isAuthError = false;
        Object resultObject = null;
        if (null != store) {
            IMAPFolder imapFolder = null;
            if (store.isConnected()) {
                try {
                    imapFolder = (IMAPFolder) store.getFolder(folderType);
                    imapFolder.open(Folder.READ_WRITE);
                    resultObject = imapFolder;
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Properties properties = _setProperties();//邮箱协议设置
                    // getDefaultInstance hands back one shared Session per process, so the
                    // properties given the first time are the ones that Session was built with.
                    Session session = Session.getDefaultInstance(properties); // 连接会话
                    store = session.getStore("imap");
                    store.connect(mailAccountBean.getHost(), mailAccountBean.getUser(), mailAccountBean.getPassword());
                    mStoreThreadLocal.set(store);
                    imapFolder = (IMAPFolder) store.getFolder(folderType);
                    imapFolder.open(Folder.READ_WRITE);
                    resultObject = imapFolder;
                } catch (AuthenticationFailedException e) {
                    isAuthError = true;
                    e.printStackTrace();
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
            }
            // imapFolder is non-null whenever resultObject is set, so getFullName runs only for an
            // opened folder.
            Log.d("","FLAGLV------1参数："+folderType+"     返回:"+( resultObject  != null?imapFolder.getFullName():"null") );
        }
        // Boxes the flag, so callers can tell an auth failure (true) from any other failure
        // (false).
        if (resultObject == null) {
            resultObject = isAuthError;
        }
        return resultObject;
    }


    @Override
    public LiveData<LoadingContentBean> isLoadingMailContent() {
        return mIsLoadingContent;
    }

    /**
     * 获取邮件内容（保存正文和标记已读）
     *
     * @param mailAccountBean
     * @param mailReceiver
     * @return
     */
    @Override
    public LiveData<String> getMailContent4Html(MailAccountBean mailAccountBean, MailReceiver mailReceiver) {
        // setValue requires the main thread, so this method must be called from it; the worker
        // below uses postValue.
        mIsLoadingContent.setValue(new LoadingContentBean(MailResponse.MAIL_LOADING, MailResponse.MAIL_LOADING_DESC, true));
        this.mailAccountBean = mailAccountBean;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Opens the folder the mail was stored under, taken from its own row.
                Object objectResult = getImapFolder(mailReceiver.getFolder_type());
                IMAPFolder imapFolder;

                if (!(objectResult instanceof IMAPFolder)) {
                    mIsLoadingContent.postValue(new LoadingContentBean(MailResponse.MAIL_FAIL, MailResponse.MAIL_FAIL_DESC, false, null));
                    return;
                } else {
                    imapFolder = (IMAPFolder) objectResult;
                }
                try {
                    // Reset before parsing, because getMailContent(Part) appends into this
                    // thread's buffer.
                    bodyTextStringBuffer.set(new StringBuffer());
                    if (imapFolder != null) {
                        Message message = imapFolder.getMessageByUID(mailReceiver.getMail_uiid());
                        if (message == null) {
                            mIsLoadingContent.postValue(new LoadingContentBean(MailResponse.MAIL_FAIL, MailResponse.MAIL_FAIL_DESC, false, null));
                            return;
                        }
                        // Marks the mail read on the server and locally before the body is parsed.
                        message.setFlag(Flags.Flag.SEEN, true);
                        mailReceiver.setIs_read("1");
                        List<MailReceiver> mailReceiverList = new ArrayList<>();
                        mailReceiverList.add(mailReceiver);
                        getMailContent(message);
                        String bodyText = bodyTextStringBuffer.get().toString();
                        mailReceiver.setMail_body_text(bodyText);
                        // Writes the receiver back with its read flag and parsed body.
                        MailDatabaseManager.getInstance().insertMailReceiversAsync(mailReceiverList);
                        // The Message itself is handed to the observer.
                        mIsLoadingContent.postValue(new LoadingContentBean(MailUtils.isBlank(bodyText) ? MailResponse.MAIL_NO_CONTENT : MailResponse.MAIL_SUCCESS, MailResponse.MAIL_SUCCESS_DESC, false, message));
                    }
                } catch (MessagingException | IOException e) {
                    e.printStackTrace();
                    mIsLoadingContent.postValue(new LoadingContentBean(MailResponse.MAIL_FAIL, MailResponse.MAIL_FAIL_DESC, false, null));
                } finally {
                    closeConnect(imapFolder, getStoreViaLocalThread());
                }
            }
        }).start();
        // Always returns null; callers read the result from isLoadingMailContent.
        return null;
    }



    @Override
    public LiveData<String> getMailContentImage(final MailAccountBean bean,  final MailReceiver receiver,final List<String> imageId) {
        // Inline images are cached as storePath + content ID with ':' replaced by '_' + ".jpg".
        // Example: ID "img:1" maps to storePath + "img_1.jpg". Cached IDs are posted at once, and
        // only the missing ones cause a server connection.
        this.mailAccountBean = bean;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fileAttach = bean.getStorePath();
                List<String> unHaveImageCid = new ArrayList<>();
                for (int i = 0; i < imageId.size(); i++) {
                    String path = fileAttach + imageId.get(i).replace(":", "_") + ".jpg";
                    if (FileUtil.isExistsFile(path)) {
                        mailContentImageLiveData.postValue(imageId.get(i));
                    } else {
                        unHaveImageCid.add(imageId.get(i));
                    }
                }
                // When every image is cached, no connection is opened.
                if (unHaveImageCid.size() == 0) {
                    return;
                }
                Object objectResult = getImapFolder(receiver.getFolder_type());
                 IMAPFolder imapFolder;
                if (!(objectResult instanceof IMAPFolder)) {
                    return;
                } else {
                    imapFolder = (IMAPFolder) objectResult;
                }
                try {
                    if (imapFolder != null) {
                        Message message = imapFolder.getMessageByUID(receiver.getMail_uiid());

                        if (message != null) {
                            // Only the IDs with no cached file are passed on; each one that
                            // finishes is posted through the listener.
                            MailBodyImage.getInstance(bean.getStorePath()).donwloadContentImage2Local(unHaveImageCid, fileAttach, message, new MailBodyImage.BodyImageListener() {
                                @Override
                                public void onBodyImageListner(String jsSrc) {
                                    mailContentImageLiveData.postValue(jsSrc);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeConnect(imapFolder, getStoreViaLocalThread());
                }
            }
        }).start();



        // Returned at once; values arrive later from the worker thread.
        return mailContentImageLiveData;
    }


    /**
     * 邮件附件 加载和下载
     *
     * @param mailReceiver
     * @return
     */
    @Override
    public LiveData<LoadingAttachBean> getDownLoadingStateLiveData(final MailReceiver mailReceiver, final String fileName, final String md5Name, final String storePath) {

        // Posts a start state at ratio 0, then progress from AttacheFileApi, and a failure state
        // at ratio 0 when the folder can't be opened or an exception is thrown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This first post marks the start at ratio 0.
                LocalDataSource.setOnMainThread(loadingStateLiveData, new LoadingAttachBean(fileName, md5Name, 0, MailResponse.MAIL_ATTACH_LOADING));
                Object objectResult = getImapFolder(mailReceiver.getFolder_type());
                 IMAPFolder imapFolder;

                if (! (objectResult instanceof IMAPFolder)) {
                    LocalDataSource.setOnMainThread(loadingStateLiveData, new LoadingAttachBean(fileName, md5Name, 0, MailResponse.MAIL_ATTACH_LOAD_FIAL));
                    return;
                } else {
                    imapFolder = (IMAPFolder) objectResult;
                }
                try {
                    if (imapFolder != null) {
                        Message message = imapFolder.getMessageByUID(mailReceiver.getMail_uiid());
                        // The message is looked up by the mail's UID and handed to the download
                        // helper as it is.
                        AttacheFileApi.getInstance().saveAttachMent(message, fileName, md5Name, storePath, new AttacheFileApi.AttachDownListener() {
                            @Override
                            public void onAttachDownProgress(int ratio, String fileName, String md5Name) {
                                LocalDataSource.setOnMainThread(loadingStateLiveData, new LoadingAttachBean(fileName, md5Name, ratio, MailResponse.MAIL_ATTACH_LOADING));
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LocalDataSource.setOnMainThread(loadingStateLiveData, new LoadingAttachBean(fileName, md5Name, 0, MailResponse.MAIL_ATTACH_LOAD_FIAL));
                } finally {
                    // Runs on every path after the folder is open, including failures.
                    closeConnect(imapFolder, getStoreViaLocalThread());
                }

            }
        }).start();

        // One LiveData is shared by all downloads. fileName and md5Name tell the observer which
        // attachment an update belongs to; each state is set on the main thread, so none of one
        // download is lost under another's.
        return loadingStateLiveData;
    }

    //获得本地线程共享Store
    private Store getStoreViaLocalThread() {
        // Keeps one Store per thread. The first call on a thread connects and caches it in the
        // ThreadLocal. The cached store stays in the ThreadLocal after closeConnect closes it, so
        // later calls on the same thread get a disconnected store. When connecting fails the
        // store is returned unconnected and not cached, and getImapFolder's own connect then
        // reports the cause.
        Store store = null;
        if (mStoreThreadLocal.get() == null) {
            try {
                Properties properties = _setProperties();//邮箱协议设置
                Session session = Session.getDefaultInstance(properties); // 连接会话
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
     * 获取邮件
     *
     * @param mailAccountBean
     * @return
     */
    @Override
    public LiveData<List<MailReceiver>> getReceiveMailList(MailAccountBean mailAccountBean, MailRequest mailRequest) {
        // A missing account or request reports MAIL_PARAM_ERROR synchronously through setValue, so this must
        // run on the main thread. Otherwise results arrive through isLoadingMailList, and the
        // return value is always null.
        if (null == mailAccountBean || null == mailRequest) {
            // On a missing argument no task is started and mailAccountBean is left unchanged.
            MailResponse mailResponse = new MailResponse(MailResponse.MAIL_PARAM_ERROR);
            mIsLoadingReceiveMailList.setValue(new LoadingBean(mailResponse, mailRequest, false));
            return null;
        }
        this.mailAccountBean = mailAccountBean;
        // Loading is set before the task starts, so observers see the start before any posted
        // result.
        mIsLoadingReceiveMailList.setValue(new LoadingBean(mailRequest, true));
        // execute runs on AsyncTask's shared serial executor, so a second fetch waits for the one
        // before it.
        new FetchMailListTask().execute(mailRequest);
        return null;
    }

    /**
     * 获取邮件详情
     *
     * @param mailAccountBean
     * @return
     */
    @Override
    public LiveData<MailReceiver> getMailDetailLiveData(MailAccountBean mailAccountBean, String folderType, long mailId) {
        // Always returns null.
        return null;
    }


    /**
     * 获取邮件列表
     */
    public LiveData<MailResponse> getReceiveMailResponse(MailAccountBean mailAccountBean, MailRequest mailRequest) {
        // Same as getReceiveMailList, but it also publishes the MAIL_PARAM_ERROR response and always returns
        // the shared response LiveData.
        if (null == mailAccountBean || null == mailRequest) {
            MailResponse mailResponse = new MailResponse(MailResponse.MAIL_PARAM_ERROR);
            mReceiveMailResponse.setValue(mailResponse);
            mIsLoadingReceiveMailList.setValue(new LoadingBean(mailResponse, mailRequest, false));
            return mReceiveMailResponse;
        }
        this.mailAccountBean = mailAccountBean;
        mIsLoadingReceiveMailList.setValue(new LoadingBean(mailRequest, true));
        new FetchMailListTask().execute(mailRequest);
        return mReceiveMailResponse;
    }

    /**
     * 获取远程邮箱邮件,分页
     * 请求类型：1 初始化，2 刷新，3 加载更多
     */
    class FetchMailListTask extends AsyncTask<Object, MailResponse, MailResponse> {

        /**
         * Reads the local newest and oldest UIDs, opens the folder, picks the request type and
         * parses a batch of messages into MailReceiver rows. It then saves them and posts the
         * response to both LiveData fields. Each early return, such as empty folder, no more or no
         * new mail, posts its own response first.
         */
        @Override
        protected MailResponse doInBackground(Object... objects) {

            MailRequest mailRequest = (MailRequest) objects[0];
            String folderType = mailRequest.getFolderType();
            //1 查询本地最新邮件的mailId
            MailReceiver topmailReceiver = MailDatabaseManager.getInstance().queryTopMailReceiverAsync(mailAccountBean.getUser(), folderType);
            // -1 means no local rows for this user and folder, which forces an initial load below.
            Long localMaxMailId = topmailReceiver == null ? -1 : topmailReceiver.getMail_uiid();

            //2 查询本地最老邮件的mailId
            MailReceiver tomailReceiver = MailDatabaseManager.getInstance().queryBottomMailReceiverAsync(mailAccountBean.getUser(), folderType);
            Long localMinMailId = tomailReceiver == null ? -1 : tomailReceiver.getMail_uiid();
            Object objectResult = getImapFolder(folderType);
            IMAPFolder imapFolder;
            if (!(objectResult instanceof IMAPFolder)) {
                // A non-folder result is the Boolean from getImapFolder, true when login failed.
                boolean isAuthError = (boolean) objectResult;
                MailResponse mailResponse = new MailResponse(isAuthError ? MailResponse.MAIL_ACCESS_FAIL : MailResponse.MAIL_FAIL);
                mReceiveMailResponse.postValue(mailResponse);
                mIsLoadingReceiveMailList.postValue(new LoadingBean(mailResponse, mailRequest, false));
                return mailResponse;
            } else {
                imapFolder = (IMAPFolder) objectResult;
            }
            //3 获取网络数据
            try {
                // Messages come in sequence order, oldest first and newest last.
                Message[] netAllMessage = imapFolder.getMessages();
                if (netAllMessage.length == 0) {
                    MailResponse mailResponse = new MailResponse(MailResponse.MAIL_EMPTY);
                    mReceiveMailResponse.postValue(mailResponse);
                    mIsLoadingReceiveMailList.postValue(new LoadingBean(mailResponse, mailRequest, false));
                    return mailResponse;
                }
                // No local data always means TYPE_INIT. With local data, an INIT request is
                // treated as REFRESH, while REFRESH and LOADMORE keep their type.
                if (localMaxMailId == -1) {
                    mailRequest.setRequestType(MailRequest.TYPE_INIT);
                }else {
                    if (MailRequest.TYPE_INIT == mailRequest.getRequestType()) {
                        mailRequest.setRequestType(MailRequest.TYPE_REFRESH);
                    }
                }
                // IMAP UIDs rise with sequence order, so the last message has the highest UID and
                // the first the lowest.
                Long netMaxMailId = imapFolder.getUID(netAllMessage[netAllMessage.length - 1]);
                Long netMinMailId = imapFolder.getUID(netAllMessage[0]);
                List<MailReceiver> mailReceiverList = new ArrayList<>();
                if (MailRequest.TYPE_LOADMORE == mailRequest.getRequestType()) {
                    //已经全部加载完成
                    if (localMinMailId <= netMinMailId) {
                        MailResponse mailResponse = new MailResponse(MailResponse.MAIL_NO_MORE);
                        mReceiveMailResponse.postValue(mailResponse);
                        mIsLoadingReceiveMailList.postValue(new LoadingBean(mailResponse, mailRequest, false));
                        return mailResponse;
                    }
                    int parseProgress = 0;
                    // Range from the server's oldest UID to one below the oldest local UID, so
                    // mails already stored are left out.
                    Message[] netMoreMessages = imapFolder.getMessagesByUID(netMinMailId, localMinMailId - 1);
                    // Walks downward from the highest UID below the local oldest and stops after a page of mails.
                    for (int i = netMoreMessages.length - 1; i >= 0; i--) {
                        Message message = netMoreMessages[i];
                        try {
                            long uiid = imapFolder.getUID(message);
                            MailReceiver mailReceiverTemp = new MailReceiver(uiid, (MimeMessage) message, mailAccountBean);
                            Log.d("","FLAGLV_----TYPE_LOADMORE---parseEmail="+uiid+"     "+folderType +"    "+mailReceiverTemp.getFolder_type()+"   "+imapFolder.getFullName());
                            mailReceiverList.add(mailReceiverTemp);
                            parseProgress++;
                            // Stops after MailResponse.PAGE_SIZE parsed mails; messages that throw
                            // are skipped and don't count.
                            if (parseProgress == MailResponse.PAGE_SIZE) {
                               break;
                            }
                        } catch (MessagingException e) {
                            e.printStackTrace();
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (MailRequest.TYPE_REFRESH == mailRequest.getRequestType()) {
                    //没有新邮件
                    if (localMaxMailId >= netMaxMailId) {
                        MailResponse mailResponse = new MailResponse(MailResponse.MAIL_SUCCESS_NONEW);
                        mReceiveMailResponse.postValue(mailResponse);
                        mIsLoadingReceiveMailList.postValue(new LoadingBean(mailResponse, mailRequest, false));
                        return mailResponse;
                    }
                    int parseProgress = 0;
                    Message[] netNewMessages = imapFolder.getMessagesByUID(localMaxMailId, netMaxMailId);
                    for (int i = 0; i < netNewMessages.length; i++) {
                        Message message = netNewMessages[i];
                        try {
                            long uiid = imapFolder.getUID(message);
                            MailReceiver mailReceiverTemp = new MailReceiver(uiid, (MimeMessage) message, mailAccountBean);
                            Log.d("","FLAGLV_---TYPE_REFRESH----parseEmail="+uiid+"     "+folderType +"    "+localMaxMailId+"   "+imapFolder.getFullName());
                            mailReceiverList.add(mailReceiverTemp);
                            parseProgress++;
                            // 每解析10封保存一次并通知界面
                            if (parseProgress == MailResponse.PROGRESS_SIZE) {
                                parseProgress = 0;
                                // A copy is saved and published, because the working list is
                                // cleared and reused for the next batch.
                                List<MailReceiver> mailReceiverListTemp = new ArrayList<>(mailReceiverList);
                                mailReceiverList.clear();
                                MailDatabaseManager.getInstance().insertMailReceiversAsync(mailReceiverListTemp);
                                // publishProgress delivers the batch to onProgressUpdate on the
                                // main thread.
                                publishProgress(new MailResponse(MailResponse.MAIL_SUCCESS, MailResponse.MAIL_SUCCESS_DESC, mailReceiverListTemp));
                            }
                        } catch (MessagingException e) {
                            e.printStackTrace();
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (MailRequest.TYPE_INIT == mailRequest.getRequestType()) {
                    int parseProgress = 0;
                    // The initial load takes a page of the newest messages by sequence, newest first.
                    for (int i = netAllMessage.length - 1; i >= 0; i--) {
                        Message message = netAllMessage[i];
                        try {
                            long uiid = imapFolder.getUID(message);
                            MailReceiver mailReceiverTemp = new MailReceiver(uiid, (MimeMessage) message, mailAccountBean);
                            Log.d("","FLAGLV_---TYPE_INIT----parseEmail="+uiid+"     "+folderType +"    "+mailReceiverTemp.getFolder_type()+"   "+imapFolder.getFullName());
                            mailReceiverList.add(mailReceiverTemp);
                            parseProgress++;
                            // Stops after MailResponse.PAGE_SIZE parsed mails, counted the same
                            // way as in the older-page load.
                            if (parseProgress == MailResponse.PAGE_SIZE) {
                               break;
                            }
                        } catch (MessagingException e) {
                            e.printStackTrace();
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Saves whatever the chosen branch left in the list: an older page, a first page,
                // or what remains of a refresh.
                MailDatabaseManager.getInstance().insertMailReceiversAsync(mailReceiverList);
                MailResponse mailResponse = new MailResponse(MailResponse.MAIL_SUCCESS, MailResponse.MAIL_SUCCESS_DESC, mailReceiverList);
                mReceiveMailResponse.postValue(mailResponse);
                mIsLoadingReceiveMailList.postValue(new LoadingBean(mailResponse, mailRequest, false));
                return mailResponse;
            } catch (Exception e) {
                e.printStackTrace();
                // In this branch only the loading LiveData gets the failure; mReceiveMailResponse
                // is not posted.
                MailResponse mailResponse = new MailResponse(MailResponse.MAIL_FAIL);
                mIsLoadingReceiveMailList.postValue(new LoadingBean(mailResponse, mailRequest, false));
                return mailResponse;
            } finally {
                // imapFolder is always assigned here, since the non-folder case returns before the
                // try.
                closeConnect(imapFolder, getStoreViaLocalThread());
            }
        }

        @Override
        protected void onProgressUpdate(MailResponse... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread, so setValue is allowed; each refresh batch reaches
            // observers as it is saved.
            mReceiveMailResponse.setValue(values[0]);
        }
    }

    /**
     * 参数define
     *
     * @return
     */
    private Properties _setProperties() {
        // Returns the JVM-wide properties object itself, so these keys are written into it and
        // stay set after the call.
        Properties properties = System.getProperties();   //获取系统环境
        if ("1".equals(mailAccountBean.getSsl())) {
            properties.setProperty("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");// SSL加密
            properties.setProperty("mail.imap.socketFactory.fallback", "false");
        }
        properties.setProperty("mail.imap.socketFactory.port", mailAccountBean.getPort());//设置端口号
        properties.setProperty("mail.imap.port", mailAccountBean.getPort());
        properties.setProperty("mail.imap.host", mailAccountBean.getHost()); //设置邮箱服务器
        properties.setProperty("mail.store.protocol", "imap"); //设置协议
        // Turns off AUTHENTICATE PLAIN, so JavaMail logs in another way.
        properties.put("mail.imap.auth.plain.disable","true");
        return properties;
    }


    //内部关闭方法
    private void closeConnect(IMAPFolder imapFolder, Store store) {
        // Closes without expunging; only deleteMailByUids passes true.
        closeConnect(imapFolder, store, false);
    }

    //内部关闭方法
    private void closeConnect(IMAPFolder imapFolder, Store store, boolean deletedFlaged) {
        // close(expunge) removes messages marked DELETED only when deletedFlaged is true.
        if (imapFolder.isOpen()) {
            try {
                imapFolder.close(deletedFlaged);
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }
        // Skips a null store or one that is already closed.
        if (store != null && store.isConnected()) {
            try {
                store.close();
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }
    }

}
