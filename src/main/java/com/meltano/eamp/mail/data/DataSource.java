/*
 * Declares the mail operations that both the remote and local sources implement, so the repository
 * can route each call to either side. Queries return LiveData that observers watch for results and
 * loading state. Delete and flag act on a set of mail uids within one folder and return nothing.
 */
package com.meltano.eamp.mail.data;

import android.arch.lifecycle.LiveData;

import com.meltano.eamp.mail.bean.LoadingAttachBean;
import com.meltano.eamp.mail.bean.LoadingBean;
import com.meltano.eamp.mail.bean.LoadingContentBean;
import com.meltano.eamp.mail.bean.MailAccountBean;
import com.meltano.eamp.mail.bean.MailRequest;
import com.meltano.eamp.mail.data.local.entity.AttachmentName;
import com.meltano.eamp.mail.data.local.entity.MailReceiver;

import java.util.List;

public interface DataSource {

    /**
     * Stream of list-loading progress; the repository reads it only from the remote side.
     */
    LiveData<LoadingBean> isLoadingMailList();

    LiveData<LoadingContentBean> isLoadingMailContent();

    LiveData<List<MailReceiver>> getReceiveMailList(MailAccountBean mailAccountBean, MailRequest mailRequest);

    LiveData<MailReceiver> getMailDetailLiveData(MailAccountBean mailAccountBean, String folderType, long mailId);

    LiveData<String> getMailContent4Html(MailAccountBean mailAccountBean, MailReceiver mailReceiver);

    LiveData<List<AttachmentName>> getMailAttachmentLiveData(MailAccountBean mailAccountBean, final MailReceiver mailReceiver);

    /**
     * Reports download state for one attachment whose file is storePath followed by md5Name.
     */
    LiveData<LoadingAttachBean>  getDownLoadingStateLiveData(final MailReceiver mailReceiver, final String fileName, final String md5Name, final String storePath);

    LiveData<String> getMailContentImage(MailAccountBean mailAccountBean, MailReceiver mailReceiver, List<String> imgIds);

    void deleteMailByUids(String mailAddress, String mailPwd, String folderType, long[] mailUids);
    void flaggedMailByUids(String mailAddress, String mailPwd, String folderType, long[] mailUids);
}
