package net.bradano.google.voice;

import java.io.File;
import java.io.IOException;

import net.bradano.google.voice.async.GVException;
import org.junit.jupiter.api.function.Executable;
import stub.VoiceServer;

/**
 * Starts the stand-in server of stubs/ once for the whole test run, with the sample account and
 * voicemail folder, and points gv.host at it before the first GoogleVoice is created.
 */
public final class StandIn
{
    public static final String USERNAME = "user@example.com";
    public static final String PASSWORD = "secret";
    public static final String PHONE = "+15555550100";
    public static final File VOICEMAIL = new File("stubs/voicemail/voicemail-1.wav");

    private static VoiceServer server;

    public static synchronized void start() throws IOException
    {
        if (server == null)
        {
            server = new VoiceServer(USERNAME, PASSWORD, PHONE, VOICEMAIL.getParentFile(), 0);
            System.setProperty("gv.host", "http://127.0.0.1:" + server.port());
        }
    }

    /** Runs the steps while the server is down, then starts a fresh one, with the sample state only, on the same port. */
    public static synchronized void whileDown(Executable steps) throws Throwable
    {
        int port = server.port();
        server.stop();
        try
        {
            steps.execute();
        }
        finally
        {
            server = new VoiceServer(USERNAME, PASSWORD, PHONE, VOICEMAIL.getParentFile(), port);
        }
    }

    public static GoogleVoice signIn() throws GVException
    {
        GoogleVoice gv = new GoogleVoice();
        gv.setUsername(USERNAME);
        gv.setPassword(PASSWORD);
        gv.login();
        return gv;
    }
}
