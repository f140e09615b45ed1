/*
 * Runs GoogleVoice against the local VoiceServer that StandIn starts once for the run. Each test
 * works with a client that is signed in before it and logged out after it. The server keeps its
 * state from test to test until whileDown restarts it with only the sample state, so tests send to
 * fresh numbers from newNumber and look up their own conversation ids rather than counting totals.
 * Settings that a test changes are set back in a finally block, so later tests still find the
 * forwarding phone that sign-in checks.
 */
package net.bradano.google.voice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import net.bradano.google.voice.async.GVException;
import net.bradano.google.voice.enums.GVCallType;
import net.bradano.google.voice.enums.GVLabel;
import net.bradano.google.voice.json.GVConversation;
import net.bradano.google.voice.json.GVPhoneCall;
import net.bradano.google.voice.json.SendSMSConfirmation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class GoogleVoiceTest
{
    /**
     * The signed-in client of the current test, replaced before each test and logged out after it.
     */
    GoogleVoice gv;

    @BeforeAll
    static void startStandIn() throws IOException
    {
        // start creates the server only on its first call, so both test classes in one run share
        // one server and one gv.host setting.
        StandIn.start();
    }

    @BeforeEach
    void signIn() throws GVException
    {
        gv = StandIn.signIn();
    }

    @AfterEach
    void signOut() throws GVException
    {
        // This also runs after signOutEndsTheSession, which has already logged this client out.
        gv.logout();
    }

    /** A number that no other test sends to, so that each SMS starts a conversation of its own. */
    static String newNumber()
    {
        // The remainder by 10000000 lies between -9999999 and 9999999, so the absolute value has
        // one to seven digits and is not zero padded. For example, a remainder of -1234567 gives
        // "+15551234567".
        return "+1555" + Math.abs(UUID.randomUUID().getMostSignificantBits() % 10000000);
    }

    List<GVConversation> listed(GVLabel label) throws GVException
    {
        // The overload without an offset pages by the mailbox count in the last account status, as
        // the comment in placedCallsAreListedAndNeedAForwardingPhone describes.
        return gv.list(label).getConversation();
    }

    Optional<GVConversation> find(GVLabel label, String id) throws GVException
    {
        // Gives the first conversation with that id, or empty when the label does not list it.
        return listed(label).stream().filter(c -> c.getId().equals(id)).findFirst();
    }

    boolean isListed(GVLabel label, String id) throws GVException
    {
        return find(label, id).isPresent();
    }

    static List<String> ids(List<GVConversation> conversations)
    {
        return conversations.stream().map(GVConversation::getId).collect(Collectors.toList());
    }

    @Test
    void signInFillsSettingsAndStatusAndRefusesASecondLogin() throws Throwable
    {
        // Login alone fills the settings and the account status. The sample voicemail folder gives
        // the one voicemail conversation counted here, and no test adds the voicemail label.
        assertTrue(gv.isLoggedIn());
        assertEquals(StandIn.PHONE, gv.getSettings().getForwardingPhone()[0].getNumber());
        assertEquals(1, gv.getAccountStatus().getMailboxByLabel(GVLabel.VOICEMAIL).getTotalCount());

        // A second login on a signed-in client throws instead of returning false.
        GVException again = assertThrows(GVException.class, gv::login);
        assertEquals("Already logged in.", again.getMessage());

        GoogleVoice wrong = new GoogleVoice();
        wrong.setUsername(StandIn.USERNAME);
        wrong.setPassword("not the password");
        // The server answers a wrong password with a page, and the client turns that page into
        // this message while staying logged out.
        GVException refused = assertThrows(GVException.class, wrong::login);
        assertEquals("Invalid username or password.", refused.getMessage());
        assertFalse(wrong.isLoggedIn());

        GoogleVoice later = new GoogleVoice();
        later.setUsername(StandIn.USERNAME);
        later.setPassword(StandIn.PASSWORD);
        // whileDown stops the server, so the connection fails and the GVException carries the
        // IOException as its cause. A new server is listening on the same port afterwards, so the
        // same client's next login succeeds, which shows that a failed login leaves the client
        // able to retry.
        StandIn.whileDown(() -> {
            assertInstanceOf(IOException.class, assertThrows(GVException.class, later::login).getCause());
            assertFalse(later.isLoggedIn());
        });
        assertTrue(later.login());
        later.logout();
    }

    @Test
    void signOutEndsTheSession() throws Exception
    {
        // logout returns true and clears isLoggedIn, and any later command fails with the message
        // checked below.
        assertTrue(gv.logout());
        assertFalse(gv.isLoggedIn());
        GVException e = assertThrows(GVException.class, () -> gv.list(GVLabel.INBOX, 0, 10));
        assertEquals("Not logged in.", e.getMessage());
    }

    @Test
    void aCommandToAServerThatIsDownFailsWithItsCause() throws Throwable
    {
        // Nothing listens on the port during these steps, so the cause is the IOException.
        StandIn.whileDown(() -> assertInstanceOf(IOException.class,
                assertThrows(GVException.class, () -> gv.list(GVLabel.INBOX, 0, 10)).getCause()));
        // The new server knows no session of the old one, and refuses the command with a page that holds no JSON.
        assertEquals("The JSON post response did not return any meaningful data.",
                assertThrows(GVException.class, () -> gv.list(GVLabel.INBOX, 0, 10)).getMessage());
    }

    @Test
    void sentSmsIsListedWithItsText() throws Exception
    {
        String text = "Hello " + UUID.randomUUID();
        SendSMSConfirmation sent = gv.sms(newNumber(), text);
        // A status of 0 means success.
        assertEquals(0, sent.getStatus().getStatus());

        // newNumber has no earlier conversation, so the SMS label lists a new conversation whose
        // first call is the sent message.
        GVPhoneCall call = find(GVLabel.SMS, sent.getConversationID()).get().getPhoneCall().get(0);
        assertEquals(GVCallType.SMS_SENT, call.getCallType());
        assertEquals(text, call.getMessageText());

        // An empty number gives a non-zero status rather than an exception.
        assertNotEquals(0, gv.sms("", "no number").getStatus().getStatus());
    }

    @Test
    void listPagesNewestFirstAndListsTheWholeMailbox() throws Exception
    {
        for (int i = 0; i < 3; i++)
        {
            gv.sms(newNumber(), "message " + i);
        }
        // The server orders conversations by the time it last touched them, so the SMS sent last
        // must come first.
        String newest = gv.sms(newNumber(), "newest").getConversationID();

        // A limit of 1000 takes the whole SMS mailbox in one page.
        List<String> all = ids(gv.list(GVLabel.SMS, 0, 1000).getConversation());
        assertEquals(newest, all.get(0));
        assertEquals(all.subList(0, 2), ids(gv.list(GVLabel.SMS, 0, 2).getConversation()));
        // The offset counts conversations, not pages. For example, with all = [d, c, b, a, ...],
        // offset 1 and limit 2 give [c, b].
        assertEquals(all.subList(1, 3), ids(gv.list(GVLabel.SMS, 1, 2).getConversation()));
        // The listing without an offset must match the full list, so the count it pages by has to
        // cover every SMS conversation.
        assertEquals(all, ids(listed(GVLabel.SMS)));
    }

    @Test
    void labelChangesShowInTheListing() throws Exception
    {
        // A new SMS conversation also carries the inbox label.
        String id = gv.sms(newNumber(), "label me").getConversationID();
        assertTrue(isListed(GVLabel.INBOX, id));

        assertTrue(gv.markArchived(id));
        assertFalse(isListed(GVLabel.INBOX, id));
        assertTrue(gv.markUnarchived(id));
        assertTrue(isListed(GVLabel.INBOX, id));

        assertTrue(gv.markUnread(id));
        assertTrue(isListed(GVLabel.UNREAD, id));
        // The read flag follows the unread label.
        assertFalse(find(GVLabel.UNREAD, id).get().isRead());
        assertTrue(gv.markRead(id));
        assertFalse(isListed(GVLabel.UNREAD, id));

        assertTrue(gv.markStarred(id));
        assertTrue(isListed(GVLabel.STARRED, id));
        assertTrue(gv.markUnstarred(id));
        assertFalse(isListed(GVLabel.STARRED, id));

        // An unknown id returns false rather than throwing.
        assertFalse(gv.markArchived("no-such-conversation"));
    }

    @Test
    void placedCallsAreListedAndNeedAForwardingPhone() throws Exception
    {
        String calledFromDefault = newNumber(), calledFromGiven = newNumber();
        // One call passes only the number and the other also passes a phone number. Both must show
        // up as placed calls.
        gv.call(calledFromDefault);
        gv.call(calledFromGiven, "+15555550199");

        // A call's reply carries no account status, so list(PLACED) would page by the count before it.
        List<String> placed = gv.list(GVLabel.PLACED, 0, 1000).getConversation().stream().map(c -> c.getPhoneCall().get(0))
                .filter(c -> c.getCallType() == GVCallType.PLACED).map(GVPhoneCall::getPhoneNumber)
                .collect(Collectors.toList());
        // Other tests place calls too, so the check uses contains rather than a position.
        assertTrue(placed.contains(calledFromDefault));
        assertTrue(placed.contains(calledFromGiven));

        try
        {
            // An empty value leaves no forwarding phone, and a call that passes only a number then
            // throws.
            assertEquals(0, gv.doChangeSetting("forwarding_phone", "").getForwardingPhone().length);
            assertThrows(GVException.class, () -> gv.call(newNumber()));
        }
        finally
        {
            // Restores the phone that the sign-in test and later tests expect.
            gv.doChangeSetting("forwarding_phone", StandIn.PHONE);
        }
    }

    /**
     * The limit turns a download that waits for ever into a failure.
     */
    @Test
    @Timeout(60)
    void voicemailDownloads(@TempDir Path folder) throws Exception
    {
        byte[] audio = Files.readAllBytes(StandIn.VOICEMAIL.toPath());
        // The sample voicemail is the only voicemail, so it is first.
        String id = listed(GVLabel.VOICEMAIL).get(0).getId();
        // The folder has to exist, as the last assertion shows.
        gv.setVoicemailSaveDirectory(folder.toString());

        // With only the id, the file takes the name that the server sends in Content-Disposition.
        File served = gv.downloadVoicemailFile(id);
        assertEquals(StandIn.VOICEMAIL.getName(), served.getName());
        assertArrayEquals(audio, Files.readAllBytes(served.toPath()));

        File named = gv.downloadVoicemailFile(id, false, "mine.wav");
        // A given name is resolved inside the save directory.
        assertEquals(folder.resolve("mine.wav").toFile(), named);
        assertArrayEquals(audio, Files.readAllBytes(named.toPath()));

        Files.writeString(folder.resolve("kept.wav"), "kept");
        // With false, an existing file is kept untouched and returned. With true, it is
        // overwritten with the audio.
        assertEquals("kept", Files.readString(gv.downloadVoicemailFile(id, false, "kept.wav").toPath()));
        assertArrayEquals(audio, Files.readAllBytes(gv.downloadVoicemailFile(id, true, "kept.wav").toPath()));

        // A name that leads out of the save directory is refused, and nothing is written beside
        // the directory.
        assertThrows(GVException.class, () -> gv.downloadVoicemailFile(id, true, "../outside.wav"));
        assertFalse(Files.exists(folder.resolveSibling("outside.wav")));
        // A refused download gives its connection back: the client holds two, so a third request
        // would wait for ever if the refusals kept theirs.
        assertThrows(GVException.class, () -> gv.downloadVoicemailFile("no-such-voicemail"));
        assertThrows(GVException.class, () -> gv.downloadVoicemailFile("no-such-voicemail"));
        assertEquals(id, listed(GVLabel.VOICEMAIL).get(0).getId());
        assertThrows(GVException.class, () -> gv.setVoicemailSaveDirectory(folder.resolve("missing").toString()));
    }

    @Test
    void settingsAreReadAndChanged() throws Exception
    {
        // doGetSettings reads the settings from the server each time it is called.
        assertEquals(StandIn.PHONE, gv.doGetSettings().getForwardingPhone()[0].getNumber());
        try
        {
            // Each doChangeSetting returns the settings that the server sent back, already
            // converted to their types.
            assertTrue(gv.doChangeSetting("do_not_disturb", "true").isDoNotDisturb());
            assertEquals(3, gv.doChangeSetting("screen_behavior", "3").getScreenBehavior());
            assertTrue(gv.doGetSettings().isDoNotDisturb());
            assertEquals(3, gv.getSettings().getScreenBehavior());
        }
        finally
        {
            gv.doChangeSetting("do_not_disturb", "false");
        }
    }
}
