/*
 * Declares the Room database holding the MailReceiver and AttachmentName tables at schema version
 * 1, without exporting a schema file; Room generates the subclass that supplies the two DAOs these
 * accessors return.
 */
package com.meltano.eamp.mail.data.local.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.meltano.eamp.mail.data.local.dao.AttacheNameDao;
import com.meltano.eamp.mail.data.local.dao.MailReceiverDao;
import com.meltano.eamp.mail.data.local.entity.AttachmentName;
import com.meltano.eamp.mail.data.local.entity.MailReceiver;

@Database(entities = {
        MailReceiver.class,
        AttachmentName.class
}, version = 1, exportSchema = false)
public abstract class MailDatabase extends RoomDatabase {

    public  abstract MailReceiverDao  mailReceiverDao();
    public  abstract AttacheNameDao  attachmentNameDao();
}
