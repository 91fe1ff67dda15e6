/*
 * Room DAO for attachment rows: one LiveData query returns every attachment stored for a given
 * mail uid, account address and folder, and one batch insert writes attachment rows, replacing any
 * that clash.
 */
package com.meltano.eamp.mail.data.local.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.meltano.eamp.mail.data.local.entity.AttachmentName;

import java.util.List;

@Dao
public interface AttacheNameDao {

    @Query("SELECT * FROM AttachmentName WHERE mail_uiid=:mailUiid AND user_address=:address AND folder_type=:folder")
    LiveData<List<AttachmentName>> queryMailAttachList(long mailUiid, String address, String folder);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMailAttachs(List<AttachmentName> attachmentNameList);
}
