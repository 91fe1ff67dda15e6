/*
 * Opens the mail database through Room's RoomOpenHelper. It defines the MailReceiver and
 * AttachmentName tables, checks that a migrated schema still matches them, and sets up a tracker
 * that watches both tables. The delegate built in createOpenHelper supplies createAllTables,
 * onOpen and validateMigration, which RoomOpenHelper calls at the matching stages of opening the
 * file; onOpen stores the live database and starts invalidation tracking. clearAllTables empties
 * both tables in one transaction and then compacts the file. Each DAO getter builds its instance
 * lazily, once, and every later caller gets that same instance.
 */
package com.meltano.eamp.mail.data.local.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.meltano.eamp.mail.data.local.dao.AttacheNameDao;
import com.meltano.eamp.mail.data.local.dao.AttacheNameDao_Impl;
import com.meltano.eamp.mail.data.local.dao.MailReceiverDao;
import com.meltano.eamp.mail.data.local.dao.MailReceiverDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class MailDatabase_Impl extends MailDatabase {
  /**
   * Cached DAO. It is volatile so that the unlocked first read in mailReceiverDao sees an instance
   * that another thread has fully published.
   */
  private volatile MailReceiverDao _mailReceiverDao;

  /**
   * Holds the attachment DAO in the same lazy way; attachmentNameDao reads it without a lock.
   */
  private volatile AttacheNameDao _attacheNameDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1. RoomOpenHelper compares the first hash string passed
    // at the end with the value stored in room_master_table; it must equal the value written by
    // createAllTables below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite key (mail_uiid, user_address, folder_type) lets one message id exist once
        // per account and folder. Here mail_uiid is INTEGER, while AttachmentName stores it as
        // TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MailReceiver` (`mail_uiid` INTEGER NOT NULL, `user_address` TEXT NOT NULL, `folder_type` TEXT NOT NULL, `send_user_name` TEXT, `send_user_address` TEXT, `send_date` TEXT, `mail_subject` TEXT, `mail_body_text` TEXT, `to_person_name` TEXT, `cc_person_name` TEXT, `is_read` TEXT, `is_attachment` TEXT, `is_open_mail` TEXT, `is_mark` TEXT, PRIMARY KEY(`mail_uiid`, `user_address`, `folder_type`))");
        // The key adds attachment_name, so a mail can have many attachment rows but each file name
        // only once per mail; inserting a duplicate name conflicts on this key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AttachmentName` (`mail_uiid` TEXT NOT NULL, `user_address` TEXT NOT NULL, `folder_type` TEXT NOT NULL, `attachment_name` TEXT NOT NULL, `attachment_size` TEXT, `md5_name` TEXT, PRIMARY KEY(`mail_uiid`, `user_address`, `folder_type`, `attachment_name`))");
        // This bookkeeping table holds the schema hash that later opens compare against. INSERT OR
        // REPLACE keeps it at a single row if the statement runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"36d39cf65bff5e8343ea2cbf2d60ceb3\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables. Room uses this when a destructive migration rebuilds
        // the schema, and createAllTables then recreates them.
        _db.execSQL("DROP TABLE IF EXISTS `MailReceiver`");
        _db.execSQL("DROP TABLE IF EXISTS `AttachmentName`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks can be null when no callbacks were registered. Otherwise each callback is
        // told about creation after the tables exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database must be stored before internalInitInvalidationTracker and the user
        // callbacks run, so that they and any DAO query work against the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected MailReceiver columns. The last argument is the column's position in
        // the primary key, with 0 for non-key columns, so a reordered key also fails the check.
        final HashMap<String, TableInfo.Column> _columnsMailReceiver = new HashMap<String, TableInfo.Column>(14);
        _columnsMailReceiver.put("mail_uiid", new TableInfo.Column("mail_uiid", "INTEGER", true, 1));
        _columnsMailReceiver.put("user_address", new TableInfo.Column("user_address", "TEXT", true, 2));
        _columnsMailReceiver.put("folder_type", new TableInfo.Column("folder_type", "TEXT", true, 3));
        _columnsMailReceiver.put("send_user_name", new TableInfo.Column("send_user_name", "TEXT", false, 0));
        _columnsMailReceiver.put("send_user_address", new TableInfo.Column("send_user_address", "TEXT", false, 0));
        _columnsMailReceiver.put("send_date", new TableInfo.Column("send_date", "TEXT", false, 0));
        _columnsMailReceiver.put("mail_subject", new TableInfo.Column("mail_subject", "TEXT", false, 0));
        _columnsMailReceiver.put("mail_body_text", new TableInfo.Column("mail_body_text", "TEXT", false, 0));
        _columnsMailReceiver.put("to_person_name", new TableInfo.Column("to_person_name", "TEXT", false, 0));
        _columnsMailReceiver.put("cc_person_name", new TableInfo.Column("cc_person_name", "TEXT", false, 0));
        _columnsMailReceiver.put("is_read", new TableInfo.Column("is_read", "TEXT", false, 0));
        _columnsMailReceiver.put("is_attachment", new TableInfo.Column("is_attachment", "TEXT", false, 0));
        _columnsMailReceiver.put("is_open_mail", new TableInfo.Column("is_open_mail", "TEXT", false, 0));
        _columnsMailReceiver.put("is_mark", new TableInfo.Column("is_mark", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMailReceiver = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMailReceiver = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMailReceiver = new TableInfo("MailReceiver", _columnsMailReceiver, _foreignKeysMailReceiver, _indicesMailReceiver);
        // Reads the schema that is actually on disk. Any difference from the expected info in
        // name, type, nullability or key position throws, so a database a migration left
        // inconsistent is never used.
        final TableInfo _existingMailReceiver = TableInfo.read(_db, "MailReceiver");
        if (! _infoMailReceiver.equals(_existingMailReceiver)) {
          throw new IllegalStateException("Migration didn't properly handle MailReceiver(com.meltano.eamp.mail.data.local.entity.MailReceiver).\n"
                  + " Expected:\n" + _infoMailReceiver + "\n"
                  + " Found:\n" + _existingMailReceiver);
        }
        // Runs the same check for AttachmentName, where all four key columns, mail_uiid included,
        // are TEXT.
        final HashMap<String, TableInfo.Column> _columnsAttachmentName = new HashMap<String, TableInfo.Column>(6);
        _columnsAttachmentName.put("mail_uiid", new TableInfo.Column("mail_uiid", "TEXT", true, 1));
        _columnsAttachmentName.put("user_address", new TableInfo.Column("user_address", "TEXT", true, 2));
        _columnsAttachmentName.put("folder_type", new TableInfo.Column("folder_type", "TEXT", true, 3));
        _columnsAttachmentName.put("attachment_name", new TableInfo.Column("attachment_name", "TEXT", true, 4));
        _columnsAttachmentName.put("attachment_size", new TableInfo.Column("attachment_size", "TEXT", false, 0));
        _columnsAttachmentName.put("md5_name", new TableInfo.Column("md5_name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAttachmentName = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAttachmentName = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAttachmentName = new TableInfo("AttachmentName", _columnsAttachmentName, _foreignKeysAttachmentName, _indicesAttachmentName);
        final TableInfo _existingAttachmentName = TableInfo.read(_db, "AttachmentName");
        if (! _infoAttachmentName.equals(_existingAttachmentName)) {
          throw new IllegalStateException("Migration didn't properly handle AttachmentName(com.meltano.eamp.mail.data.local.entity.AttachmentName).\n"
                  + " Expected:\n" + _infoAttachmentName + "\n"
                  + " Found:\n" + _existingAttachmentName);
        }
      }
    }, "36d39cf65bff5e8343ea2cbf2d60ceb3", "8639b3d805ff10fd6177edee7eb6d274");
    // The helper gets the configured file name and the callback above, so create, upgrade and open
    // all go through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only writes to the tables named here notify observers; a table left out would never trigger
    // a refresh.
    return new InvalidationTracker(this, "MailReceiver","AttachmentName");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes, checkpoint and VACUUM below
    // block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes commit together or not at all. If the second one fails, endTransaction rolls
      // back the first.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MailReceiver`");
      _db.execSQL("DELETE FROM `AttachmentName`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, whether it succeeded or not. The full WAL checkpoint
      // writes logged pages back to the main file, then VACUUM shrinks it. VACUUM cannot run
      // inside a transaction, so it is skipped while an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MailReceiverDao mailReceiverDao() {
    // Double-checked locking: a fast path without the lock, then a recheck under the lock, so two
    // threads racing here still create only one DAO.
    if (_mailReceiverDao != null) {
      return _mailReceiverDao;
    } else {
      synchronized(this) {
        if(_mailReceiverDao == null) {
          _mailReceiverDao = new MailReceiverDao_Impl(this);
        }
        return _mailReceiverDao;
      }
    }
  }

  @Override
  public AttacheNameDao attachmentNameDao() {
    // Creates the attachment DAO with the same double-checked pattern, so all callers share one
    // instance.
    if (_attacheNameDao != null) {
      return _attacheNameDao;
    } else {
      synchronized(this) {
        if(_attacheNameDao == null) {
          _attacheNameDao = new AttacheNameDao_Impl(this);
        }
        return _attacheNameDao;
      }
    }
  }
}
