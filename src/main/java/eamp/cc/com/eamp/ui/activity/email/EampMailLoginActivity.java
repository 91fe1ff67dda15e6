/*
 * Replaces the parent login screen's supported-mailbox setup with a single entry for the
 * corp.example domain, whose receive and send hosts and ports come from string resources.
 */
package eamp.cc.com.eamp.ui.activity.email;

import com.meltano.eamp.mail.MailLoginActivity;

import eamp.cc.com.eamp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EampMailLoginActivity extends MailLoginActivity {
    @Override
    protected void heritGenerateSupportEmailList() {
        // Each map in emailList describes one server by these keys, and data_list gets the single
        // domain suffix string.
        emailList=new ArrayList<>();
        HashMap<String, Object> item1=new HashMap<>();
        item1.put("serverName","corp.example");
        item1.put("emailReceiveHost",getString(R.string.mail_server_host) );
        item1.put("emailReveivePort",getString(R.string.mail_imap_port) );
        item1.put("emailSsl","0" );
        item1.put("emailSendHost",getString(R.string.mail_server_host) );
        item1.put("emailSendPort",getString(R.string.mail_smtp_port) );
        emailList.add(item1);

        data_list=new ArrayList<>();
        data_list.add("@corp.example");
    }
}
