/*
 * Answers mail queries from the on-device database through MailDatabaseManager, and reports
 * whether an attachment file is already on disk. Reads are delegated to the database manager,
 * keyed by account user, folder type and mail uid. The attachment check runs on a background
 * thread and posts its result through setOnMainThread into one LiveData shared by every call.
 * Image fetching and content-loading state have no local answer and return null.
 */
package com.meltano.eamp.mail.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Looper;

import com.meltano.eamp.mail.bean.LoadingAttachBean;
import com.meltano.eamp.mail.bean.LoadingBean;
import com.meltano.eamp.mail.bean.LoadingContentBean;
import com.meltano.eamp.mail.bean.MailAccountBean;
import com.meltano.eamp.mail.bean.MailRequest;
import com.meltano.eamp.mail.bean.MailResponse;
import com.meltano.eamp.mail.data.DataSource;
import com.meltano.eamp.mail.data.local.db.MailDatabaseManager;
import com.meltano.eamp.mail.data.local.entity.AttachmentName;
import com.meltano.eamp.mail.data.local.entity.MailReceiver;

import java.io.File;
import java.util.List;

public class LocalDataSource implements DataSource {

    /**
     * Lazily created singleton, the one Injection's shared repository uses.
     */
    private static LocalDataSource INSTANCE = null;

    private final MutableLiveData<LoadingBean> isLocalLoading = new MutableLiveData<>();
    /**
     * One LiveData for all attachment checks; each posted bean names its file, so observers tell
     * results apart by fileName or md5Name.
     */
    private final MutableLiveData<LoadingAttachBean> loadingStateLiveData = new MutableLiveData<>();

    public static LocalDataSource getInstance(){
        if(INSTANCE == null){
            synchronized (LocalDataSource.class){
                if(INSTANCE == null){
                    INSTANCE = new LocalDataSource();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public LiveData<LoadingAttachBean> getDownLoadingStateLiveData(final MailReceiver mailReceiver, final String fileName, final String md5Name, final String storePath) {
        // Each call starts a new thread and returns the LiveData at once; the result arrives later,
        // set on the main thread one by one, so quick checks of several files each reach the
        // observers.
        new Thread(new Runnable(){
            @Override
            public void run() {
                File file = new File(storePath + md5Name);
                if(!file.exists()){
                    // Missing file: progress 0 with the load-failed state.
                    setOnMainThread(loadingStateLiveData, new LoadingAttachBean(fileName, md5Name, 0,MailResponse.MAIL_ATTACH_LOAD_FIAL));
                }else {
                    // File present: progress 100, reported with the attachment-loading code 10.
                    setOnMainThread(loadingStateLiveData, new LoadingAttachBean(fileName, md5Name, 100, MailResponse.MAIL_ATTACH_LOADING));
                }
            }
        }).start();
         return loadingStateLiveData;
    }

    /**
     * Sets the value on the main thread. Unlike postValue, values set one after another are each
     * delivered, none replaced by a later one.
     */
    public static <T> void setOnMainThread(final MutableLiveData<T> liveData, final T value) {
        // Posting to the main looper's queue runs each setValue in order on the UI thread, as
        // setValue requires.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                liveData.setValue(value);
            }
        });
    }

    @Override
    public LiveData<String> getMailContent4Html(MailAccountBean accountBean, final MailReceiver mailReceiver) {
        // Content is looked up by account user and by the mail's folder type and uid.
        return MailDatabaseManager.getInstance().queryMailContentByMailId(accountBean.getUser(), mailReceiver.getFolder_type(), mailReceiver.getMail_uiid());
    }

    @Override
    public LiveData<List<AttachmentName>> getMailAttachmentLiveData(final MailAccountBean mailAccountBean, final MailReceiver mailReceiver) {
        return MailDatabaseManager.getInstance().queryMailAttachList(mailReceiver);
    }

    @Override
    public LiveData<String> getMailContentImage(MailAccountBean accountBean, MailReceiver mailReceiver, List<String> imgIds) {
        // No local source for inline images; the repository asks the remote source for these.
        return null;
    }

    @Override
    public LiveData<LoadingContentBean> isLoadingMailContent() {
        return null;
    }

    @Override
    public LiveData<List<MailReceiver>> getReceiveMailList(MailAccountBean mailAccountBean, MailRequest mailRequest) {
        return MailDatabaseManager.getInstance().getReceiveMailList(mailAccountBean.getUser(),mailRequest);
    }

    @Override
    public LiveData<LoadingBean> isLoadingMailList() {
        // Returned as is; nothing in this class sets a value on it.
        return isLocalLoading;
    }

    @Override
    public void deleteMailByUids(String mailAddress, String mailPwd, String folderType, long[] mailUids) {
        MailDatabaseManager.getInstance().deleteMailByUids(mailAddress, mailPwd, folderType, mailUids);
    }

    @Override
    public void flaggedMailByUids(String mailAddress, String mailPwd, String folderType, long[] mailUids) {
        MailDatabaseManager.getInstance().flaggedMailByUids(mailAddress, mailPwd, folderType, mailUids);
    }

    @Override
    public LiveData<MailReceiver> getMailDetailLiveData(MailAccountBean mailAccountBean, String folderType, long mailId) {
        // Detail is keyed by account user, the given folder type and mail uid.
        return MailDatabaseManager.getInstance().queryMailReceiverLiveData(mailAccountBean.getUser(), folderType, mailId);
    }
}
