/*
 * Backs the mail list screen: getMailListFromFolder sets a MailRequest, and switchMap points
 * mailListLiveData at the repository's list for that request, so observers see only the latest
 * folder. The account is built once in the constructor from the given account name and password
 * and reused for loading, deleting and flagging. The loading state comes straight from the
 * repository, and the nested Factory keeps the constructor arguments so ViewModelProvider can
 * create the instance.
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

import com.meltano.eamp.mail.bean.LoadingBean;
import com.meltano.eamp.mail.bean.MailAccountBean;
import com.meltano.eamp.mail.bean.MailRequest;
import com.meltano.eamp.mail.data.MailDataRepository;
import com.meltano.eamp.mail.data.local.entity.MailReceiver;

import java.util.List;

public class MailListViewModel extends ViewModel {

    //邮件存储server
    private MailDataRepository mDataRepository = null;

    /**
     * Built from the constructor's account and password; the list query and the delete and flag
     * calls all use it.
     */
    private MailAccountBean mailAccountBean;

    //收件箱文件夹类型
    private final MutableLiveData<MailRequest> folderTypeData = new MutableLiveData<>();

    //收件箱数据绑定
    private final LiveData<List<MailReceiver>> mailListLiveData;

    public MailListViewModel(@NonNull String accout, @NonNull String pwd, @NonNull MailDataRepository dataRepository) {
        Log.d("", "FLAG-----SessionViewModle()");
        this.mDataRepository = dataRepository;
        this.mailAccountBean = new MailAccountBean(accout, pwd);
        //返回收件箱 对于item数据的更新监听
        mailListLiveData = Transformations.switchMap(folderTypeData, new Function<MailRequest, LiveData<List<MailReceiver>>>() {
            @Override
            public LiveData<List<MailReceiver>> apply(MailRequest input) {
                Log.d("", "FLAG--------INDEX------Transformations()" + input.getFolderType());
                // Runs for each new request; the previous request's LiveData is no longer
                // observed, so a late result for an earlier folder is not shown.
                return mDataRepository.getReceiveMailList(mailAccountBean, input);
            }
        });
    }

    /**
     * notice LiveDate 的数据绑定放在Activity 中
     */
    public LiveData<List<MailReceiver>> getMailListLiveData() {
        // Emits nothing until getMailListFromFolder has set a first request.
        return mailListLiveData;
    }

    public LiveData<LoadingBean> getIsLoadingMailList() {
        return mDataRepository.isLoadingMailList();
    }

    public void getMailListFromFolder(MailRequest mailRequest) {
        // setValue must be called on the main thread.
        folderTypeData.setValue(mailRequest);
    }

    /**
     * 删除收件箱邮件
     */
    public void deleteMailByUids(String folderType, long[] uids) {
        // Acts on the folder and uids passed in, not on a held selection, so one call can cover
        // several mails.
        mDataRepository.deleteMailByUids(mailAccountBean.getUser(), mailAccountBean.getPassword(), folderType, uids);
    }

    /**
     * 标记收件箱邮件
     */
    public void flaggedMailByUids(String folderType, long[] uids) {
        mDataRepository.flaggedMailByUids(mailAccountBean.getUser(), mailAccountBean.getPassword(), folderType, uids);
    }


    /**
     * 该静态类是Factory，构造收件箱的ViewModel
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final String accout;
        private final String pwd;
        private final MailDataRepository mDataRepository;

        public Factory(@NonNull String accout, @NonNull String pwd, @NonNull MailDataRepository dataRepository) {
            this.accout = accout;
            this.pwd = pwd;
            this.mDataRepository = dataRepository;
        }

        /**
         * Ignores modelClass and always builds a MailListViewModel.
         */
        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            //noinspection unchecked
            return (T) new MailListViewModel(accout, pwd, mDataRepository);
        }
    }
}
