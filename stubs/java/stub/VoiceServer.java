/*
 * Stand-in for Google's sign-in service and a small working replacement for the Google Voice
 * server, for the tests and the example only: neither can be reached from here. It speaks the
 * HTTP protocol that GoogleVoice.java uses, keeps one account's state in memory and computes every
 * answer from what it was sent. Start it with: username password forwarding-phone voicemail-folder
 * port (0 takes a free port).
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.bradano.google.voice.enums.GVCallType;
import net.bradano.google.voice.enums.GVLabel;

public class VoiceServer
{
    /** One conversation: the labels it carries and its calls, newest last. */
    static class Conversation
    {
        String id;
        String number;
        long time;
        Set<String> labels = new TreeSet<>();
        JsonArray calls = new JsonArray();
    }

    /** The cookies and the call token of one signed-in session. */
    static class Session
    {
        String gv = token(), gvx = token(), rnrSe = token();
    }

    final String username;
    final String password;
    final HttpServer server;
    final Map<String, String> loginPages = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Conversation> conversations = new LinkedHashMap<>();
    final Map<String, File> voicemails = new HashMap<>();
    JsonObject settings = new JsonObject();
    long clock;

    public static void main(String[] args) throws IOException
    {
        VoiceServer s = new VoiceServer(args[0], args[1], args[2], new File(args[3]), Integer.parseInt(args[4]));
        System.out.println("Stand-in Voice server on http://127.0.0.1:" + s.port());
    }

    public VoiceServer(String username, String password, String phone, File voicemailFolder, int port) throws IOException
    {
        this.username = username;
        this.password = password;
        for (String key : new String[] {"call_presentation_enabled", "do_not_disturb", "email_notification_enabled",
                "sms_in_subject_of_notification_enabled", "use_did_as_caller_id"})
        {
            settings.addProperty(key, false);
        }
        settings.addProperty("default_greeting_id", 0);
        settings.addProperty("screen_behavior", 0);
        for (String key : new String[] {"email_notification_address", "forwarding_phone_name", "gaia_email_address"})
        {
            settings.add(key, new JsonArray());
        }
        settings.getAsJsonArray("gaia_email_address").add(username);
        settings.add("forwarding_phone", phones(phone));

        File[] files = voicemailFolder.listFiles(f -> f.isFile() && !f.getName().endsWith(".txt"));
        Arrays.sort(files);
        for (File audio : files)
        {
            Conversation c = newConversation(null, "voicemail", "inbox", "unread");
            c.time = audio.lastModified();
            JsonObject call = call(GVCallType.VOICEMAIL, null);
            File text = new File(voicemailFolder, audio.getName().replaceFirst("\\.[^.]*$", "") + ".txt");
            if (text.isFile())
            {
                JsonArray words = new JsonArray();
                for (String word : Files.readString(text.toPath()).trim().split("\\s+"))
                {
                    JsonObject token = new JsonObject();
                    token.addProperty("word", word);
                    words.add(token);
                }
                JsonObject transcript = new JsonObject();
                transcript.add("word_tokens", words);
                call.add("transcript", transcript);
            }
            c.calls.add(call);
            voicemails.put(c.id, audio);
        }

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    static String token()
    {
        return UUID.randomUUID().toString();
    }

    static JsonArray phones(String numbers)
    {
        JsonArray phones = new JsonArray();
        for (String number : split(numbers))
        {
            JsonObject phone = new JsonObject();
            phone.addProperty("number", number);
            phones.add(phone);
        }
        return phones;
    }

    static List<String> split(String list)
    {
        return list.isEmpty() ? List.of() : Arrays.asList(list.split(","));
    }

    static Map<String, String> decode(String encoded)
    {
        Map<String, String> pairs = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty())
        {
            for (String pair : encoded.split("&"))
            {
                String[] kv = pair.split("=", 2);
                pairs.putIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return pairs;
    }

    /** A time later than any handed out before, so that the newest conversation sorts first. */
    long now()
    {
        return clock = Math.max(System.currentTimeMillis(), clock + 1);
    }

    Conversation newConversation(String number, String... labels)
    {
        Conversation c = new Conversation();
        c.id = token().replace("-", "");
        c.number = number;
        c.time = now();
        c.labels.addAll(Arrays.asList(labels));
        conversations.put(c.id, c);
        return c;
    }

    static JsonObject call(GVCallType type, String number)
    {
        JsonObject call = new JsonObject();
        call.addProperty("type", type.v());
        call.addProperty("phone_number", number);
        return call;
    }

    static JsonObject status(int code)
    {
        JsonObject status = new JsonObject();
        status.addProperty("status", code);
        return status;
    }

    Session session(HttpExchange ex)
    {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        return cookies == null ? null : sessions.get(decode(cookies.replace("; ", "&")).get("gv"));
    }

    void handle(HttpExchange ex) throws IOException
    {
        try
        {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Session session = session(ex);
            if (path.equals("/voice/m"))
            {
                mainPage(ex, session);
            }
            else if (path.equals("/accounts/ServiceLogin"))
            {
                signIn(ex, decode(body));
            }
            else if (path.equals("/voice/m/x"))
            {
                boolean signedIn = session != null
                        && session.gvx.equals(JsonParser.parseString(body).getAsJsonObject().get("gvx").getAsString());
                command(ex, signedIn, decode(ex.getRequestURI().getRawQuery()));
            }
            else if (path.equals("/voice/m/sendcall"))
            {
                sendCall(ex, session, decode(body));
            }
            else if (path.equals("/voice/m/logout"))
            {
                sessions.values().remove(session);
                send(ex, 200, "text/html", "<html><body>Signed out. <a href=\"http://"
                        + ex.getRequestHeaders().getFirst("Host") + "/accounts/ServiceLogin\">Sign in</a></body></html>");
            }
            else
            {
                File audio = voicemails.get(path.replaceFirst("^/voice/media/send_voicemail/", ""));
                if (session == null || audio == null)
                {
                    send(ex, 404, "text/plain", "Not found: " + path);
                    return;
                }
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + audio.getName() + "\"");
                send(ex, 200, "audio/wav", Files.readAllBytes(audio.toPath()));
            }
        }
        catch (RuntimeException e)
        {
            send(ex, 400, "text/plain", "Bad request: " + e);
        }
        finally
        {
            ex.close();
        }
    }

    void mainPage(HttpExchange ex, Session session) throws IOException
    {
        if (session != null)
        {
            send(ex, 200, "text/html", "<html><body><form action=\"/voice/m/sendcall\" method=\"post\">\n"
                    + "<input type=\"hidden\" name=\"_rnr_se\" value=\"" + session.rnrSe + "\" />\n</form></body></html>");
            return;
        }
        String galx = token(), dsh = token();
        loginPages.put(galx, dsh);
        send(ex, 200, "text/html", "<html><body><form action=\"/accounts/ServiceLogin\" method=\"post\">\n"
                + "<input type=\"hidden\" name=\"dsh\" id=\"dsh\" value=\"" + dsh + "\" />\n"
                + "<input type=\"hidden\" name=\"GALX\" value=\"" + galx + "\" />\n</form></body></html>");
    }

    void signIn(HttpExchange ex, Map<String, String> form) throws IOException
    {
        String dsh = loginPages.get(form.get("GALX"));
        if (!username.equals(form.get("Email")) || !password.equals(form.get("Passwd"))
                || dsh == null || !dsh.equals(form.get("dsh")))
        {
            send(ex, 200, "text/html", "<html><body>The username or password you entered is incorrect.</body></html>");
            return;
        }
        loginPages.remove(form.get("GALX"));
        Session session = new Session();
        sessions.put(session.gv, session);
        ex.getResponseHeaders().add("Set-Cookie", "gv=" + session.gv + "; Path=/");
        ex.getResponseHeaders().add("Set-Cookie", "gvx=" + session.gvx + "; Path=/");
        ex.getResponseHeaders().set("Location", form.get("continue"));
        send(ex, 302, "text/html", "<html><body><a href=\"" + form.get("continue") + "\">Continue</a></body></html>");
    }

    /** Records a placed call, for the session's own token only. */
    void sendCall(HttpExchange ex, Session session, Map<String, String> form) throws IOException
    {
        if (session == null || !session.rnrSe.equals(form.get("_rnr_se")))
        {
            send(ex, 403, "text/plain", "Forbidden");
            return;
        }
        Conversation c = newConversation(form.get("number"), "placed");
        c.calls.add(call(GVCallType.PLACED, c.number));
        send(ex, 200, "text/html", "<html><body>Calling " + c.number + "</body></html>");
    }

    void command(HttpExchange ex, boolean signedIn, Map<String, String> query) throws IOException
    {
        if (!signedIn)
        {
            send(ex, 403, "text/plain", "Forbidden");
            return;
        }
        JsonObject reply = new JsonObject();
        String m = query.remove("m");
        if (m.equals("set"))
        {
            reply.add("settings_response", changeSettings(query));
        }
        else if (m.equals("list"))
        {
            reply.add("conversations_response", list(query.get("l"), Integer.parseInt(query.get("o")),
                    Integer.parseInt(query.get("lm"))));
        }
        else if (m.equals("sms"))
        {
            reply.add("send_sms_response", sms(query.get("n"), query.get("txt")));
        }
        else if (m.equals("mod"))
        {
            JsonObject labels = new JsonObject();
            labels.add("status", status(modify(query.get("id"), query.get("add"), query.get("rm")) ? 0 : 1));
            reply.add("update_labels_response", labels);
        }
        else if (!m.equals("init"))
        {
            throw new IllegalArgumentException("unknown command " + m);
        }
        reply.add("account_status", accountStatus());
        send(ex, 200, "application/json", ")]}'\n" + reply);
    }

    JsonObject accountStatus()
    {
        JsonArray mailboxes = new JsonArray();
        for (GVLabel label : GVLabel.values())
        {
            JsonObject mailbox = new JsonObject();
            mailbox.addProperty("name", label.name().toLowerCase());
            mailbox.addProperty("total_count", labelled(label.name().toLowerCase()).size());
            mailboxes.add(mailbox);
        }
        JsonObject accountStatus = new JsonObject();
        accountStatus.add("label", mailboxes);
        accountStatus.add("status", status(0));
        return accountStatus;
    }

    /** Every conversation for "all", else those carrying the label; newest first. */
    List<Conversation> labelled(String label)
    {
        List<Conversation> found = new ArrayList<>();
        for (Conversation c : conversations.values())
        {
            if (label.equals("all") || c.labels.contains(label))
            {
                found.add(c);
            }
        }
        found.sort(Comparator.comparingLong((Conversation c) -> c.time).reversed());
        return found;
    }

    /** Applies every pair, each converted to the type of the setting it names, or none of them. */
    JsonObject changeSettings(Map<String, String> pairs)
    {
        JsonObject changed = settings.deepCopy();
        int code = 0;
        for (Map.Entry<String, String> pair : pairs.entrySet())
        {
            String key = pair.getKey(), value = pair.getValue();
            JsonElement old = changed.get(key);
            if (old == null)
            {
                code = 1;
            }
            else if (old.isJsonArray())
            {
                JsonArray list = new JsonArray();
                split(value).forEach(list::add);
                changed.add(key, key.equals("forwarding_phone") ? phones(value) : list);
            }
            else if (old.getAsJsonPrimitive().isBoolean())
            {
                code = value.equals("true") || value.equals("false") ? code : 1;
                changed.addProperty(key, Boolean.parseBoolean(value));
            }
            else if (value.matches("-?\\d{1,9}"))
            {
                changed.addProperty(key, Integer.parseInt(value));
            }
            else
            {
                code = 1;
            }
        }
        settings = code == 0 ? changed : settings;
        JsonObject response = new JsonObject();
        response.add("settings", settings);
        response.add("status", status(code));
        return response;
    }

    JsonObject list(String label, int offset, int limit)
    {
        JsonArray found = new JsonArray();
        List<Conversation> all = labelled(label);
        for (Conversation c : all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size())))
        {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("conversation_time", c.time);
            JsonArray labels = new JsonArray();
            c.labels.forEach(labels::add);
            o.add("label", labels);
            o.addProperty("read", !c.labels.contains("unread"));
            o.add("phone_call", c.calls);
            found.add(o);
        }
        JsonObject response = new JsonObject();
        response.add("conversation", found);
        response.add("status", status(GVLabel.isValid(label) ? 0 : 1));
        return response;
    }

    JsonObject sms(String number, String text)
    {
        JsonObject response = new JsonObject();
        if (number == null || number.isEmpty() || text == null || text.isEmpty())
        {
            response.add("status", status(1));
            return response;
        }
        Conversation c = labelled("sms").stream().filter(old -> number.equals(old.number)).findFirst()
                .orElseGet(() -> newConversation(number, "sms", "inbox"));
        c.time = now();
        JsonObject call = call(GVCallType.SMS_SENT, number);
        call.addProperty("message_text", text);
        c.calls.add(call);
        response.addProperty("conversation_id", c.id);
        response.add("status", status(0));
        return response;
    }

    boolean modify(String id, String add, String remove)
    {
        Conversation c = conversations.get(id);
        String label = add != null ? add : remove;
        if (c == null || !GVLabel.isValid(label))
        {
            return false;
        }
        if (add != null)
        {
            c.labels.add(label.toLowerCase());
        }
        else
        {
            c.labels.remove(label.toLowerCase());
        }
        return true;
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException
    {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
