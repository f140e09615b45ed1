import java.util.List;

import net.bradano.google.voice.GoogleVoice;
import net.bradano.google.voice.enums.GVLabel;
import net.bradano.google.voice.json.GVConversation;

/**
 * Signs in, prints the account status, lists the inbox, sends one SMS, downloads the first
 * voicemail and signs out. Arguments: username password. The server is the one that the system
 * property gv.host names.
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        GoogleVoice gv = new GoogleVoice();
        gv.setUsername(args[0]);
        gv.setPassword(args[1]);

        System.out.println("Logged in: " + gv.login());
        System.out.println(gv.getAccountStatus());

        System.out.println("Inbox:\n" + gv.list(GVLabel.INBOX));

        System.out.println("SMS sent: " + gv.sms("+15555550123", "Hello from the example"));

        List<GVConversation> voicemails = gv.list(GVLabel.VOICEMAIL).getConversation();
        if (!voicemails.isEmpty())
        {
            System.out.println("Voicemail saved as " + gv.downloadVoicemailFile(voicemails.get(0).getId(), true));
        }

        System.out.println("Logged out: " + gv.logout());
    }
}
