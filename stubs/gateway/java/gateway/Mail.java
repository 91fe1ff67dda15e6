/*
 * The mail server beside the gateway stand-in: the served GreenMail IMAP and SMTP server, on the
 * host and ports of the deployment settings (mail_server_host, mail_imap_port, mail_smtp_port),
 * with a mailbox (INBOX, 已发送, 草稿箱) for each seeded user, signed in with the user's email and
 * password 123456.
 */
package gateway;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Map;

public class Mail {

    public static final String PASSWORD = "123456";
    public final GreenMail greenMail;

    Mail(GatewayServer gateway, Map<String, String> settings) throws Exception {
        String host = settings.get("mail_server_host");
        greenMail = new GreenMail(new ServerSetup[]{
                new ServerSetup(Integer.parseInt(settings.get("mail_smtp_port")), host, ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(Integer.parseInt(settings.get("mail_imap_port")), host, ServerSetup.PROTOCOL_IMAP)});
        greenMail.start();
        for (Map<String, Object> user : gateway.users.values()) {
            addMailbox((String) user.get("email"));
        }
    }

    /** A mailbox with the folders the app reads. */
    private void addMailbox(String email) throws Exception {
        GreenMailUser user = greenMail.setUser(email, email, PASSWORD);
        for (String folder : new String[]{"已发送", "草稿箱"}) {
            greenMail.getManagers().getImapHostManager().createMailbox(user, folder);
        }
    }

    void stop() {
        greenMail.stop();
    }
}
