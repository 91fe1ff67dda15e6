/*
 * Implements MailReceiverDao on top of a Room RoomDatabase, mapping MailReceiver objects to rows
 * of the MailReceiver table and back. Writes go through three adapters built once in the
 * constructor: one INSERT OR REPLACE, one DELETE and one UPDATE OR ABORT. Each public write method
 * wraps its adapter call in a transaction, so a batch commits or rolls back as a whole. Reads bind
 * their arguments into a pooled RoomSQLiteQuery, run it, and copy each cursor row column by column
 * into a new MailReceiver. Methods returning LiveData defer the query into a ComputableLiveData
 * that re-runs it whenever the MailReceiver table is invalidated; the others run at once and
 * release their statement before returning.
 */
package com.meltano.eamp.mail.data.local.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.meltano.eamp.mail.data.local.entity.MailReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Every field is final and set in the constructor, so one instance serves all calls against the
 * same database. Rows are always identified by the trio mail_uiid, user_address and folder_type,
 * the three columns that both the delete and the update statements match on. Nearly every read is
 * also scoped by user_address, so rows stored under one address never appear in another address's
 * results.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class MailReceiverDao_Impl implements MailReceiverDao {
  // Database that every statement runs against. It supplies the beginTransaction/endTransaction
  // pair used by the write methods and the invalidation tracker that the LiveData queries
  // subscribe to, so all of them see the same connection and the same change notifications.
  private final RoomDatabase __db;

  // Binds a MailReceiver into the fourteen-column INSERT OR REPLACE statement. It is used only by
  // insertMailReceivers, which supplies the surrounding transaction.
  private final EntityInsertionAdapter __insertionAdapterOfMailReceiver;

  // Binds the three key columns of a MailReceiver into a DELETE. It is shared by delete and
  // deleteOne, so both remove rows by exactly the same match rule.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMailReceiver;

  // Binds a MailReceiver into an UPDATE that rewrites all fourteen columns of the row matching its
  // key. It is used only by updata.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMailReceiver;

  // Only builds the three adapters around the given database; no SQL is executed while
  // constructing. Each adapter pairs a createQuery text with a bind method, and the placeholder
  // positions in one must line up exactly with the bind indexes in the other.
  public MailReceiverDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column list in the INSERT and the bind indexes 1 to 14 below follow the same order.
    // Adding a column to MailReceiver means extending the list, the VALUES placeholders and the
    // bind calls together, or values land in the wrong columns.
    this.__insertionAdapterOfMailReceiver = new EntityInsertionAdapter<MailReceiver>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that collides with an existing one on a uniqueness constraint
        // makes SQLite delete the old row and insert the new one instead of raising an error.
        // Re-inserting a mail therefore overwrites every column, including flags such as is_read,
        // with the values carried by the new object.
        return "INSERT OR REPLACE INTO `MailReceiver`(`mail_uiid`,`user_address`,`folder_type`,`send_user_name`,`send_user_address`,`send_date`,`mail_subject`,`mail_body_text`,`to_person_name`,`cc_person_name`,`is_read`,`is_attachment`,`is_open_mail`,`is_mark`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MailReceiver value) {
        // mail_uiid is a boxed Long. It is tested for null before bindLong because unboxing a null
        // Long would throw a NullPointerException; a null uid is stored as SQL NULL instead.
        if (value.mail_uiid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.mail_uiid);
        }
        // Each string field is checked so that a null is written with bindNull rather than being
        // handed to bindString. The same pattern repeats for every remaining column up to index
        // 14.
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
        if (value.send_user_name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.send_user_name);
        }
        if (value.send_user_address == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.send_user_address);
        }
        if (value.send_date == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.send_date);
        }
        if (value.mail_subject == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.mail_subject);
        }
        if (value.mail_body_text == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.mail_body_text);
        }
        if (value.to_person_name == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.to_person_name);
        }
        if (value.cc_person_name == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.cc_person_name);
        }
        // is_read, is_attachment, is_open_mail and is_mark are stored as strings, not booleans.
        // The filtering queries further down compare them with plain string equality, so the exact
        // text written here must match what callers later pass as reader, marked, attach or read.
        if (value.is_read == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.is_read);
        }
        if (value.is_attachment == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.is_attachment);
        }
        if (value.is_open_mail == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.is_open_mail);
        }
        if (value.is_mark == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.is_mark);
        }
      }
    };
    // The deletion adapter matches a row only on the three key columns; the other eleven fields of
    // the passed object are ignored. An object holding stale subject or flags still deletes the
    // right row as long as its key fields are correct.
    this.__deletionAdapterOfMailReceiver = new EntityDeletionOrUpdateAdapter<MailReceiver>(__db) {
      @Override
      public String createQuery() {
        // In SQL, comparing a column with a NULL parameter via = is never true. A MailReceiver
        // whose mail_uiid, user_address or folder_type is null therefore deletes nothing, and no
        // error is raised.
        return "DELETE FROM `MailReceiver` WHERE `mail_uiid` = ? AND `user_address` = ? AND `folder_type` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MailReceiver value) {
        // Bind indexes 1 to 3 follow the order of the WHERE clause: uid, then address, then
        // folder.
        if (value.mail_uiid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.mail_uiid);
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
      }
    };
    // The update adapter binds seventeen parameters: 1 to 14 are the new column values for SET,
    // and 15 to 17 are the key used in WHERE. Because both come from the same object, the SET
    // writes back the same key values that WHERE matches. An update can change the content and
    // flags of a row but cannot move it to another uid, address or folder.
    this.__updateAdapterOfMailReceiver = new EntityDeletionOrUpdateAdapter<MailReceiver>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes SQLite undo this statement and report an error if a constraint is
        // violated. Inside updata's transaction that error propagates before
        // setTransactionSuccessful, so the whole batch is rolled back. If no row matches the key,
        // nothing is changed and no row is inserted.
        return "UPDATE OR ABORT `MailReceiver` SET `mail_uiid` = ?,`user_address` = ?,`folder_type` = ?,`send_user_name` = ?,`send_user_address` = ?,`send_date` = ?,`mail_subject` = ?,`mail_body_text` = ?,`to_person_name` = ?,`cc_person_name` = ?,`is_read` = ?,`is_attachment` = ?,`is_open_mail` = ?,`is_mark` = ? WHERE `mail_uiid` = ? AND `user_address` = ? AND `folder_type` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MailReceiver value) {
        // Positions 1 to 14 must follow the order of the SET list exactly, which is the same
        // column order the INSERT statement uses.
        if (value.mail_uiid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.mail_uiid);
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
        if (value.send_user_name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.send_user_name);
        }
        if (value.send_user_address == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.send_user_address);
        }
        if (value.send_date == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.send_date);
        }
        if (value.mail_subject == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.mail_subject);
        }
        if (value.mail_body_text == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.mail_body_text);
        }
        if (value.to_person_name == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.to_person_name);
        }
        if (value.cc_person_name == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.cc_person_name);
        }
        if (value.is_read == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.is_read);
        }
        if (value.is_attachment == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.is_attachment);
        }
        if (value.is_open_mail == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.is_open_mail);
        }
        if (value.is_mark == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.is_mark);
        }
        // Positions 15 to 17 repeat the key fields for the WHERE clause. As with delete, a null
        // key field compares as never equal, so the update then touches no row.
        if (value.mail_uiid == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.mail_uiid);
        }
        if (value.user_address == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.user_address);
        }
        if (value.folder_type == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.folder_type);
        }
      }
    };
  }

  // Inserts every element in one transaction. For example, with three objects where the second one
  // throws, the first row is rolled back too and nothing is stored. An empty list commits a
  // transaction that changes nothing.
  @Override
  public void insertMailReceivers(List<MailReceiver> mailReceivers) {
    // The transaction is opened before the adapter call so that all rows written by the adapter
    // belong to it, rather than each insert committing on its own.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMailReceiver.insert(mailReceivers);
      // Reached only if every insert succeeded. If anything threw, this line is skipped, and
      // endTransaction then rolls back instead of committing.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction is in finally so the transaction is always closed, committed or rolled
      // back, even when the insert throws. Leaving it open would keep the database locked for
      // other callers.
      __db.endTransaction();
    }
  }

  // Runs the keyed DELETE once per element inside one transaction. Elements with no matching row
  // are passed over without error, and a failure partway rolls back the deletions already made in
  // this call.
  @Override
  public void delete(List<MailReceiver> mailReceivers) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfMailReceiver.handleMultiple(mailReceivers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Single-object form of delete, using the same adapter and the same key-only match. It is still
  // wrapped in a transaction so it follows the same commit and rollback path as the batch methods.
  @Override
  public void deleteOne(MailReceiver mailReceiver) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfMailReceiver.handle(mailReceiver);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Applies the UPDATE OR ABORT adapter to each element in one transaction. Objects whose key
  // matches no row are skipped silently, so this never creates rows; use insertMailReceivers for
  // new mails.
  @Override
  public void updata(List<MailReceiver> mailReceivers) {
    __db.beginTransaction();
    try {
      __updateAdapterOfMailReceiver.handleMultiple(mailReceivers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns a LiveData list of all mails for one address and folder, sorted by mail_uiid from
  // highest to lowest. For example, uids 3, 7 and 5 arrive as 7, 5, 3. A null address or folder is
  // bound as NULL, which never equals a column, so the list is then always empty.
  @Override
  public LiveData<List<MailReceiver>> queryMailLiveDataList(String address, String folder) {
    final String _sql = "SELECT * FROM MailReceiver WHERE user_address=? AND folder_type=?  ORDER BY mail_uiid DESC ";
    // acquire takes a pooled query object sized for two arguments, matching the two placeholders.
    // The object is kept for the whole life of the returned LiveData, because the query is re-run
    // on every invalidation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // SQLite parameter indexes start at 1, so the address goes to 1 and the folder to 2, in the
    // order their placeholders appear in the SQL.
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 2;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    // The arguments are bound now, but the query itself runs later inside compute, on the
    // ComputableLiveData's background executor, once the LiveData becomes active. getLiveData
    // hands the caller the LiveData view of this computation.
    return new ComputableLiveData<List<MailReceiver>>() {
      // Holds the table observer strongly. The tracker registers it only weakly, so without this
      // field the observer could be garbage collected and the list would stop refreshing after
      // data changes.
      private Observer _observer;

      @Override
      protected List<MailReceiver> compute() {
        // The observer is created and registered on the first run of compute only; the null check
        // keeps later recomputations from stacking duplicate registrations.
        if (_observer == null) {
          // Watches the table named MailReceiver; this name must match the table used in the SQL
          // above or change notifications will never arrive.
          _observer = new Observer("MailReceiver") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // invalidate marks the current value stale and schedules compute to run again. Any
              // insert, delete or update through this DAO therefore makes the list re-query and
              // emit a fresh result to active observers.
              invalidate();
            }
          };
          // A weak registration lets the tracker drop the observer once this ComputableLiveData is
          // no longer reachable, so no explicit unregister call is needed.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each run reuses the same bound _statement, so the address and folder stay the ones given
        // when the method was called; a different folder needs a new call and a new LiveData.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are resolved by name once per run, before the row loop, so the loop
          // reads by index. getColumnIndexOrThrow throws IllegalArgumentException if a column is
          // missing, for example after a schema change that drops or renames it.
          final int _cursorIndexOfMailUiid = _cursor.getColumnIndexOrThrow("mail_uiid");
          final int _cursorIndexOfUserAddress = _cursor.getColumnIndexOrThrow("user_address");
          final int _cursorIndexOfFolderType = _cursor.getColumnIndexOrThrow("folder_type");
          final int _cursorIndexOfSendUserName = _cursor.getColumnIndexOrThrow("send_user_name");
          final int _cursorIndexOfSendUserAddress = _cursor.getColumnIndexOrThrow("send_user_address");
          final int _cursorIndexOfSendDate = _cursor.getColumnIndexOrThrow("send_date");
          final int _cursorIndexOfMailSubject = _cursor.getColumnIndexOrThrow("mail_subject");
          final int _cursorIndexOfMailBodyText = _cursor.getColumnIndexOrThrow("mail_body_text");
          final int _cursorIndexOfToPersonName = _cursor.getColumnIndexOrThrow("to_person_name");
          final int _cursorIndexOfCcPersonName = _cursor.getColumnIndexOrThrow("cc_person_name");
          final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("is_read");
          final int _cursorIndexOfIsAttachment = _cursor.getColumnIndexOrThrow("is_attachment");
          final int _cursorIndexOfIsOpenMail = _cursor.getColumnIndexOrThrow("is_open_mail");
          final int _cursorIndexOfIsMark = _cursor.getColumnIndexOrThrow("is_mark");
          // The list is sized from the row count up front. An empty result gives an empty list,
          // never null, so observers can iterate it without a null check.
          final List<MailReceiver> _result = new ArrayList<MailReceiver>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MailReceiver _item;
            _item = new MailReceiver();
            // The primitive getLong cannot represent NULL, so isNull is checked first and a NULL
            // uid is kept as a null Long on the object.
            if (_cursor.isNull(_cursorIndexOfMailUiid)) {
              _item.mail_uiid = null;
            } else {
              _item.mail_uiid = _cursor.getLong(_cursorIndexOfMailUiid);
            }
            // The string columns are copied straight into the object without the isNull step used
            // for mail_uiid. The field order here is independent of the column order because every
            // read uses the resolved index.
            _item.user_address = _cursor.getString(_cursorIndexOfUserAddress);
            _item.folder_type = _cursor.getString(_cursorIndexOfFolderType);
            _item.send_user_name = _cursor.getString(_cursorIndexOfSendUserName);
            _item.send_user_address = _cursor.getString(_cursorIndexOfSendUserAddress);
            _item.send_date = _cursor.getString(_cursorIndexOfSendDate);
            _item.mail_subject = _cursor.getString(_cursorIndexOfMailSubject);
            _item.mail_body_text = _cursor.getString(_cursorIndexOfMailBodyText);
            _item.to_person_name = _cursor.getString(_cursorIndexOfToPersonName);
            _item.cc_person_name = _cursor.getString(_cursorIndexOfCcPersonName);
            _item.is_read = _cursor.getString(_cursorIndexOfIsRead);
            _item.is_attachment = _cursor.getString(_cursorIndexOfIsAttachment);
            _item.is_open_mail = _cursor.getString(_cursorIndexOfIsOpenMail);
            _item.is_mark = _cursor.getString(_cursorIndexOfIsMark);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The statement is not released here, because
          // later invalidations run it again.
          _cursor.close();
        }
      }

      // finalize returns the pooled statement once this ComputableLiveData is garbage collected.
      // This is the only point at which the statement of a LiveData query is released.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  // Same as queryMailLiveDataList with one extra filter: is_read must equal reader exactly as a
  // string. For example, if rows store "0" and "1", passing "0" returns only the rows holding "0",
  // still newest uid first.
  @Override
  public LiveData<List<MailReceiver>> queryMailLiveDataListUnRead(String address, String folder,
      String reader) {
    final String _sql = "SELECT * FROM MailReceiver WHERE user_address=? AND folder_type=?  AND is_read=? ORDER BY mail_uiid DESC ";
    // Three arguments are acquired for the three placeholders: address, folder and the is_read
    // value.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 2;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 3;
    // A null reader is bound as NULL, and is_read = NULL is never true, so passing null yields an
    // empty list rather than rows whose flag is missing.
    if (reader == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, reader);
    }
    // Uses the same deferred-compute and observer pattern as queryMailLiveDataList; the list
    // re-emits after any write to the MailReceiver table, including a change to is_read that moves
    // a mail into or out of this result.
    return new ComputableLiveData<List<MailReceiver>>() {
      private Observer _observer;

      @Override
      protected List<MailReceiver> compute() {
        if (_observer == null) {
          _observer = new Observer("MailReceiver") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The cursor columns are mapped in the same way as in every other full-row query in this
        // class.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfMailUiid = _cursor.getColumnIndexOrThrow("mail_uiid");
          final int _cursorIndexOfUserAddress = _cursor.getColumnIndexOrThrow("user_address");
          final int _cursorIndexOfFolderType = _cursor.getColumnIndexOrThrow("folder_type");
          final int _cursorIndexOfSendUserName = _cursor.getColumnIndexOrThrow("send_user_name");
          final int _cursorIndexOfSendUserAddress = _cursor.getColumnIndexOrThrow("send_user_address");
          final int _cursorIndexOfSendDate = _cursor.getColumnIndexOrThrow("send_date");
          final int _cursorIndexOfMailSubject = _cursor.getColumnIndexOrThrow("mail_subject");
          final int _cursorIndexOfMailBodyText = _cursor.getColumnIndexOrThrow("mail_body_text");
          final int _cursorIndexOfToPersonName = _cursor.getColumnIndexOrThrow("to_person_name");
          final int _cursorIndexOfCcPersonName = _cursor.getColumnIndexOrThrow("cc_person_name");
          final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("is_read");
          final int _cursorIndexOfIsAttachment = _cursor.getColumnIndexOrThrow("is_attachment");
          final int _cursorIndexOfIsOpenMail = _cursor.getColumnIndexOrThrow("is_open_mail");
          final int _cursorIndexOfIsMark = _cursor.getColumnIndexOrThrow("is_mark");
          final List<MailReceiver> _result = new ArrayList<MailReceiver>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MailReceiver _item;
            _item = new MailReceiver();
            if (_cursor.isNull(_cursorIndexOfMailUiid)) {
              _item.mail_uiid = null;
            } else {
              _item.mail_uiid = _cursor.getLong(_cursorIndexOfMailUiid);
            }
            _item.user_address = _cursor.getString(_cursorIndexOfUserAddress);
            _item.folder_type = _cursor.getString(_cursorIndexOfFolderType);
            _item.send_user_name = _cursor.getString(_cursorIndexOfSendUserName);
            _item.send_user_address = _cursor.getString(_cursorIndexOfSendUserAddress);
            _item.send_date = _cursor.getString(_cursorIndexOfSendDate);
            _item.mail_subject = _cursor.getString(_cursorIndexOfMailSubject);
            _item.mail_body_text = _cursor.getString(_cursorIndexOfMailBodyText);
            _item.to_person_name = _cursor.getString(_cursorIndexOfToPersonName);
            _item.cc_person_name = _cursor.getString(_cursorIndexOfCcPersonName);
            _item.is_read = _cursor.getString(_cursorIndexOfIsRead);
            _item.is_attachment = _cursor.getString(_cursorIndexOfIsAttachment);
            _item.is_open_mail = _cursor.getString(_cursorIndexOfIsOpenMail);
            _item.is_mark = _cursor.getString(_cursorIndexOfIsMark);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the pooled three-argument statement when this LiveData's computation object is
      // collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  // Filters on is_mark the same way queryMailLiveDataListUnRead filters on is_read: exact string
  // equality against marked, with results ordered by descending uid.
  @Override
  public LiveData<List<MailReceiver>> queryMailLiveDataListMraked(String address, String folder,
      String marked) {
    final String _sql = "SELECT * FROM MailReceiver WHERE user_address=? AND folder_type=?  AND is_mark=? ORDER BY mail_uiid DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 2;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 3;
    // A null marked value is bound as NULL and therefore matches no row.
    if (marked == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, marked);
    }
    // Re-queried whenever the MailReceiver table is invalidated, so toggling is_mark through
    // updata refreshes this list.
    return new ComputableLiveData<List<MailReceiver>>() {
      private Observer _observer;

      @Override
      protected List<MailReceiver> compute() {
        if (_observer == null) {
          _observer = new Observer("MailReceiver") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfMailUiid = _cursor.getColumnIndexOrThrow("mail_uiid");
          final int _cursorIndexOfUserAddress = _cursor.getColumnIndexOrThrow("user_address");
          final int _cursorIndexOfFolderType = _cursor.getColumnIndexOrThrow("folder_type");
          final int _cursorIndexOfSendUserName = _cursor.getColumnIndexOrThrow("send_user_name");
          final int _cursorIndexOfSendUserAddress = _cursor.getColumnIndexOrThrow("send_user_address");
          final int _cursorIndexOfSendDate = _cursor.getColumnIndexOrThrow("send_date");
          final int _cursorIndexOfMailSubject = _cursor.getColumnIndexOrThrow("mail_subject");
          final int _cursorIndexOfMailBodyText = _cursor.getColumnIndexOrThrow("mail_body_text");
          final int _cursorIndexOfToPersonName = _cursor.getColumnIndexOrThrow("to_person_name");
          final int _cursorIndexOfCcPersonName = _cursor.getColumnIndexOrThrow("cc_person_name");
          final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("is_read");
          final int _cursorIndexOfIsAttachment = _cursor.getColumnIndexOrThrow("is_attachment");
          final int _cursorIndexOfIsOpenMail = _cursor.getColumnIndexOrThrow("is_open_mail");
          final int _cursorIndexOfIsMark = _cursor.getColumnIndexOrThrow("is_mark");
          final List<MailReceiver> _result = new ArrayList<MailReceiver>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MailReceiver _item;
            _item = new MailReceiver();
            if (_cursor.isNull(_cursorIndexOfMailUiid)) {
              _item.mail_uiid = null;
            } else {
              _item.mail_uiid = _cursor.getLong(_cursorIndexOfMailUiid);
            }
            _item.user_address = _cursor.getString(_cursorIndexOfUserAddress);
            _item.folder_type = _cursor.getString(_cursorIndexOfFolderType);
            _item.send_user_name = _cursor.getString(_cursorIndexOfSendUserName);
            _item.send_user_address = _cursor.getString(_cursorIndexOfSendUserAddress);
            _item.send_date = _cursor.getString(_cursorIndexOfSendDate);
            _item.mail_subject = _cursor.getString(_cursorIndexOfMailSubject);
            _item.mail_body_text = _cursor.getString(_cursorIndexOfMailBodyText);
            _item.to_person_name = _cursor.getString(_cursorIndexOfToPersonName);
            _item.cc_person_name = _cursor.getString(_cursorIndexOfCcPersonName);
            _item.is_read = _cursor.getString(_cursorIndexOfIsRead);
            _item.is_attachment = _cursor.getString(_cursorIndexOfIsAttachment);
            _item.is_open_mail = _cursor.getString(_cursorIndexOfIsOpenMail);
            _item.is_mark = _cursor.getString(_cursorIndexOfIsMark);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the statement to the pool once this computation object is no longer reachable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  // Filters on is_attachment by exact string equality against attach, with the same address and
  // folder scope and the same descending uid order as the other list queries.
  @Override
  public LiveData<List<MailReceiver>> queryMailLiveDataListHasAttach(String address, String folder,
      String attach) {
    final String _sql = "SELECT * FROM MailReceiver WHERE user_address=? AND folder_type=?  AND is_attachment=? ORDER BY mail_uiid DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 2;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 3;
    // A null attach value binds NULL, which matches no row.
    if (attach == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, attach);
    }
    // Follows the same deferred-compute, observer and finalize pattern as the other LiveData list
    // queries.
    return new ComputableLiveData<List<MailReceiver>>() {
      private Observer _observer;

      @Override
      protected List<MailReceiver> compute() {
        if (_observer == null) {
          _observer = new Observer("MailReceiver") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfMailUiid = _cursor.getColumnIndexOrThrow("mail_uiid");
          final int _cursorIndexOfUserAddress = _cursor.getColumnIndexOrThrow("user_address");
          final int _cursorIndexOfFolderType = _cursor.getColumnIndexOrThrow("folder_type");
          final int _cursorIndexOfSendUserName = _cursor.getColumnIndexOrThrow("send_user_name");
          final int _cursorIndexOfSendUserAddress = _cursor.getColumnIndexOrThrow("send_user_address");
          final int _cursorIndexOfSendDate = _cursor.getColumnIndexOrThrow("send_date");
          final int _cursorIndexOfMailSubject = _cursor.getColumnIndexOrThrow("mail_subject");
          final int _cursorIndexOfMailBodyText = _cursor.getColumnIndexOrThrow("mail_body_text");
          final int _cursorIndexOfToPersonName = _cursor.getColumnIndexOrThrow("to_person_name");
          final int _cursorIndexOfCcPersonName = _cursor.getColumnIndexOrThrow("cc_person_name");
          final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("is_read");
          final int _cursorIndexOfIsAttachment = _cursor.getColumnIndexOrThrow("is_attachment");
          final int _cursorIndexOfIsOpenMail = _cursor.getColumnIndexOrThrow("is_open_mail");
          final int _cursorIndexOfIsMark = _cursor.getColumnIndexOrThrow("is_mark");
          final List<MailReceiver> _result = new ArrayList<MailReceiver>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MailReceiver _item;
            _item = new MailReceiver();
            if (_cursor.isNull(_cursorIndexOfMailUiid)) {
              _item.mail_uiid = null;
            } else {
              _item.mail_uiid = _cursor.getLong(_cursorIndexOfMailUiid);
            }
            _item.user_address = _cursor.getString(_cursorIndexOfUserAddress);
            _item.folder_type = _cursor.getString(_cursorIndexOfFolderType);
            _item.send_user_name = _cursor.getString(_cursorIndexOfSendUserName);
            _item.send_user_address = _cursor.getString(_cursorIndexOfSendUserAddress);
            _item.send_date = _cursor.getString(_cursorIndexOfSendDate);
            _item.mail_subject = _cursor.getString(_cursorIndexOfMailSubject);
            _item.mail_body_text = _cursor.getString(_cursorIndexOfMailBodyText);
            _item.to_person_name = _cursor.getString(_cursorIndexOfToPersonName);
            _item.cc_person_name = _cursor.getString(_cursorIndexOfCcPersonName);
            _item.is_read = _cursor.getString(_cursorIndexOfIsRead);
            _item.is_attachment = _cursor.getString(_cursorIndexOfIsAttachment);
            _item.is_open_mail = _cursor.getString(_cursorIndexOfIsOpenMail);
            _item.is_mark = _cursor.getString(_cursorIndexOfIsMark);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the pooled statement on collection, as the other LiveData queries do.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  // Looks up one mail by address, folder and uid and returns it at once on the calling thread.
  // Returns null when no row matches. If several rows matched, only the first one read would be
  // returned.
  @Override
  public MailReceiver queryMailReceiver(String address, String folder, long uiid) {
    final String _sql = "SELECT * FROM MailReceiver WHERE user_address=? AND folder_type=? AND mail_uiid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 2;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 3;
    // uiid is a primitive long here, so it is bound directly with no null branch.
    _statement.bindLong(_argIndex, uiid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMailUiid = _cursor.getColumnIndexOrThrow("mail_uiid");
      final int _cursorIndexOfUserAddress = _cursor.getColumnIndexOrThrow("user_address");
      final int _cursorIndexOfFolderType = _cursor.getColumnIndexOrThrow("folder_type");
      final int _cursorIndexOfSendUserName = _cursor.getColumnIndexOrThrow("send_user_name");
      final int _cursorIndexOfSendUserAddress = _cursor.getColumnIndexOrThrow("send_user_address");
      final int _cursorIndexOfSendDate = _cursor.getColumnIndexOrThrow("send_date");
      final int _cursorIndexOfMailSubject = _cursor.getColumnIndexOrThrow("mail_subject");
      final int _cursorIndexOfMailBodyText = _cursor.getColumnIndexOrThrow("mail_body_text");
      final int _cursorIndexOfToPersonName = _cursor.getColumnIndexOrThrow("to_person_name");
      final int _cursorIndexOfCcPersonName = _cursor.getColumnIndexOrThrow("cc_person_name");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("is_read");
      final int _cursorIndexOfIsAttachment = _cursor.getColumnIndexOrThrow("is_attachment");
      final int _cursorIndexOfIsOpenMail = _cursor.getColumnIndexOrThrow("is_open_mail");
      final int _cursorIndexOfIsMark = _cursor.getColumnIndexOrThrow("is_mark");
      final MailReceiver _result;
      // moveToFirst returns false for an empty result, which selects the null return below.
      if(_cursor.moveToFirst()) {
        _result = new MailReceiver();
        if (_cursor.isNull(_cursorIndexOfMailUiid)) {
          _result.mail_uiid = null;
        } else {
          _result.mail_uiid = _cursor.getLong(_cursorIndexOfMailUiid);
        }
        _result.user_address = _cursor.getString(_cursorIndexOfUserAddress);
        _result.folder_type = _cursor.getString(_cursorIndexOfFolderType);
        _result.send_user_name = _cursor.getString(_cursorIndexOfSendUserName);
        _result.send_user_address = _cursor.getString(_cursorIndexOfSendUserAddress);
        _result.send_date = _cursor.getString(_cursorIndexOfSendDate);
        _result.mail_subject = _cursor.getString(_cursorIndexOfMailSubject);
        _result.mail_body_text = _cursor.getString(_cursorIndexOfMailBodyText);
        _result.to_person_name = _cursor.getString(_cursorIndexOfToPersonName);
        _result.cc_person_name = _cursor.getString(_cursorIndexOfCcPersonName);
        _result.is_read = _cursor.getString(_cursorIndexOfIsRead);
        _result.is_attachment = _cursor.getString(_cursorIndexOfIsAttachment);
        _result.is_open_mail = _cursor.getString(_cursorIndexOfIsOpenMail);
        _result.is_mark = _cursor.getString(_cursorIndexOfIsMark);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both the cursor and the statement are released in finally because this statement is used
      // exactly once; releasing it returns it to the pool for reuse.
      _cursor.close();
      _statement.release();
    }
  }

  // LiveData form of queryMailReceiver. It emits the matching mail, or null when it does not exist
  // or has since been deleted, and emits again after every change to the MailReceiver table.
  @Override
  public LiveData<MailReceiver> queryMailReceiverLiveData(String address, String folder, long uiid) {
    final String _sql = "SELECT * FROM MailReceiver WHERE user_address=? AND folder_type=? AND mail_uiid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 2;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, uiid);
    // The three arguments were bound above and stay fixed across all recomputations of this
    // LiveData.
    return new ComputableLiveData<MailReceiver>() {
      private Observer _observer;

      @Override
      protected MailReceiver compute() {
        if (_observer == null) {
          _observer = new Observer("MailReceiver") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfMailUiid = _cursor.getColumnIndexOrThrow("mail_uiid");
          final int _cursorIndexOfUserAddress = _cursor.getColumnIndexOrThrow("user_address");
          final int _cursorIndexOfFolderType = _cursor.getColumnIndexOrThrow("folder_type");
          final int _cursorIndexOfSendUserName = _cursor.getColumnIndexOrThrow("send_user_name");
          final int _cursorIndexOfSendUserAddress = _cursor.getColumnIndexOrThrow("send_user_address");
          final int _cursorIndexOfSendDate = _cursor.getColumnIndexOrThrow("send_date");
          final int _cursorIndexOfMailSubject = _cursor.getColumnIndexOrThrow("mail_subject");
          final int _cursorIndexOfMailBodyText = _cursor.getColumnIndexOrThrow("mail_body_text");
          final int _cursorIndexOfToPersonName = _cursor.getColumnIndexOrThrow("to_person_name");
          final int _cursorIndexOfCcPersonName = _cursor.getColumnIndexOrThrow("cc_person_name");
          final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("is_read");
          final int _cursorIndexOfIsAttachment = _cursor.getColumnIndexOrThrow("is_attachment");
          final int _cursorIndexOfIsOpenMail = _cursor.getColumnIndexOrThrow("is_open_mail");
          final int _cursorIndexOfIsMark = _cursor.getColumnIndexOrThrow("is_mark");
          final MailReceiver _result;
          // An empty cursor makes the emitted value null, so observers must handle null, for
          // example after deleteOne removes the row they are showing.
          if(_cursor.moveToFirst()) {
            _result = new MailReceiver();
            if (_cursor.isNull(_cursorIndexOfMailUiid)) {
              _result.mail_uiid = null;
            } else {
              _result.mail_uiid = _cursor.getLong(_cursorIndexOfMailUiid);
            }
            _result.user_address = _cursor.getString(_cursorIndexOfUserAddress);
            _result.folder_type = _cursor.getString(_cursorIndexOfFolderType);
            _result.send_user_name = _cursor.getString(_cursorIndexOfSendUserName);
            _result.send_user_address = _cursor.getString(_cursorIndexOfSendUserAddress);
            _result.send_date = _cursor.getString(_cursorIndexOfSendDate);
            _result.mail_subject = _cursor.getString(_cursorIndexOfMailSubject);
            _result.mail_body_text = _cursor.getString(_cursorIndexOfMailBodyText);
            _result.to_person_name = _cursor.getString(_cursorIndexOfToPersonName);
            _result.cc_person_name = _cursor.getString(_cursorIndexOfCcPersonName);
            _result.is_read = _cursor.getString(_cursorIndexOfIsRead);
            _result.is_attachment = _cursor.getString(_cursorIndexOfIsAttachment);
            _result.is_open_mail = _cursor.getString(_cursorIndexOfIsOpenMail);
            _result.is_mark = _cursor.getString(_cursorIndexOfIsMark);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the statement when the computation object is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  // Emits only the mail_body_text of one mail, avoiding the mapping of the other thirteen columns.
  // It re-emits on any change to the MailReceiver table, even a change that leaves this body
  // unchanged.
  @Override
  public LiveData<String> queryMailReceiverContent(String address, String folder, long uiid) {
    final String _sql = "SELECT mail_body_text FROM MailReceiver WHERE user_address=? AND folder_type=? AND mail_uiid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 2;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, uiid);
    return new ComputableLiveData<String>() {
      private Observer _observer;

      @Override
      protected String compute() {
        // Registers the table observer on the first run only, as in the other LiveData queries.
        if (_observer == null) {
          _observer = new Observer("MailReceiver") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final String _result;
          // The SELECT names a single column, so index 0 is the body. A missing row produces null,
          // and a caller cannot tell that apart from a row whose body reads back as null.
          if(_cursor.moveToFirst()) {
            _result = _cursor.getString(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the statement once the computation object is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  // Counts mails for one address and folder, synchronously. COUNT(*) always yields exactly one
  // row, so the else branch that returns 0 is only a fallback. A null address or folder makes the
  // count 0, because nothing equals NULL.
  @Override
  public int queryMailCount(String address, String folder) {
    final String _sql = "SELECT COUNT(*) FROM MailReceiver WHERE user_address=? AND folder_type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 2;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // The count is read as an int from the single result column.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released right after the cursor is closed, since it is not reused.
      _statement.release();
    }
  }

  // Returns the mail with the largest mail_uiid for the address and folder, or null if the folder
  // is empty. For example, with uids 5, 9 and 12 it returns 12. SQLite sorts NULL below every
  // number, so a row with a NULL uid comes last here and is returned only if it is the sole row.
  @Override
  public MailReceiver queryTopMailReceiver(String address, String folder) {
    final String _sql = "SELECT * FROM MailReceiver WHERE user_address=? AND folder_type=?  ORDER BY mail_uiid DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 2;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMailUiid = _cursor.getColumnIndexOrThrow("mail_uiid");
      final int _cursorIndexOfUserAddress = _cursor.getColumnIndexOrThrow("user_address");
      final int _cursorIndexOfFolderType = _cursor.getColumnIndexOrThrow("folder_type");
      final int _cursorIndexOfSendUserName = _cursor.getColumnIndexOrThrow("send_user_name");
      final int _cursorIndexOfSendUserAddress = _cursor.getColumnIndexOrThrow("send_user_address");
      final int _cursorIndexOfSendDate = _cursor.getColumnIndexOrThrow("send_date");
      final int _cursorIndexOfMailSubject = _cursor.getColumnIndexOrThrow("mail_subject");
      final int _cursorIndexOfMailBodyText = _cursor.getColumnIndexOrThrow("mail_body_text");
      final int _cursorIndexOfToPersonName = _cursor.getColumnIndexOrThrow("to_person_name");
      final int _cursorIndexOfCcPersonName = _cursor.getColumnIndexOrThrow("cc_person_name");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("is_read");
      final int _cursorIndexOfIsAttachment = _cursor.getColumnIndexOrThrow("is_attachment");
      final int _cursorIndexOfIsOpenMail = _cursor.getColumnIndexOrThrow("is_open_mail");
      final int _cursorIndexOfIsMark = _cursor.getColumnIndexOrThrow("is_mark");
      final MailReceiver _result;
      // Only the first row of the ordered result is read; the remaining rows in the cursor are
      // ignored.
      if(_cursor.moveToFirst()) {
        _result = new MailReceiver();
        if (_cursor.isNull(_cursorIndexOfMailUiid)) {
          _result.mail_uiid = null;
        } else {
          _result.mail_uiid = _cursor.getLong(_cursorIndexOfMailUiid);
        }
        _result.user_address = _cursor.getString(_cursorIndexOfUserAddress);
        _result.folder_type = _cursor.getString(_cursorIndexOfFolderType);
        _result.send_user_name = _cursor.getString(_cursorIndexOfSendUserName);
        _result.send_user_address = _cursor.getString(_cursorIndexOfSendUserAddress);
        _result.send_date = _cursor.getString(_cursorIndexOfSendDate);
        _result.mail_subject = _cursor.getString(_cursorIndexOfMailSubject);
        _result.mail_body_text = _cursor.getString(_cursorIndexOfMailBodyText);
        _result.to_person_name = _cursor.getString(_cursorIndexOfToPersonName);
        _result.cc_person_name = _cursor.getString(_cursorIndexOfCcPersonName);
        _result.is_read = _cursor.getString(_cursorIndexOfIsRead);
        _result.is_attachment = _cursor.getString(_cursorIndexOfIsAttachment);
        _result.is_open_mail = _cursor.getString(_cursorIndexOfIsOpenMail);
        _result.is_mark = _cursor.getString(_cursorIndexOfIsMark);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Mirror of queryTopMailReceiver with ascending order: it returns the mail with the smallest
  // uid, so with uids 5, 9 and 12 it returns 5. A row with a NULL uid would sort first here and be
  // returned ahead of every numbered row.
  @Override
  public MailReceiver queryBottomMailReceiver(String address, String folder) {
    final String _sql = "SELECT * FROM MailReceiver WHERE user_address=? AND folder_type=?  ORDER BY mail_uiid ASC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 2;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMailUiid = _cursor.getColumnIndexOrThrow("mail_uiid");
      final int _cursorIndexOfUserAddress = _cursor.getColumnIndexOrThrow("user_address");
      final int _cursorIndexOfFolderType = _cursor.getColumnIndexOrThrow("folder_type");
      final int _cursorIndexOfSendUserName = _cursor.getColumnIndexOrThrow("send_user_name");
      final int _cursorIndexOfSendUserAddress = _cursor.getColumnIndexOrThrow("send_user_address");
      final int _cursorIndexOfSendDate = _cursor.getColumnIndexOrThrow("send_date");
      final int _cursorIndexOfMailSubject = _cursor.getColumnIndexOrThrow("mail_subject");
      final int _cursorIndexOfMailBodyText = _cursor.getColumnIndexOrThrow("mail_body_text");
      final int _cursorIndexOfToPersonName = _cursor.getColumnIndexOrThrow("to_person_name");
      final int _cursorIndexOfCcPersonName = _cursor.getColumnIndexOrThrow("cc_person_name");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("is_read");
      final int _cursorIndexOfIsAttachment = _cursor.getColumnIndexOrThrow("is_attachment");
      final int _cursorIndexOfIsOpenMail = _cursor.getColumnIndexOrThrow("is_open_mail");
      final int _cursorIndexOfIsMark = _cursor.getColumnIndexOrThrow("is_mark");
      final MailReceiver _result;
      // As in the top query, only the first row of the ordered result is read.
      if(_cursor.moveToFirst()) {
        _result = new MailReceiver();
        if (_cursor.isNull(_cursorIndexOfMailUiid)) {
          _result.mail_uiid = null;
        } else {
          _result.mail_uiid = _cursor.getLong(_cursorIndexOfMailUiid);
        }
        _result.user_address = _cursor.getString(_cursorIndexOfUserAddress);
        _result.folder_type = _cursor.getString(_cursorIndexOfFolderType);
        _result.send_user_name = _cursor.getString(_cursorIndexOfSendUserName);
        _result.send_user_address = _cursor.getString(_cursorIndexOfSendUserAddress);
        _result.send_date = _cursor.getString(_cursorIndexOfSendDate);
        _result.mail_subject = _cursor.getString(_cursorIndexOfMailSubject);
        _result.mail_body_text = _cursor.getString(_cursorIndexOfMailBodyText);
        _result.to_person_name = _cursor.getString(_cursorIndexOfToPersonName);
        _result.cc_person_name = _cursor.getString(_cursorIndexOfCcPersonName);
        _result.is_read = _cursor.getString(_cursorIndexOfIsRead);
        _result.is_attachment = _cursor.getString(_cursorIndexOfIsAttachment);
        _result.is_open_mail = _cursor.getString(_cursorIndexOfIsOpenMail);
        _result.is_mark = _cursor.getString(_cursorIndexOfIsMark);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Emits a single mail, not a list: among the rows whose is_read equals read, the one with the
  // smallest uid, because ORDER BY without a direction sorts ascending. For example, unread uids
  // 8, 3 and 11 emit 3. It emits null when no row matches.
  @Override
  public LiveData<MailReceiver> queryUnreader(String address, String folder, String read) {
    final String _sql = "SELECT * FROM MailReceiver WHERE user_address=? AND folder_type=? AND is_read=? ORDER BY mail_uiid";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 2;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 3;
    // A null read value binds NULL, which never equals is_read, so the emitted value is then null.
    if (read == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, read);
    }
    // Re-runs after every MailReceiver change, so once the emitted mail is updated to a different
    // is_read value, the next smallest matching uid is emitted instead.
    return new ComputableLiveData<MailReceiver>() {
      private Observer _observer;

      @Override
      protected MailReceiver compute() {
        if (_observer == null) {
          _observer = new Observer("MailReceiver") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfMailUiid = _cursor.getColumnIndexOrThrow("mail_uiid");
          final int _cursorIndexOfUserAddress = _cursor.getColumnIndexOrThrow("user_address");
          final int _cursorIndexOfFolderType = _cursor.getColumnIndexOrThrow("folder_type");
          final int _cursorIndexOfSendUserName = _cursor.getColumnIndexOrThrow("send_user_name");
          final int _cursorIndexOfSendUserAddress = _cursor.getColumnIndexOrThrow("send_user_address");
          final int _cursorIndexOfSendDate = _cursor.getColumnIndexOrThrow("send_date");
          final int _cursorIndexOfMailSubject = _cursor.getColumnIndexOrThrow("mail_subject");
          final int _cursorIndexOfMailBodyText = _cursor.getColumnIndexOrThrow("mail_body_text");
          final int _cursorIndexOfToPersonName = _cursor.getColumnIndexOrThrow("to_person_name");
          final int _cursorIndexOfCcPersonName = _cursor.getColumnIndexOrThrow("cc_person_name");
          final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("is_read");
          final int _cursorIndexOfIsAttachment = _cursor.getColumnIndexOrThrow("is_attachment");
          final int _cursorIndexOfIsOpenMail = _cursor.getColumnIndexOrThrow("is_open_mail");
          final int _cursorIndexOfIsMark = _cursor.getColumnIndexOrThrow("is_mark");
          final MailReceiver _result;
          // Only the first row, the smallest matching uid, is turned into an object; the other
          // matching rows are ignored.
          if(_cursor.moveToFirst()) {
            _result = new MailReceiver();
            if (_cursor.isNull(_cursorIndexOfMailUiid)) {
              _result.mail_uiid = null;
            } else {
              _result.mail_uiid = _cursor.getLong(_cursorIndexOfMailUiid);
            }
            _result.user_address = _cursor.getString(_cursorIndexOfUserAddress);
            _result.folder_type = _cursor.getString(_cursorIndexOfFolderType);
            _result.send_user_name = _cursor.getString(_cursorIndexOfSendUserName);
            _result.send_user_address = _cursor.getString(_cursorIndexOfSendUserAddress);
            _result.send_date = _cursor.getString(_cursorIndexOfSendDate);
            _result.mail_subject = _cursor.getString(_cursorIndexOfMailSubject);
            _result.mail_body_text = _cursor.getString(_cursorIndexOfMailBodyText);
            _result.to_person_name = _cursor.getString(_cursorIndexOfToPersonName);
            _result.cc_person_name = _cursor.getString(_cursorIndexOfCcPersonName);
            _result.is_read = _cursor.getString(_cursorIndexOfIsRead);
            _result.is_attachment = _cursor.getString(_cursorIndexOfIsAttachment);
            _result.is_open_mail = _cursor.getString(_cursorIndexOfIsOpenMail);
            _result.is_mark = _cursor.getString(_cursorIndexOfIsMark);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the statement once this computation object is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  // Returns the uids in the inclusive range from bottonIndex to topIndex for one address and
  // folder. For example, topIndex 20 and bottonIndex 10 return every stored uid from 10 through
  // 20, including both ends. If bottonIndex is greater than topIndex, BETWEEN matches nothing and
  // the list is empty. No ORDER BY is given, so callers should not rely on the order of the ids.
  @Override
  public List<Long> queryMailUidListByArea(String address, String folder, long topIndex,
      long bottonIndex) {
    final String _sql = "SELECT mail_uiid FROM MailReceiver WHERE user_address=? AND folder_type=? AND mail_uiid BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 2;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 3;
    // BETWEEN takes its lower bound first, so placeholder 3 receives bottonIndex and placeholder 4
    // receives topIndex, the reverse of the parameter order in the signature.
    _statement.bindLong(_argIndex, bottonIndex);
    _argIndex = 4;
    _statement.bindLong(_argIndex, topIndex);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // Only one column is selected, so index 0 is mail_uiid. NULL is kept as a null Long,
        // although a NULL uid cannot satisfy BETWEEN in any case.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released once the list is built, since it is used only once.
      _statement.release();
    }
  }

  // Fetches full rows for a set of uids within one address and folder. The SQL is assembled per
  // call because the number of placeholders depends on the list size. A uid that matches no row is
  // skipped, and duplicates in the list do not duplicate rows, since IN is a set test. The result
  // has no defined order.
  @Override
  public List<MailReceiver> queryMailListInUids(String address, String folder, List<Long> uidList) {
    // Fixed parts of the SQL are appended as literal text; only placeholders are used for values,
    // so no argument text ever becomes part of the SQL itself.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM MailReceiver WHERE user_address=");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND folder_type=");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND mail_uiid IN (");
    final int _inputSize = uidList.size();
    // Writes one ? per uid, separated by commas. For example, a list of three uids produces IN
    // (?,?,?). An empty list produces IN (), which SQLite accepts and which matches nothing,
    // giving an empty result.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count is two fixed arguments plus one per uid. With three uids this is 5, and
    // the pooled query is acquired to hold exactly that many.
    final int _argCount = 2 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 2;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 3;
    // The uids are bound from index 3 upward in list order. With uids 4, 9 and 15 they land at
    // positions 3, 4 and 5. A null element binds NULL, which matches no row.
    for (Long _item : uidList) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMailUiid = _cursor.getColumnIndexOrThrow("mail_uiid");
      final int _cursorIndexOfUserAddress = _cursor.getColumnIndexOrThrow("user_address");
      final int _cursorIndexOfFolderType = _cursor.getColumnIndexOrThrow("folder_type");
      final int _cursorIndexOfSendUserName = _cursor.getColumnIndexOrThrow("send_user_name");
      final int _cursorIndexOfSendUserAddress = _cursor.getColumnIndexOrThrow("send_user_address");
      final int _cursorIndexOfSendDate = _cursor.getColumnIndexOrThrow("send_date");
      final int _cursorIndexOfMailSubject = _cursor.getColumnIndexOrThrow("mail_subject");
      final int _cursorIndexOfMailBodyText = _cursor.getColumnIndexOrThrow("mail_body_text");
      final int _cursorIndexOfToPersonName = _cursor.getColumnIndexOrThrow("to_person_name");
      final int _cursorIndexOfCcPersonName = _cursor.getColumnIndexOrThrow("cc_person_name");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("is_read");
      final int _cursorIndexOfIsAttachment = _cursor.getColumnIndexOrThrow("is_attachment");
      final int _cursorIndexOfIsOpenMail = _cursor.getColumnIndexOrThrow("is_open_mail");
      final int _cursorIndexOfIsMark = _cursor.getColumnIndexOrThrow("is_mark");
      final List<MailReceiver> _result = new ArrayList<MailReceiver>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Named _item_1 because _item is already the loop variable above; the mapping is the same
        // as in every other full-row query.
        final MailReceiver _item_1;
        _item_1 = new MailReceiver();
        if (_cursor.isNull(_cursorIndexOfMailUiid)) {
          _item_1.mail_uiid = null;
        } else {
          _item_1.mail_uiid = _cursor.getLong(_cursorIndexOfMailUiid);
        }
        _item_1.user_address = _cursor.getString(_cursorIndexOfUserAddress);
        _item_1.folder_type = _cursor.getString(_cursorIndexOfFolderType);
        _item_1.send_user_name = _cursor.getString(_cursorIndexOfSendUserName);
        _item_1.send_user_address = _cursor.getString(_cursorIndexOfSendUserAddress);
        _item_1.send_date = _cursor.getString(_cursorIndexOfSendDate);
        _item_1.mail_subject = _cursor.getString(_cursorIndexOfMailSubject);
        _item_1.mail_body_text = _cursor.getString(_cursorIndexOfMailBodyText);
        _item_1.to_person_name = _cursor.getString(_cursorIndexOfToPersonName);
        _item_1.cc_person_name = _cursor.getString(_cursorIndexOfCcPersonName);
        _item_1.is_read = _cursor.getString(_cursorIndexOfIsRead);
        _item_1.is_attachment = _cursor.getString(_cursorIndexOfIsAttachment);
        _item_1.is_open_mail = _cursor.getString(_cursorIndexOfIsOpenMail);
        _item_1.is_mark = _cursor.getString(_cursorIndexOfIsMark);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released after use like the other one-shot queries.
      _statement.release();
    }
  }

  // Array form of queryMailListInUids. The SQL building, argument count and result mapping are
  // identical; only the way the uids are read differs.
  @Override
  public List<MailReceiver> queryMailListInUidsArray(String address, String folder, long[] uidList) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM MailReceiver WHERE user_address=");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND folder_type=");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND mail_uiid IN (");
    // The placeholder count follows the array length, so a zero-length array again gives an empty
    // IN list and an empty result.
    final int _inputSize = uidList.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 2 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 2;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 3;
    // Elements are primitive longs, so there is no null branch; each is bound at the next index
    // starting from 3.
    for (long _item : uidList) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMailUiid = _cursor.getColumnIndexOrThrow("mail_uiid");
      final int _cursorIndexOfUserAddress = _cursor.getColumnIndexOrThrow("user_address");
      final int _cursorIndexOfFolderType = _cursor.getColumnIndexOrThrow("folder_type");
      final int _cursorIndexOfSendUserName = _cursor.getColumnIndexOrThrow("send_user_name");
      final int _cursorIndexOfSendUserAddress = _cursor.getColumnIndexOrThrow("send_user_address");
      final int _cursorIndexOfSendDate = _cursor.getColumnIndexOrThrow("send_date");
      final int _cursorIndexOfMailSubject = _cursor.getColumnIndexOrThrow("mail_subject");
      final int _cursorIndexOfMailBodyText = _cursor.getColumnIndexOrThrow("mail_body_text");
      final int _cursorIndexOfToPersonName = _cursor.getColumnIndexOrThrow("to_person_name");
      final int _cursorIndexOfCcPersonName = _cursor.getColumnIndexOrThrow("cc_person_name");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("is_read");
      final int _cursorIndexOfIsAttachment = _cursor.getColumnIndexOrThrow("is_attachment");
      final int _cursorIndexOfIsOpenMail = _cursor.getColumnIndexOrThrow("is_open_mail");
      final int _cursorIndexOfIsMark = _cursor.getColumnIndexOrThrow("is_mark");
      final List<MailReceiver> _result = new ArrayList<MailReceiver>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MailReceiver _item_1;
        _item_1 = new MailReceiver();
        if (_cursor.isNull(_cursorIndexOfMailUiid)) {
          _item_1.mail_uiid = null;
        } else {
          _item_1.mail_uiid = _cursor.getLong(_cursorIndexOfMailUiid);
        }
        _item_1.user_address = _cursor.getString(_cursorIndexOfUserAddress);
        _item_1.folder_type = _cursor.getString(_cursorIndexOfFolderType);
        _item_1.send_user_name = _cursor.getString(_cursorIndexOfSendUserName);
        _item_1.send_user_address = _cursor.getString(_cursorIndexOfSendUserAddress);
        _item_1.send_date = _cursor.getString(_cursorIndexOfSendDate);
        _item_1.mail_subject = _cursor.getString(_cursorIndexOfMailSubject);
        _item_1.mail_body_text = _cursor.getString(_cursorIndexOfMailBodyText);
        _item_1.to_person_name = _cursor.getString(_cursorIndexOfToPersonName);
        _item_1.cc_person_name = _cursor.getString(_cursorIndexOfCcPersonName);
        _item_1.is_read = _cursor.getString(_cursorIndexOfIsRead);
        _item_1.is_attachment = _cursor.getString(_cursorIndexOfIsAttachment);
        _item_1.is_open_mail = _cursor.getString(_cursorIndexOfIsOpenMail);
        _item_1.is_mark = _cursor.getString(_cursorIndexOfIsMark);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      // Both the cursor and the statement are freed after the single run.
      _statement.release();
    }
  }

  // Full-row version of queryMailUidListByArea with the same inclusive bounds and the same swap
  // when binding. For example, topIndex 20 and bottonIndex 10 return the mail objects with uids 10
  // to 20, in no defined order.
  @Override
  public List<MailReceiver> queryMailReceiverListByArea(String address, String folder,
      long topIndex, long bottonIndex) {
    final String _sql = "SELECT * FROM MailReceiver WHERE user_address=? AND folder_type=? AND mail_uiid BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 2;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 3;
    // As in the uid-only query, bottonIndex is the lower bound at placeholder 3 and topIndex the
    // upper bound at placeholder 4.
    _statement.bindLong(_argIndex, bottonIndex);
    _argIndex = 4;
    _statement.bindLong(_argIndex, topIndex);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMailUiid = _cursor.getColumnIndexOrThrow("mail_uiid");
      final int _cursorIndexOfUserAddress = _cursor.getColumnIndexOrThrow("user_address");
      final int _cursorIndexOfFolderType = _cursor.getColumnIndexOrThrow("folder_type");
      final int _cursorIndexOfSendUserName = _cursor.getColumnIndexOrThrow("send_user_name");
      final int _cursorIndexOfSendUserAddress = _cursor.getColumnIndexOrThrow("send_user_address");
      final int _cursorIndexOfSendDate = _cursor.getColumnIndexOrThrow("send_date");
      final int _cursorIndexOfMailSubject = _cursor.getColumnIndexOrThrow("mail_subject");
      final int _cursorIndexOfMailBodyText = _cursor.getColumnIndexOrThrow("mail_body_text");
      final int _cursorIndexOfToPersonName = _cursor.getColumnIndexOrThrow("to_person_name");
      final int _cursorIndexOfCcPersonName = _cursor.getColumnIndexOrThrow("cc_person_name");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("is_read");
      final int _cursorIndexOfIsAttachment = _cursor.getColumnIndexOrThrow("is_attachment");
      final int _cursorIndexOfIsOpenMail = _cursor.getColumnIndexOrThrow("is_open_mail");
      final int _cursorIndexOfIsMark = _cursor.getColumnIndexOrThrow("is_mark");
      final List<MailReceiver> _result = new ArrayList<MailReceiver>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MailReceiver _item;
        _item = new MailReceiver();
        if (_cursor.isNull(_cursorIndexOfMailUiid)) {
          _item.mail_uiid = null;
        } else {
          _item.mail_uiid = _cursor.getLong(_cursorIndexOfMailUiid);
        }
        _item.user_address = _cursor.getString(_cursorIndexOfUserAddress);
        _item.folder_type = _cursor.getString(_cursorIndexOfFolderType);
        _item.send_user_name = _cursor.getString(_cursorIndexOfSendUserName);
        _item.send_user_address = _cursor.getString(_cursorIndexOfSendUserAddress);
        _item.send_date = _cursor.getString(_cursorIndexOfSendDate);
        _item.mail_subject = _cursor.getString(_cursorIndexOfMailSubject);
        _item.mail_body_text = _cursor.getString(_cursorIndexOfMailBodyText);
        _item.to_person_name = _cursor.getString(_cursorIndexOfToPersonName);
        _item.cc_person_name = _cursor.getString(_cursorIndexOfCcPersonName);
        _item.is_read = _cursor.getString(_cursorIndexOfIsRead);
        _item.is_attachment = _cursor.getString(_cursorIndexOfIsAttachment);
        _item.is_open_mail = _cursor.getString(_cursorIndexOfIsOpenMail);
        _item.is_mark = _cursor.getString(_cursorIndexOfIsMark);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the one run, as in the other synchronous queries.
      _statement.release();
    }
  }

  // Searches one address across all folders, since there is no folder_type filter, matching the
  // sender name or sender address with LIKE. No wildcards are added, so key "%ann%" finds a
  // substring while key "ann" needs an exact match. SQLite's LIKE ignores case for ASCII letters
  // by default. Results are sorted by descending uid.
  @Override
  public List<MailReceiver> searchMailReceiverListBySender(String address, String key) {
    final String _sql = "SELECT * FROM MailReceiver WHERE user_address=? AND (send_user_name LIKE ? OR send_user_address LIKE? ) ORDER BY mail_uiid DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 2;
    // The same key fills both LIKE placeholders, 2 and 3, because the placeholders are positional
    // and each one needs its own binding. A null key matches nothing.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 3;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMailUiid = _cursor.getColumnIndexOrThrow("mail_uiid");
      final int _cursorIndexOfUserAddress = _cursor.getColumnIndexOrThrow("user_address");
      final int _cursorIndexOfFolderType = _cursor.getColumnIndexOrThrow("folder_type");
      final int _cursorIndexOfSendUserName = _cursor.getColumnIndexOrThrow("send_user_name");
      final int _cursorIndexOfSendUserAddress = _cursor.getColumnIndexOrThrow("send_user_address");
      final int _cursorIndexOfSendDate = _cursor.getColumnIndexOrThrow("send_date");
      final int _cursorIndexOfMailSubject = _cursor.getColumnIndexOrThrow("mail_subject");
      final int _cursorIndexOfMailBodyText = _cursor.getColumnIndexOrThrow("mail_body_text");
      final int _cursorIndexOfToPersonName = _cursor.getColumnIndexOrThrow("to_person_name");
      final int _cursorIndexOfCcPersonName = _cursor.getColumnIndexOrThrow("cc_person_name");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("is_read");
      final int _cursorIndexOfIsAttachment = _cursor.getColumnIndexOrThrow("is_attachment");
      final int _cursorIndexOfIsOpenMail = _cursor.getColumnIndexOrThrow("is_open_mail");
      final int _cursorIndexOfIsMark = _cursor.getColumnIndexOrThrow("is_mark");
      final List<MailReceiver> _result = new ArrayList<MailReceiver>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MailReceiver _item;
        _item = new MailReceiver();
        if (_cursor.isNull(_cursorIndexOfMailUiid)) {
          _item.mail_uiid = null;
        } else {
          _item.mail_uiid = _cursor.getLong(_cursorIndexOfMailUiid);
        }
        _item.user_address = _cursor.getString(_cursorIndexOfUserAddress);
        _item.folder_type = _cursor.getString(_cursorIndexOfFolderType);
        _item.send_user_name = _cursor.getString(_cursorIndexOfSendUserName);
        _item.send_user_address = _cursor.getString(_cursorIndexOfSendUserAddress);
        _item.send_date = _cursor.getString(_cursorIndexOfSendDate);
        _item.mail_subject = _cursor.getString(_cursorIndexOfMailSubject);
        _item.mail_body_text = _cursor.getString(_cursorIndexOfMailBodyText);
        _item.to_person_name = _cursor.getString(_cursorIndexOfToPersonName);
        _item.cc_person_name = _cursor.getString(_cursorIndexOfCcPersonName);
        _item.is_read = _cursor.getString(_cursorIndexOfIsRead);
        _item.is_attachment = _cursor.getString(_cursorIndexOfIsAttachment);
        _item.is_open_mail = _cursor.getString(_cursorIndexOfIsOpenMail);
        _item.is_mark = _cursor.getString(_cursorIndexOfIsMark);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Freed after the single run.
      _statement.release();
    }
  }

  // Same shape as the sender search but applied to to_person_name and cc_person_name, so a key
  // containing % wildcards finds mails where the text appears in either recipient field. It also
  // spans every folder of the address.
  @Override
  public List<MailReceiver> searchMailReceiverListByReceive(String address, String key) {
    final String _sql = "SELECT * FROM MailReceiver WHERE user_address=? AND (to_person_name LIKE ? OR cc_person_name LIKE? ) ORDER BY mail_uiid DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 2;
    // The key is bound twice, once for each recipient column, at positions 2 and 3.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 3;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMailUiid = _cursor.getColumnIndexOrThrow("mail_uiid");
      final int _cursorIndexOfUserAddress = _cursor.getColumnIndexOrThrow("user_address");
      final int _cursorIndexOfFolderType = _cursor.getColumnIndexOrThrow("folder_type");
      final int _cursorIndexOfSendUserName = _cursor.getColumnIndexOrThrow("send_user_name");
      final int _cursorIndexOfSendUserAddress = _cursor.getColumnIndexOrThrow("send_user_address");
      final int _cursorIndexOfSendDate = _cursor.getColumnIndexOrThrow("send_date");
      final int _cursorIndexOfMailSubject = _cursor.getColumnIndexOrThrow("mail_subject");
      final int _cursorIndexOfMailBodyText = _cursor.getColumnIndexOrThrow("mail_body_text");
      final int _cursorIndexOfToPersonName = _cursor.getColumnIndexOrThrow("to_person_name");
      final int _cursorIndexOfCcPersonName = _cursor.getColumnIndexOrThrow("cc_person_name");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("is_read");
      final int _cursorIndexOfIsAttachment = _cursor.getColumnIndexOrThrow("is_attachment");
      final int _cursorIndexOfIsOpenMail = _cursor.getColumnIndexOrThrow("is_open_mail");
      final int _cursorIndexOfIsMark = _cursor.getColumnIndexOrThrow("is_mark");
      final List<MailReceiver> _result = new ArrayList<MailReceiver>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MailReceiver _item;
        _item = new MailReceiver();
        if (_cursor.isNull(_cursorIndexOfMailUiid)) {
          _item.mail_uiid = null;
        } else {
          _item.mail_uiid = _cursor.getLong(_cursorIndexOfMailUiid);
        }
        _item.user_address = _cursor.getString(_cursorIndexOfUserAddress);
        _item.folder_type = _cursor.getString(_cursorIndexOfFolderType);
        _item.send_user_name = _cursor.getString(_cursorIndexOfSendUserName);
        _item.send_user_address = _cursor.getString(_cursorIndexOfSendUserAddress);
        _item.send_date = _cursor.getString(_cursorIndexOfSendDate);
        _item.mail_subject = _cursor.getString(_cursorIndexOfMailSubject);
        _item.mail_body_text = _cursor.getString(_cursorIndexOfMailBodyText);
        _item.to_person_name = _cursor.getString(_cursorIndexOfToPersonName);
        _item.cc_person_name = _cursor.getString(_cursorIndexOfCcPersonName);
        _item.is_read = _cursor.getString(_cursorIndexOfIsRead);
        _item.is_attachment = _cursor.getString(_cursorIndexOfIsAttachment);
        _item.is_open_mail = _cursor.getString(_cursorIndexOfIsOpenMail);
        _item.is_mark = _cursor.getString(_cursorIndexOfIsMark);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Freed after the single run.
      _statement.release();
    }
  }

  // Matches the key against mail_subject only, across all folders of the address, with LIKE
  // semantics and descending uid order. The caller supplies any % wildcards.
  @Override
  public List<MailReceiver> searchMailReceiverListBySubject(String address, String key) {
    final String _sql = "SELECT * FROM MailReceiver WHERE user_address=? AND (mail_subject LIKE ? )ORDER BY mail_uiid DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 2;
    // Only one LIKE placeholder exists here, so the key is bound once, at position 2, and the
    // statement holds two arguments.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMailUiid = _cursor.getColumnIndexOrThrow("mail_uiid");
      final int _cursorIndexOfUserAddress = _cursor.getColumnIndexOrThrow("user_address");
      final int _cursorIndexOfFolderType = _cursor.getColumnIndexOrThrow("folder_type");
      final int _cursorIndexOfSendUserName = _cursor.getColumnIndexOrThrow("send_user_name");
      final int _cursorIndexOfSendUserAddress = _cursor.getColumnIndexOrThrow("send_user_address");
      final int _cursorIndexOfSendDate = _cursor.getColumnIndexOrThrow("send_date");
      final int _cursorIndexOfMailSubject = _cursor.getColumnIndexOrThrow("mail_subject");
      final int _cursorIndexOfMailBodyText = _cursor.getColumnIndexOrThrow("mail_body_text");
      final int _cursorIndexOfToPersonName = _cursor.getColumnIndexOrThrow("to_person_name");
      final int _cursorIndexOfCcPersonName = _cursor.getColumnIndexOrThrow("cc_person_name");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("is_read");
      final int _cursorIndexOfIsAttachment = _cursor.getColumnIndexOrThrow("is_attachment");
      final int _cursorIndexOfIsOpenMail = _cursor.getColumnIndexOrThrow("is_open_mail");
      final int _cursorIndexOfIsMark = _cursor.getColumnIndexOrThrow("is_mark");
      final List<MailReceiver> _result = new ArrayList<MailReceiver>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MailReceiver _item;
        _item = new MailReceiver();
        if (_cursor.isNull(_cursorIndexOfMailUiid)) {
          _item.mail_uiid = null;
        } else {
          _item.mail_uiid = _cursor.getLong(_cursorIndexOfMailUiid);
        }
        _item.user_address = _cursor.getString(_cursorIndexOfUserAddress);
        _item.folder_type = _cursor.getString(_cursorIndexOfFolderType);
        _item.send_user_name = _cursor.getString(_cursorIndexOfSendUserName);
        _item.send_user_address = _cursor.getString(_cursorIndexOfSendUserAddress);
        _item.send_date = _cursor.getString(_cursorIndexOfSendDate);
        _item.mail_subject = _cursor.getString(_cursorIndexOfMailSubject);
        _item.mail_body_text = _cursor.getString(_cursorIndexOfMailBodyText);
        _item.to_person_name = _cursor.getString(_cursorIndexOfToPersonName);
        _item.cc_person_name = _cursor.getString(_cursorIndexOfCcPersonName);
        _item.is_read = _cursor.getString(_cursorIndexOfIsRead);
        _item.is_attachment = _cursor.getString(_cursorIndexOfIsAttachment);
        _item.is_open_mail = _cursor.getString(_cursorIndexOfIsOpenMail);
        _item.is_mark = _cursor.getString(_cursorIndexOfIsMark);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Freed after the single run.
      _statement.release();
    }
  }

  // Broad search over six columns: sender name, sender address, send date, subject, and the to and
  // cc names. A row is returned if any of them matches the key. mail_body_text is not searched, so
  // text that appears only in the body does not match. As in the other searches, no folder filter
  // or wildcards are applied here.
  @Override
  public List<MailReceiver> searchMailReceiverList(String address, String key) {
    final String _sql = "SELECT * FROM MailReceiver WHERE user_address=? AND (send_user_name LIKE ? OR send_user_address LIKE? OR send_date LIKE? OR mail_subject LIKE? OR to_person_name LIKE? OR cc_person_name LIKE?)ORDER BY mail_uiid DESC ";
    // Seven arguments in total: the address at position 1, then the same key repeated at positions
    // 2 to 7, one for each LIKE in the order the columns appear in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 7);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 2;
    // Each of the six key bindings is null-checked separately; a null key binds NULL everywhere,
    // and LIKE against NULL is never true, so the result is an empty list.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 3;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 4;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 5;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 6;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 7;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMailUiid = _cursor.getColumnIndexOrThrow("mail_uiid");
      final int _cursorIndexOfUserAddress = _cursor.getColumnIndexOrThrow("user_address");
      final int _cursorIndexOfFolderType = _cursor.getColumnIndexOrThrow("folder_type");
      final int _cursorIndexOfSendUserName = _cursor.getColumnIndexOrThrow("send_user_name");
      final int _cursorIndexOfSendUserAddress = _cursor.getColumnIndexOrThrow("send_user_address");
      final int _cursorIndexOfSendDate = _cursor.getColumnIndexOrThrow("send_date");
      final int _cursorIndexOfMailSubject = _cursor.getColumnIndexOrThrow("mail_subject");
      final int _cursorIndexOfMailBodyText = _cursor.getColumnIndexOrThrow("mail_body_text");
      final int _cursorIndexOfToPersonName = _cursor.getColumnIndexOrThrow("to_person_name");
      final int _cursorIndexOfCcPersonName = _cursor.getColumnIndexOrThrow("cc_person_name");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("is_read");
      final int _cursorIndexOfIsAttachment = _cursor.getColumnIndexOrThrow("is_attachment");
      final int _cursorIndexOfIsOpenMail = _cursor.getColumnIndexOrThrow("is_open_mail");
      final int _cursorIndexOfIsMark = _cursor.getColumnIndexOrThrow("is_mark");
      final List<MailReceiver> _result = new ArrayList<MailReceiver>(_cursor.getCount());
      // Rows are mapped the same way as in every other full-row query; the search filter affects
      // only which rows come back, not how they are copied.
      while(_cursor.moveToNext()) {
        final MailReceiver _item;
        _item = new MailReceiver();
        if (_cursor.isNull(_cursorIndexOfMailUiid)) {
          _item.mail_uiid = null;
        } else {
          _item.mail_uiid = _cursor.getLong(_cursorIndexOfMailUiid);
        }
        _item.user_address = _cursor.getString(_cursorIndexOfUserAddress);
        _item.folder_type = _cursor.getString(_cursorIndexOfFolderType);
        _item.send_user_name = _cursor.getString(_cursorIndexOfSendUserName);
        _item.send_user_address = _cursor.getString(_cursorIndexOfSendUserAddress);
        _item.send_date = _cursor.getString(_cursorIndexOfSendDate);
        _item.mail_subject = _cursor.getString(_cursorIndexOfMailSubject);
        _item.mail_body_text = _cursor.getString(_cursorIndexOfMailBodyText);
        _item.to_person_name = _cursor.getString(_cursorIndexOfToPersonName);
        _item.cc_person_name = _cursor.getString(_cursorIndexOfCcPersonName);
        _item.is_read = _cursor.getString(_cursorIndexOfIsRead);
        _item.is_attachment = _cursor.getString(_cursorIndexOfIsAttachment);
        _item.is_open_mail = _cursor.getString(_cursorIndexOfIsOpenMail);
        _item.is_mark = _cursor.getString(_cursorIndexOfIsMark);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released last, after the cursor, as in every synchronous query in this
      // class.
      _statement.release();
    }
  }
}
