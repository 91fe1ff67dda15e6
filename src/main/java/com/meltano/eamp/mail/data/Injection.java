/*
 * Builds mail repositories wired to a remote and a local source, either shared singletons or fresh
 * instances.
 */
package com.meltano.eamp.mail.data;

import com.meltano.eamp.mail.data.local.LocalDataSource;
import com.meltano.eamp.mail.data.remote.RemoteDataSource;

public class Injection {

    public static  MailDataRepository  getMailDataRepository(){
        return MailDataRepository.getInstance(RemoteDataSource.getInstance(), LocalDataSource.getInstance());
    }

    public static  MailDataRepository  getMailDataRepositoryNewRemote(){
        // New sources and a new repository on each call, unlike the shared one above.
        return new MailDataRepository(new RemoteDataSource(), new LocalDataSource());
    }
}
