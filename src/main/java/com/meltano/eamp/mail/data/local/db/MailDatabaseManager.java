/*
 * Process-wide singleton that owns the per-user MailDatabase and routes all mail and attachment
 * storage through its two DAOs. createDB must be called first, since the other instance methods
 * all read mDB. Write methods either start a fresh thread per call or, for the Async-suffixed
 * insert, run on the caller's thread; both wrap their DAO calls in one transaction and print
 * exceptions instead of rethrowing them. Most read methods pass straight through, returning
 * LiveData that Room refreshes on table changes or plain results that block the calling thread.
 */
package com.meltano.eamp.mail.data.local.db;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.persistence.room.Room;
import android.content.Context;

import com.meltano.eamp.mail.bean.MailRequest;
import com.meltano.eamp.mail.data.local.entity.AttachmentName;
import com.meltano.eamp.mail.data.local.entity.MailReceiver;
import com.meltano.eamp.mail.utils.MailUtils;

import java.util.ArrayList;
import java.util.List;

public class MailDatabaseManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static MailDatabaseManager INSTANCE = null;

    /**
     * Set to true each time getReceiveMailList is called.
     */
    private final MutableLiveData<Boolean> mIsLoadingReceiveMailList = new MutableLiveData<>();
    private final MutableLiveData<List<MailReceiver>> mReceiveMailList = new MutableLiveData<>();

    private MailDatabase mDB = null;
    /**
     * The user id is appended to this name, so each user gets a separate database file; calling
     * createDB for another user replaces mDB with that user's database.
     */
    private final static String DATABASE_NAME = "hbg-mail-practice-db-9";

    private MailDatabaseManager() {
    }

    public static MailDatabaseManager getInstance() {
        if (INSTANCE == null) {
            synchronized (MailDatabaseManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MailDatabaseManager();
                }
            }
        }
        return INSTANCE;
    }


    /**
     * Must run before any other method here. Building opens nothing, so it runs on the caller's
     * thread and mDB is set when it returns.
     */
    public void createDB(final Context context, String userId) {
        mDB = Room.databaseBuilder(context.getApplicationContext(), MailDatabase.class, DATABASE_NAME + userId)
                .build();
    }

    /**
     * Returns at once; the uid array is copied into a List for the IN query, and the matched rows
     * are read and deleted in one transaction on a new thread. Uids with no stored row are
     * ignored, and an exception rolls the delete back.
     */
    public void deleteMailByUids(final String mailAddress, final String mailPwd, final String folderType, final long[] uids) {
        if (uids == null || uids.length == 0) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mDB.beginTransaction();
                try {
                    List<Long> uidList = new ArrayList<Long>();
                    for (int i = 0; i < uids.length; i++) {
                        uidList.add(uids[i]);
                    }
                    List<MailReceiver> mailReceivers =
                            mDB.mailReceiverDao().queryMailListInUids(mailAddress, folderType, uidList);
                    if (mailReceivers != null && mailReceivers.size() > 0) {
                        mDB.mailReceiverDao().delete(mailReceivers);
                    }
                    mDB.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mDB.endTransaction();
                }
            }
        });
        thread.start();

    }

    /**
     * Same threading and transaction pattern as the delete above, but reads rows with the array
     * query and writes them back with one batch update.
     */
    public void flaggedMailByUids(final String mailAddress, final String mailPwd, final String folderType, final long[] uids) {
        if (uids == null || uids.length == 0) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mDB.beginTransaction();
                try {
                    List<MailReceiver> mailReceivers = mDB
                            .mailReceiverDao().queryMailListInUidsArray(mailAddress, folderType, uids);
                    if (mailReceivers != null && mailReceivers.size() > 0) {
                        for (MailReceiver mailReceiver : mailReceivers) {
                            // "1" becomes "0" and any other value becomes "1"; a null is_mark
                            // throws here, so the catch skips setTransactionSuccessful and no row
                            // in the batch is updated.
                            mailReceiver.setIs_mark(mailReceiver.getIs_mark().equals("1") ? "0" : "1");
                        }
                        mDB.mailReceiverDao().updata(mailReceivers);
                    }
                    mDB.setTransactionSuccessful();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mDB.endTransaction();
                }
            }
        });
        thread.start();
    }

    /**
     * Writes the mails and then every attachment they carry in one outer transaction on a new
     * thread, so mails and attachments land together or not at all. The list is read on the worker
     * thread after this returns, so later changes by the caller may be seen; separate calls run on
     * separate threads with no ordering between them.
     */
    public void insertMailReceivers(final List<MailReceiver> mailReceiverList) {
        if (mailReceiverList == null || mailReceiverList.size() == 0) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mDB.beginTransaction();
                try {

                    mDB.mailReceiverDao().insertMailReceivers(mailReceiverList);
                    List<AttachmentName> attachmentNameList = new ArrayList<>();
                    for (MailReceiver mailReceiver : mailReceiverList) {
                        List<AttachmentName> oneMailAttachsList = mailReceiver.getAttachSimpleInfo();
                        if (oneMailAttachsList != null && oneMailAttachsList.size() > 0) {
                            attachmentNameList.addAll(oneMailAttachsList);
                        }
                    }
                    // Runs even when no mail has attachments; an empty list makes this insert a
                    // no-op.
                    mDB.attachmentNameDao().insertMailAttachs(attachmentNameList);
                    mDB.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mDB.endTransaction();
                }
            }
        });
        thread.start();
    }

    /**
     * Same work as insertMailReceivers but on the calling thread; Room by default throws when the
     * database is used from the main thread, so call it from a background thread. Failures are
     * printed and rolled back, never rethrown.
     */
    public void insertMailReceiversAsync(final List<MailReceiver> mailReceiverList) {
        if (mailReceiverList == null || mailReceiverList.size() == 0) {
            return;
        }
        mDB.beginTransaction();
        try {
            mDB.mailReceiverDao().insertMailReceivers(mailReceiverList);
            List<AttachmentName> attachmentNameList = new ArrayList<>();
            for (MailReceiver mailReceiver : mailReceiverList) {
                List<AttachmentName> oneMailAttachsList = mailReceiver.getAttachSimpleInfo();
                if (oneMailAttachsList != null && oneMailAttachsList.size() > 0) {
                    attachmentNameList.addAll(oneMailAttachsList);
                }
            }
            mDB.attachmentNameDao().insertMailAttachs(attachmentNameList);
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
        }
    }

    /**
     * These blocking reads return whatever the DAO returns: a count of zero or a null row when the
     * folder holds no mail.
     */
    public int quertyMailCountAsync(String address, String folderType) {
        return mDB.mailReceiverDao().queryMailCount(address, folderType);
    }

    public MailReceiver queryTopMailReceiverAsync(String address, String folderType) {
        return mDB.mailReceiverDao().queryTopMailReceiver(address, folderType);
    }

    public MailReceiver queryBottomMailReceiverAsync(String address, String folderType) {
        return mDB.mailReceiverDao().queryBottomMailReceiver(address, folderType);
    }

    public MailReceiver queryMailReceiverByMailId(String address, String folder, long uiid) {
        return mDB.mailReceiverDao().queryMailReceiver(address, folder, uiid);
    }

    public LiveData<String> queryMailContentByMailId(String address, String folder, long uiid) {
        return mDB.mailReceiverDao().queryMailReceiverContent(address, folder, uiid);
    }

    public LiveData<MailReceiver> queryMailReceiverLiveData(String address, String folder, long uiid) {
        return mDB.mailReceiverDao().queryMailReceiverLiveData(address, folder, uiid);
    }

    public List<Long> queryMailUidListByAreaAsync(String address, String folder, long topIndex, long bottonIndex) {
        return mDB.mailReceiverDao().queryMailUidListByArea(address, folder, topIndex, bottonIndex);
    }


    public List<MailReceiver> queryMailListInUidsAsync(String address, String folder, List<Long> uidList) {
        return mDB.mailReceiverDao().queryMailListInUids(address, folder, uidList);
    }

    public List<MailReceiver> queryMailListInUidsArrayAsync(String address, String folder, long[] uidList) {
        return mDB.mailReceiverDao().queryMailListInUidsArray(address, folder, uidList);
    }

    public void delete(List<MailReceiver> mailReceivers) {
        mDB.mailReceiverDao().delete(mailReceivers);
    }

    /**
     * Picks one of four LiveData queries by the request's filter type, falling back to the whole
     * folder for any other value, null included. LiveData.setValue requires the main thread, so
     * this must be called from it.
     */
    public LiveData<List<MailReceiver>> getReceiveMailList(String address, MailRequest mailRequest) {
        mIsLoadingReceiveMailList.setValue(true);

        if ("attach".equals(mailRequest.getFilerType())) {
            return mDB.mailReceiverDao().queryMailLiveDataListHasAttach(address, mailRequest.getFolderType(), "1");
        } else if ("unread".equals(mailRequest.getFilerType())) {
            return mDB.mailReceiverDao().queryMailLiveDataListUnRead(address, mailRequest.getFolderType(), "0");
        } else if ("mark".equals(mailRequest.getFilerType())) {
            return mDB.mailReceiverDao().queryMailLiveDataListMraked(address, mailRequest.getFolderType(), "1");
        } else {
            return mDB.mailReceiverDao().queryMailLiveDataList(address, mailRequest.getFolderType());
        }
    }

    /**
     * Returns null, not an empty list, for a blank key. The key is wrapped as a substring pattern,
     * so "bob" becomes "%bob%"; SQLite LIKE ignores ASCII case, and any % or _ in the key acts as
     * a wildcard. An unknown searchType searches all six columns, while a null one throws.
     */
    public List<MailReceiver> searchMailListByKeyAndTypeAsync(String address, String key, String searchType) {

        if (MailUtils.isBlank(key)) {
            return null;
        }
        if (searchType.equals("receiver")) {
            return mDB.mailReceiverDao().searchMailReceiverListByReceive(address, "%" + key + "%");
        }
        if (searchType.equals("sender")) {
            return mDB.mailReceiverDao().searchMailReceiverListBySender(address, "%" + key + "%");
        }
        if (searchType.equals("subject")) {
            return mDB.mailReceiverDao().searchMailReceiverListBySubject(address, "%" + key + "%");
        } else {
            return mDB.mailReceiverDao().searchMailReceiverList(address, "%" + key + "%");
        }
    }

    public MailReceiver testqueryMailReceiver(String address, String folder, long uiid) {
        return mDB.mailReceiverDao().queryMailReceiver(address, folder, uiid);
    }

    public List<MailReceiver> testqueryMailReceiverListByArea(String address, String folder, long end, long start) {
        return mDB.mailReceiverDao().queryMailReceiverListByArea(address, folder, end, start);
    }

    /**
     * A null mail is ignored rather than passed to the DAO.
     */
    public void testdelete(MailReceiver mailReceivers) {
        if (mailReceivers != null) {
            mDB.mailReceiverDao().deleteOne(mailReceivers);
        }
    }

    /**
     * Takes the mail's address, folder and uid to fetch its attachment rows as LiveData that
     * updates after later attachment inserts.
     */
    public LiveData<List<AttachmentName>> queryMailAttachList(MailReceiver mailReceiver) {
        final String address = mailReceiver.getUser_address();
        final String folder = mailReceiver.getFolder_type();
        final long mailUiid = mailReceiver.getMail_uiid();
        return mDB.attachmentNameDao().queryMailAttachList(mailUiid, address, folder);
    }


}
