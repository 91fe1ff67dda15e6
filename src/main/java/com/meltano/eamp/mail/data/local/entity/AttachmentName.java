/*
 * Describes one attachment row of a mail, keyed by mail id (as text), account, folder and file
 * name; the size and hash name may be null.
 */
package com.meltano.eamp.mail.data.local.entity;

import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

@Entity(primaryKeys={"mail_uiid","user_address","folder_type","attachment_name"})
public class AttachmentName {
    @NonNull
    public String attachment_name;
    @NonNull
    public String mail_uiid;
    @NonNull
    public String folder_type;
    @NonNull
    public String user_address;
    public String attachment_size;
    public String md5_name;

}
