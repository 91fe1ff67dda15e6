/*
 * Room DAO over the MailReceiver table, where nearly every query is scoped to one account address
 * and folder. Blocking queries return plain rows, lists or counts and must run off the main
 * thread, while LiveData queries rerun when the table changes. Flag columns such as is_read,
 * is_mark and is_attachment are compared as strings, and the search queries take LIKE patterns
 * built by the caller.
 */
package com.meltano.eamp.mail.data.local.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.meltano.eamp.mail.data.local.entity.MailReceiver;

import java.util.List;

@Dao
public interface MailReceiverDao {

    /**
     * Returns a single row although several may match; Room keeps the first, which ORDER BY makes
     * the lowest mail_uiid, and emits null when none match.
     */
    @Query("SELECT * FROM MailReceiver WHERE user_address=:address AND folder_type=:folder AND is_read=:read ORDER BY mail_uiid")
    LiveData<MailReceiver> queryUnreader(String address, String folder, String read);

    /**
     * Blocking; returns null when no row has this uid.
     */
    @Query("SELECT * FROM MailReceiver WHERE user_address=:address AND folder_type=:folder AND mail_uiid=:uiid")
    MailReceiver queryMailReceiver(String address, String folder, long uiid);

    @Query("SELECT * FROM MailReceiver WHERE user_address=:address AND folder_type=:folder AND mail_uiid=:uiid")
    LiveData<MailReceiver> queryMailReceiverLiveData(String address, String folder, long uiid);

    @Query("SELECT mail_body_text FROM MailReceiver WHERE user_address=:address AND folder_type=:folder AND mail_uiid=:uiid")
    LiveData<String> queryMailReceiverContent(String address, String folder, long uiid);

    /**
     * Only the first row is kept, so DESC yields the highest uid: with uids 7, 10 and 42 stored,
     * this returns 42 and the ascending query below returns 7.
     */
    @Query("SELECT * FROM MailReceiver WHERE user_address=:address AND folder_type=:folder  ORDER BY mail_uiid DESC ")
    MailReceiver queryTopMailReceiver(String address, String folder);

    @Query("SELECT * FROM MailReceiver WHERE user_address=:address AND folder_type=:folder  ORDER BY mail_uiid ASC ")
    MailReceiver queryBottomMailReceiver(String address, String folder);

    @Query("SELECT COUNT(*) FROM MailReceiver WHERE user_address=:address AND folder_type=:folder")
    int queryMailCount(String address, String folder);

    /**
     * BETWEEN includes both bounds, so bounds 5 and 8 match the stored uids from 5 through 8; a
     * lower bound above the upper matches nothing.
     */
    @Query("SELECT mail_uiid FROM MailReceiver WHERE user_address=:address AND folder_type=:folder AND mail_uiid BETWEEN :bottonIndex AND :topIndex")
    List<Long> queryMailUidListByArea(String address, String folder, long bottonIndex, long topIndex);

    @Query("SELECT * FROM MailReceiver WHERE user_address=:address AND folder_type=:folder AND mail_uiid BETWEEN :bottonIndex AND :topIndex")
    List<MailReceiver> queryMailReceiverListByArea(String address, String folder, long bottonIndex, long topIndex);

    /**
     * Room expands the list or array into one placeholder per element; the two methods differ only
     * in argument type.
     */
    @Query("SELECT * FROM MailReceiver WHERE user_address=:address AND folder_type=:folder AND mail_uiid IN (:uidList)")
    List<MailReceiver> queryMailListInUids(String address, String folder, List<Long> uidList);

    @Query("SELECT * FROM MailReceiver WHERE user_address=:address AND folder_type=:folder AND mail_uiid IN (:uidList)")
    List<MailReceiver> queryMailListInUidsArray(String address, String folder, long[] uidList);

    @Query("SELECT * FROM MailReceiver WHERE user_address=:address AND folder_type=:folder  ORDER BY mail_uiid DESC ")
    LiveData<List<MailReceiver>> queryMailLiveDataList(String address, String folder);

    /**
     * The flag argument is matched as text; the manager passes "1" for attachment and marked mails
     * and "0" for unread.
     */
    @Query("SELECT * FROM MailReceiver WHERE user_address=:address AND folder_type=:folder  AND is_attachment=:attach ORDER BY mail_uiid DESC ")
    LiveData<List<MailReceiver>> queryMailLiveDataListHasAttach(String address, String folder, String attach);

    @Query("SELECT * FROM MailReceiver WHERE user_address=:address AND folder_type=:folder  AND is_mark=:marked ORDER BY mail_uiid DESC ")
    LiveData<List<MailReceiver>> queryMailLiveDataListMraked(String address, String folder, String marked);

    @Query("SELECT * FROM MailReceiver WHERE user_address=:address AND folder_type=:folder  AND is_read=:reader ORDER BY mail_uiid DESC ")
    LiveData<List<MailReceiver>> queryMailLiveDataListUnRead(String address, String folder, String reader);

    /**
     * Unlike the folder queries, searches span every folder of the address; key must already carry
     * its wildcards, and send_date is matched as text like the other columns.
     */
    @Query("SELECT * FROM MailReceiver WHERE user_address=:address AND (send_user_name LIKE :key OR send_user_address LIKE:key OR send_date LIKE:key OR mail_subject LIKE:key OR to_person_name LIKE:key OR cc_person_name LIKE:key)ORDER BY mail_uiid DESC ")
    List<MailReceiver> searchMailReceiverList(String address, String key);

    @Query("SELECT * FROM MailReceiver WHERE user_address=:address AND (to_person_name LIKE :key OR cc_person_name LIKE:key ) ORDER BY mail_uiid DESC ")
    List<MailReceiver> searchMailReceiverListByReceive(String address, String key);

    @Query("SELECT * FROM MailReceiver WHERE user_address=:address AND (send_user_name LIKE :key OR send_user_address LIKE:key ) ORDER BY mail_uiid DESC ")
    List<MailReceiver> searchMailReceiverListBySender(String address, String key);

    @Query("SELECT * FROM MailReceiver WHERE user_address=:address AND (mail_subject LIKE :key )ORDER BY mail_uiid DESC ")
    List<MailReceiver> searchMailReceiverListBySubject(String address, String key);

    /**
     * Rows that clash on a unique key are replaced rather than failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMailReceivers(List<MailReceiver> mailReceiverList);

    /**
     * Update and delete match rows by the entity's primary key; list entries with no matching row
     * are skipped without error.
     */
    @Update
    void updata(List<MailReceiver> mailReceivers);

    @Delete
    void delete(List<MailReceiver> mailReceivers);
    @Delete
    void deleteOne(MailReceiver mailReceiver);


}
