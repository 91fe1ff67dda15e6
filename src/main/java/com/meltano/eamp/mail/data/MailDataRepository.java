/*
 * Sits between callers and the two data sources, deciding for each mail operation which side
 * answers. Reads of the list and of HTML content call the remote source, then return the local
 * LiveData. Detail and attachment lists come from the local side alone, and images and loading
 * state from the remote side alone. Attachment state depends on whether the file already exists on
 * disk, and writes go to the local source first, then the remote one.
 */
package com.meltano.eamp.mail.data;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.meltano.eamp.mail.bean.LoadingAttachBean;
import com.meltano.eamp.mail.bean.LoadingBean;
import com.meltano.eamp.mail.bean.LoadingContentBean;
import com.meltano.eamp.mail.bean.MailAccountBean;
import com.meltano.eamp.mail.bean.MailRequest;
import com.meltano.eamp.mail.data.local.entity.AttachmentName;
import com.meltano.eamp.mail.data.local.entity.MailReceiver;

import java.io.File;
import java.util.List;

public class MailDataRepository {

    private final DataSource mRemoteDataSource;
    private final DataSource mLocalDataSource;

    /**
     * Shared instance handed out by getInstance, built from whichever sources the first call
     * passes.
     */
    private static MailDataRepository INSTANCE = null;

    public MailDataRepository(@NonNull DataSource remoteDataSource, @NonNull DataSource localDataSource) {
        this.mRemoteDataSource = remoteDataSource;
        this.mLocalDataSource = localDataSource;
    }

    /**
     * Double-checked creation under the class lock; after the first call the arguments are ignored
     * and the existing repository is returned.
     */
    static MailDataRepository getInstance(@NonNull DataSource remoteDataSource, @NonNull DataSource localDataSource) {
        if (INSTANCE == null) {
            synchronized (MailDataRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MailDataRepository(remoteDataSource, localDataSource);
                }
            }
        }
        return INSTANCE;
    }

    public LiveData<List<MailReceiver>> getReceiveMailList(MailAccountBean mailAccountBean, MailRequest mailRequest) {
        // The remote call's LiveData is dropped; only the local list is returned to the caller.
        mRemoteDataSource.getReceiveMailList(mailAccountBean, mailRequest);
        return mLocalDataSource.getReceiveMailList(mailAccountBean, mailRequest);
    }

    public LiveData<MailReceiver> getMailDetialLiveData(final MailAccountBean mailAccountBean , String folderType, long uiid){
        return  mLocalDataSource.getMailDetailLiveData(mailAccountBean, folderType, uiid);
    }

    public LiveData<List<AttachmentName>> getMailAttachmentLiveData(final MailAccountBean mailAccountBean, final MailReceiver mailReceiver){
        return mLocalDataSource.getMailAttachmentLiveData(mailAccountBean, mailReceiver);
    }


    public LiveData<LoadingAttachBean>  getDownLoadingStateLiveData(final MailReceiver mailReceiver, final String fileName, final String md5Name, final String storePath){
        // Paths are joined by plain concatenation, so storePath must end with a separator: "dir/"
        // + "name" gives dir/name, while "dir" + "name" gives dirname.
        File file = new File(storePath + md5Name);
        // An existing file is answered locally without the server; otherwise the remote source
        // handles the download.
        if(file.exists()){
            return mLocalDataSource.getDownLoadingStateLiveData(mailReceiver, fileName, md5Name, storePath);
        }else{
            return mRemoteDataSource.getDownLoadingStateLiveData( mailReceiver,  fileName,  md5Name,  storePath);
        }
    }

    public LiveData<String> getMailContent4Html(final MailAccountBean mailAccountBean, MailReceiver mailReceiver){
        // Same pattern as the list: the remote call's LiveData is dropped and the local content
        // LiveData is returned.
        mRemoteDataSource.getMailContent4Html(mailAccountBean, mailReceiver);
        return mLocalDataSource.getMailContent4Html(mailAccountBean, mailReceiver);
    }

    public  LiveData<String> getMailContentImage(MailAccountBean accountBean, MailReceiver mailReceiver, List<String> imgIds){
        return mRemoteDataSource.getMailContentImage(accountBean, mailReceiver, imgIds);
    }

    public  LiveData<LoadingBean> isLoadingMailList(){
        return mRemoteDataSource.isLoadingMailList();
    }

    public  LiveData<LoadingContentBean> isLoadingMailContent(){
        return mRemoteDataSource.isLoadingMailContent();
    }

    /**
     * The local copy is changed before the remote call is made.
     */
    public void deleteMailByUids(String mailAddress, String mailPwd, String folderType, long[] mailUids){
        mLocalDataSource.deleteMailByUids(mailAddress, mailPwd, folderType, mailUids);
        mRemoteDataSource.deleteMailByUids(mailAddress, mailPwd, folderType, mailUids);
    }
    public void flaggedMailByUids(String mailAddress, String mailPwd, String folderType, long[] mailUids){
        mLocalDataSource.flaggedMailByUids(mailAddress, mailPwd, folderType, mailUids);
        mRemoteDataSource.flaggedMailByUids(mailAddress, mailPwd, folderType, mailUids);
    }
}
