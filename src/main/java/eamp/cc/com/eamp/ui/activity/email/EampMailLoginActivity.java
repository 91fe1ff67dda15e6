package eamp.cc.com.eamp.ui.activity.email;

import com.meltano.eamp.mail.MailLoginActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class EampMailLoginActivity extends MailLoginActivity {
    @Override
    protected void heritGenerateSupportEmailList() {
        emailList=new ArrayList<>();
        HashMap<String, Object> item1=new HashMap<>();
        item1.put("serverName","corp.example");
        item1.put("emailReceiveHost","mail.corp.example" );
        item1.put("emailReveivePort","143" );
        item1.put("emailSsl","0" );
        item1.put("emailSendHost","mail.corp.example" );
        item1.put("emailSendPort","25" );
        emailList.add(item1);

        data_list=new ArrayList<>();
        data_list.add("@corp.example");
    }
}
