/*
 * Implements the attachment DAO on a RoomDatabase. The constructor builds an insertion adapter
 * that binds each AttachmentName field to a placeholder, and the insert method runs that adapter
 * inside a transaction. The query method binds its three filters into a pooled statement and wraps
 * the read in a ComputableLiveData, which reruns it whenever the invalidation tracker reports a
 * write to AttachmentName.
 */
package com.meltano.eamp.mail.data.local.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.meltano.eamp.mail.data.local.entity.AttachmentName;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AttacheNameDao_Impl implements AttacheNameDao {
  private final RoomDatabase __db;

  /**
   * Built once per DAO and reused for every batch insert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAttachmentName;

  public AttacheNameDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAttachmentName = new EntityInsertionAdapter<AttachmentName>(__db) {
      @Override
      public String createQuery() {
        // The six placeholders follow this column order, which bind must match index for index; a
        // row clashing on a unique key is deleted and replaced.
        return "INSERT OR REPLACE INTO `AttachmentName`(`mail_uiid`,`user_address`,`folder_type`,`attachment_name`,`attachment_size`,`md5_name`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AttachmentName value) {
        // Each nullable field is bound as SQL NULL explicitly, because the platform's bindString
        // rejects a null value.
        if (value.mail_uiid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.mail_uiid);
        }
        if (value.user_address == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.user_address);
        }
        if (value.folder_type == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.folder_type);
        }
        if (value.attachment_name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.attachment_name);
        }
        if (value.attachment_size == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.attachment_size);
        }
        if (value.md5_name == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.md5_name);
        }
      }
    };
  }

  @Override
  public void insertMailAttachs(List<AttachmentName> attachmentNameList) {
    // The whole list goes in under one transaction, so a failure part way leaves none of it;
    // inside an outer transaction, as the manager calls it, Android nests it, and an inner end
    // without success fails the outer one too.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAttachmentName.insert(attachmentNameList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<AttachmentName>> queryMailAttachList(long mailUiid, String address,
      String folder) {
    final String _sql = "SELECT * FROM AttachmentName WHERE mail_uiid=? AND user_address=? AND folder_type=?";
    // Pooled statement sized for three arguments; it is kept for the LiveData's lifetime so every
    // recompute can rerun it, and is released only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mailUiid);
    _argIndex = 2;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 3;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    return new ComputableLiveData<List<AttachmentName>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<AttachmentName> compute() {
        // The observer is registered lazily on the first compute and only once; being weak, it
        // does not keep this LiveData alive, and any write to AttachmentName, even to rows outside
        // these filters, triggers a fresh compute.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("AttachmentName") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Indexes are resolved once per cursor before the loop; a missing column throws instead
          // of reading the wrong field.
          final int _cursorIndexOfMailUiid = _cursor.getColumnIndexOrThrow("mail_uiid");
          final int _cursorIndexOfUserAddress = _cursor.getColumnIndexOrThrow("user_address");
          final int _cursorIndexOfFolderType = _cursor.getColumnIndexOrThrow("folder_type");
          final int _cursorIndexOfAttachmentName = _cursor.getColumnIndexOrThrow("attachment_name");
          final int _cursorIndexOfAttachmentSize = _cursor.getColumnIndexOrThrow("attachment_size");
          final int _cursorIndexOfMd5Name = _cursor.getColumnIndexOrThrow("md5_name");
          // Presized from the row count; an empty result yields an empty list, never null.
          final List<AttachmentName> _result = new ArrayList<AttachmentName>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AttachmentName _item;
            _item = new AttachmentName();
            _item.mail_uiid = _cursor.getString(_cursorIndexOfMailUiid);
            _item.user_address = _cursor.getString(_cursorIndexOfUserAddress);
            _item.folder_type = _cursor.getString(_cursorIndexOfFolderType);
            _item.attachment_name = _cursor.getString(_cursorIndexOfAttachmentName);
            _item.attachment_size = _cursor.getString(_cursorIndexOfAttachmentSize);
            _item.md5_name = _cursor.getString(_cursorIndexOfMd5Name);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
