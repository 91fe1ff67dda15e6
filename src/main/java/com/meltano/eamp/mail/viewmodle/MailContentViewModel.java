/*
 * Exposes one open mail, given by the account and receiver passed in, to the reading screen as
 * LiveData from MailDataRepository. Two inputs are push-style: setClickAttacheBean and
 * getContenImageBean set MutableLiveData values, and switchMap turns each new value into a fresh
 * repository LiveData, so getDownLoadingStateLiveData and getMailContentImageLiveData follow only
 * the latest attachment or cid list. The other getters ask the repository again on each call and
 * return its LiveData directly. flaggedMailByUids and delete act on this one mail with the
 * account's user and password, and the nested Factory keeps the three constructor arguments so
 * ViewModelProvider can build the instance.
 */
package com.meltano.eamp.mail.viewmodle;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;
import android.util.Log;

import com.meltano.eamp.mail.bean.LoadingAttachBean;
import com.meltano.eamp.mail.bean.LoadingContentBean;
import com.meltano.eamp.mail.bean.MailAccountBean;
import com.meltano.eamp.mail.data.MailDataRepository;
import com.meltano.eamp.mail.data.local.entity.AttachmentName;
import com.meltano.eamp.mail.data.local.entity.MailReceiver;

import java.util.List;

public class MailContentViewModel extends ViewModel {

    //邮件存储server
    private MailDataRepository mDataRepository = null;

    /**
     * Account handed to the repository for content, attachments, images, flagging and deletion;
     * its getStorePath value goes with each attachment download request.
     */
    private MailAccountBean mailAccountBean;

    /**
     * The mail being read; its folder type and uid pick it out for the detail lookup, flagging and
     * deletion.
     */
    private MailReceiver mailReceiver;

    //点击某附件获取附件信息
    private final MutableLiveData<AttachmentName> attachmentNameMutableLiveData = new MutableLiveData<>();

    //点击某附件下载UI绑定
    private final LiveData<LoadingAttachBean> loadingAttachBeanLiveData;

    //存储某个html 邮件内容 Cid状态
    private final MutableLiveData<List<String>> contentImageIds = new MutableLiveData<>();

    /**
     * Emits the repository's image result for the latest cid list posted through
     * getContenImageBean.
     */
    private final LiveData<String> contentImageLiveDate;

    public MailContentViewModel(@NonNull MailAccountBean mailAccountBean,
                                @NonNull MailReceiver mailReceiver, @NonNull MailDataRepository dataRepository) {
        Log.d("", "FLAG-----SessionViewModle()");
        this.mDataRepository = dataRepository;
        this.mailAccountBean = mailAccountBean;
        this.mailReceiver = mailReceiver;

        //点击附件后返回该附件的下载状态
        loadingAttachBeanLiveData = Transformations.switchMap(attachmentNameMutableLiveData, new Function<AttachmentName, LiveData<LoadingAttachBean>>() {
            @Override
            public LiveData<LoadingAttachBean> apply(AttachmentName input) {
                Log.d("", "FLAG--------INDEX------Transformations()" + input.attachment_name + MailContentViewModel.this.mailAccountBean.getStorePath());
                // switchMap stops observing the previous attachment's LiveData when a new one is
                // clicked, so the UI follows only the latest; the md5 name goes to the repository
                // together with the display name.
                return MailContentViewModel.this.mDataRepository.getDownLoadingStateLiveData(MailContentViewModel.this.mailReceiver, input.attachment_name, input.md5_name, MailContentViewModel.this.mailAccountBean.getStorePath());
            }
        });

        //根据Cid列表返回邮件内容中的图片
        contentImageLiveDate = Transformations.switchMap(contentImageIds, new Function<List<String>, LiveData<String>>() {
            @Override
            public LiveData<String> apply(List<String> imageId) {
                // Runs for each posted cid list; the repository gets the whole list in one call.
                return MailContentViewModel.this.mDataRepository.getMailContentImage(MailContentViewModel.this.mailAccountBean, MailContentViewModel.this.mailReceiver, imageId);
            }
        });
    }

    /**
     * 获取在读邮件附件信息，完成与UI的绑定
     */
    public LiveData<List<AttachmentName>> getMailAttachmentLiveData() {
        return mDataRepository.getMailAttachmentLiveData(mailAccountBean, mailReceiver);
    }

    public LiveData<String> getMailContentLiveData() {
        // Not cached: each call asks the repository again, so observe the result once rather than
        // calling this repeatedly.
        return mDataRepository.getMailContent4Html(mailAccountBean, mailReceiver);
    }

    public LiveData<String> getMailContentImageLiveData() {
        return contentImageLiveDate;
    }

    /**
     * 获取在读详细信息
     */
    public LiveData<MailReceiver> getMailDetailLiveData() {
        // Looks the mail up by the folder type and uid of the held receiver.
        return mDataRepository.getMailDetialLiveData(mailAccountBean, mailReceiver.getFolder_type(), mailReceiver.getMail_uiid());
    }


    public LiveData<LoadingContentBean> getIsLoadingContent() {
        return mDataRepository.isLoadingMailContent();
    }


    public LiveData<LoadingAttachBean> getDownLoadingStateLiveData() {
        return loadingAttachBeanLiveData;
    }

    public void setClickAttacheBean(AttachmentName attacheBean) {
        // setValue must run on the main thread; each call, even with the same attachment, runs the
        // switchMap function again.
        attachmentNameMutableLiveData.setValue(attacheBean);
    }

    public void getContenImageBean(List<String> imageIds) {
        // postValue can be called from a background thread; lists posted before the main thread
        // runs are merged, so only the last one reaches the switchMap.
        contentImageIds.postValue(imageIds);
    }


    public void flaggedMailByUids() {
        // The repository takes an array of uids, so the single uid is wrapped in a one-element
        // array.
        long[] uiids = {mailReceiver.getMail_uiid()};
        mDataRepository.flaggedMailByUids(mailAccountBean.getUser(), mailAccountBean.getPassword(), mailReceiver.getFolder_type(), uiids);
    }

    public void delete() {
        long[] uiids = {mailReceiver.getMail_uiid()};
        mDataRepository.deleteMailByUids(mailAccountBean.getUser(), mailAccountBean.getPassword(), mailReceiver.getFolder_type(), uiids);
    }

    /**
     * 该静态类是Factory，构造在读的ViewModel
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private MailAccountBean mailAccountBean;
        private MailReceiver mailReceiver;
        private final MailDataRepository mDataRepository;

        public Factory(@NonNull MailAccountBean mailAccountBean, @NonNull MailReceiver mailReceiver, @NonNull MailDataRepository dataRepository) {
            this.mailAccountBean = mailAccountBean;
            this.mailReceiver = mailReceiver;
            this.mDataRepository = dataRepository;
        }

        /**
         * Ignores modelClass and always builds a MailContentViewModel; if another class is
         * requested, the unchecked cast fails at the caller.
         */
        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            //noinspection unchecked
            return (T) new MailContentViewModel(mailAccountBean, mailReceiver, mDataRepository);
        }
    }
}
