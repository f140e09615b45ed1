/*
 * Drives AsyncGoogleVoice through a subclass whose listener is a dynamic proxy. The proxy records
 * each callback as its method name followed by its arguments in a blocking queue. Tests issue a
 * command and then await the callback they expect, failing early on any onException heard before
 * it. They run against the same StandIn server as the synchronous tests, and the last test checks
 * that GVThreadDispatcher runs every task it is handed.
 */
package net.bradano.google.voice.async;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.bradano.google.voice.StandIn;
import net.bradano.google.voice.enums.GVLabel;
import net.bradano.google.voice.json.GVConversation;
import net.bradano.google.voice.json.GVConversationsResponse;
import net.bradano.google.voice.json.SendSMSConfirmation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AsyncGoogleVoiceTest
{
    /** A caller as the class is meant to be used: a subclass that hands init its listener. */
    static class Client extends AsyncGoogleVoice
    {
        Client(GVListener listener)
        {
            init(listener);
            // Each test sets its own password before logging in.
            setUsername(StandIn.USERNAME);
        }
    }

    /** Every callback the listener hears, as its name followed by its arguments. */
    final BlockingQueue<List<Object>> heard = new LinkedBlockingQueue<>();

    Client client;

    @BeforeAll
    static void startStandIn() throws IOException
    {
        StandIn.start();
    }

    @BeforeEach
    void createClient()
    {
        client = new Client((GVListener) Proxy.newProxyInstance(GVListener.class.getClassLoader(),
                new Class<?>[] {GVListener.class}, (proxy, method, args) -> {
                    List<Object> callback = new ArrayList<>(List.of(method.getName()));
                    callback.addAll(Arrays.asList(args == null ? new Object[0] : args));
                    heard.add(callback);
                    return null;
                }));
    }

    @AfterEach
    void shutDown()
    {
        // Skips the clients that already shut down or never signed in.
        if (client.isLoggedIn())
        {
            client.shutdown();
        }
    }

    /** Waits for the next callback of that name, passing over the others. */
    List<Object> await(String name) throws InterruptedException
    {
        // Each poll waits up to 20 seconds, and the loop ends once nothing arrives in that time.
        // Callbacks of other names are removed and lost to later waits.
        for (List<Object> callback; (callback = heard.poll(20, TimeUnit.SECONDS)) != null;)
        {
            if (callback.get(0).equals(name))
            {
                return callback;
            }
            // The name is checked first, so await("onException") still returns the failure.
            if (callback.get(0).equals("onException"))
            {
                fail("waiting for " + name + ", heard " + callback);
            }
        }
        // fail always throws, and its generic return type lets it end the method.
        return fail("the listener never heard " + name);
    }

    void signIn() throws InterruptedException
    {
        client.setPassword(StandIn.PASSWORD);
        client.login();
        assertEquals(List.of("loggedIn", true), await("loggedIn"));
    }

    @Test
    void signInAndListReachTheListener() throws Exception
    {
        // Before sign-in there is no account status to page by, so this list fails on the worker.
        client.list(GVLabel.VOICEMAIL);
        signIn();

        client.list(GVLabel.VOICEMAIL);
        List<Object> listed = await("listReceived");
        // listReceived carries the response first and the requested label second.
        assertEquals(GVLabel.VOICEMAIL, listed.get(2));
        List<GVConversation> voicemails = ((GVConversationsResponse) listed.get(1)).getConversation();
        assertEquals(1, voicemails.size());
        assertTrue(voicemails.get(0).isLabelled(GVLabel.VOICEMAIL));
    }

    @Test
    void aFailedLoginCanBeRetried() throws Throwable
    {
        client.setPassword("not the password");
        client.login();
        List<Object> failed = await("onException");
        assertEquals("Invalid username or password.", ((GVException) failed.get(1)).getMessage());
        // The failure names the method that failed, here LOGIN.
        assertEquals(GVMethod.LOGIN, failed.get(2));

        StandIn.whileDown(() -> {
            client.login();
            // While the server is down, the failure's cause is the IOException. The sign-in that
            // follows shows the same client can log in after both failures.
            assertInstanceOf(IOException.class, ((GVException) await("onException").get(1)).getCause());
        });
        signIn();
    }

    @Test
    void markUnstarredReachesTheListener() throws Exception
    {
        signIn();
        client.sms("+15555550142", "star me");
        // smsSent carries the confirmation, which holds the conversation id.
        String id = ((SendSMSConfirmation) await("smsSent").get(1)).getConversationID();

        client.markStarred(id);
        // Each mark callback carries the id and the result.
        assertEquals(List.of("markedStarred", id, true), await("markedStarred"));
        client.markUnstarred(id);
        assertEquals(List.of("markedUnstarred", id, true), await("markedUnstarred"));

        client.list(GVLabel.STARRED);
        List<GVConversation> starred = ((GVConversationsResponse) await("listReceived").get(1)).getConversation();
        assertFalse(starred.stream().anyMatch(c -> c.getId().equals(id)));
    }

    @Test
    void shutdownWhileSignedInLogsOut() throws Exception
    {
        signIn();

        client.shutdown();
        // Shutting down while signed in logs out first and reports it.
        assertEquals(List.of("loggedOut", true), await("loggedOut"));
        assertFalse(client.isLoggedIn());
    }

    @Test
    void aSecondSmsWhileTheFirstIsQueuedIsRefused() throws Exception
    {
        signIn();
        client.sms("+15555550143", "only once");
        client.sms("+15555550143", "only once");
        String id = ((SendSMSConfirmation) await("smsSent").get(1)).getConversationID();

        client.list(GVLabel.SMS);
        List<GVConversation> sms = ((GVConversationsResponse) await("listReceived").get(1)).getConversation();
        // The server appends every SMS to one conversation per number, so a second message that
        // was sent would make this size 2.
        assertEquals(1, sms.stream().filter(c -> c.getId().equals(id)).findFirst().get().getPhoneCall().size());
    }

    @Test
    void everyTaskHandedToTheDispatcherRuns()
    {
        GVThreadDispatcher dispatcher = new GVThreadDispatcher("one worker");
        AtomicInteger ran = new AtomicInteger();
        try
        {
            // Each task is handed over the moment the last one has run, while the worker goes back to wait.
            for (int i = 1; i <= 100000; i++)
            {
                dispatcher.invokeLater(ran::incrementAndGet);
                // Spins until the count reaches i, so a task lost during the handover fails with
                // its number after 5 seconds.
                for (long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5); ran.get() < i;)
                {
                    assertTrue(System.nanoTime() < deadline, "task " + i + " never ran");
                }
            }
        }
        finally
        {
            // Shuts the dispatcher down even after a failure.
            dispatcher.shutdown();
        }
    }
}
