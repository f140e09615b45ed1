package net.bradano.google.voice;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bradano.google.voice.async.GVException;
import net.bradano.google.voice.enums.CommandType;
import net.bradano.google.voice.enums.GVLabel;
import net.bradano.google.voice.json.GVAccountSettings;
import net.bradano.google.voice.json.GVAccountStatus;
import net.bradano.google.voice.json.GVConversationsResponse;
import net.bradano.google.voice.json.GVResponse;
import net.bradano.google.voice.json.GVSettingsUpdate;
import net.bradano.google.voice.json.SendSMSConfirmation;
import net.bradano.google.voice.json.httpclient.JSONEntity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.SyncBasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * GoogleVoice provides the convenience methods to allow you to login/logout and perform
 * account functionality.
 */
public class GoogleVoice
{
    final static Logger logger = LoggerFactory.getLogger(GoogleVoice.class.getName());

    SchemeRegistry schemeRegistry;
    ThreadSafeClientConnManager cm;
    DefaultHttpClient httpClient;
    SyncBasicHttpContext localContext;
    SyncBasicHttpParams params;
    /**
     * Holds the session values dsh, galx, gvx, gv and _rnr_se between requests.
     */
    HashMap<String, String> myParams = new HashMap<>();
    JSONEntity jsonEnt;
    /**
     * Defaults to the JVM temp directory until setVoicemailSaveDirectory is called.
     */
    private File voicemailSaveDirectory = new File(System.getProperty("java.io.tmpdir"));

    GVAccountStatus accountStatus;
    GVAccountSettings settings;

    String username;
    String password;
    boolean isLoggedOn = false;

    /**
     * This mobile agent is used for every request except during call(String, String).
     */
    private final static String userAgent = "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) "
            + "AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16";
    private final static String callUserAgent = "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.6; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2";

    /**
     * These patterns capture the value as a run of non-whitespace characters and depend on the
     * exact attribute order and spacing of the page.
     */
    private final static Pattern galxSearchPattern = Pattern.compile("name=\"GALX\" value=\"(\\S+)\"");
    private final static Pattern dshSearchPattern  = Pattern.compile("name=\"dsh\" id=\"dsh\" value=\"(\\S+)\"");
    private final static Pattern rnrSeSearchPattern = Pattern.compile("name=\"_rnr_se\" value=\"(\\S+)\"");

    /**
     * Scheme, host and port of every URL below, taken from the gv.host system property.
     */
    private final static String hostURL = System.getProperty("gv.host", "https://www.google.com");

    private final static String mainURL = hostURL + "/voice/m";
    private final static String authURL = hostURL + "/accounts/ServiceLogin";
    private final static String baseCommandURL = hostURL + "/voice/m/x?";
    private final static String logoutURL = hostURL + "/voice/m/logout";
    private final static String sendCallURL = hostURL + "/voice/m/sendcall";

    private final static String voicemailURL = hostURL + "/voice/media/send_voicemail/";

    /**
     * <p>
     * Login to Google Voice.  Login MUST happen before any operations can be performed on the
     * Google Voice account.
     * </p>
     *
     * @return boolean where true denotes a successful login.
     */
    public boolean login() throws GVException
    {
        logger.debug("Logging in,");

        // A second login without logout() is refused.
        if (isLoggedIn())
        {
            throw new GVException("Already logged in.");
        }

        logger.debug("Voicemail Save Directory is {}", voicemailSaveDirectory);

        // Context, params and client are created anew on every login because logout() shuts the
        // previous connection manager down.
        localContext = new SyncBasicHttpContext(new BasicHttpContext());

        params = new SyncBasicHttpParams();
        params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        // Up to 4 redirects are followed automatically, and circular redirects are allowed.
        params.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, true);
        params.setBooleanParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
        params.setIntParameter(ClientPNames.MAX_REDIRECTS, 4);

        schemeRegistry = new SchemeRegistry();

        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        cm = new ThreadSafeClientConnManager(schemeRegistry);
        httpClient = new DefaultHttpClient(cm, params);

        logger.debug("Getting login page parameters.");
        getLoginPageParams();

        logger.debug("Submitting login post and initializing.");
        submitLoginPostAndInit();

        // Must be set before initialize(), because postToUrlWithJSON refuses to post unless
        // isLoggedOn is true. If initialize() then throws, the flag is cleared again.
        isLoggedOn = true;

        logger.debug("Initializing");
        try
        {
            initialize();
        }
        catch (GVException | RuntimeException e)
        {
            isLoggedOn = false;
            throw e;
        }

        logger.debug("Logged on.");

        // Always true when reached. Failures surface as exceptions or log entries.
        return isLoggedOn;
    }

    /**
     * <p>
     * Logs out of the Google Voice account and terminates the HTTP client.  After logging out,
     * you MUST log in again to perform any other operations.
     * </p>
     *
     * @return true if the logout was executed successfully.
     *
     * @throws GVException if the logout page content is not what was expected.
     */
    public boolean logout() throws GVException
    {
        // Without a live session this only resets the flag.
        if (httpClient != null && isLoggedOn)
        {
            try
            {
                logger.trace("Executing HTTPGET on {}", logoutURL);

                HttpResponse response = httpClient.execute(new HttpGet(logoutURL), localContext);
                HttpEntity entity = response.getEntity();

                // The logout counts as successful only when the returned page contains the sign-in
                // URL.
                int indexOfAuthURLInLogoutHTML = inputStreamToString(response.getEntity().getContent()).indexOf(authURL);

                if (indexOfAuthURLInLogoutHTML < 0)
                {
                    httpClient.getConnectionManager().shutdown();
                    isLoggedOn = false;
                    throw new GVException("Logout error -- enexpected logout page content [could be a GV changeup]");
                }

                entity.consumeContent();
            }

            catch (ClientProtocolException e)   { logger.error("Error logging out", e); }
            catch (IOException e)               { logger.error("Error logging out", e); }

            logger.debug("Shutting the httpClient down.");
            // Shutting down makes this client unusable. The next login() builds a new client and
            // connection manager.
            httpClient.getConnectionManager().shutdown();
        }

        // Cleared even when the logout request failed or was skipped.
        isLoggedOn = false;

        return true;
    }

    private void processAccountStatusAndSettings(GVResponse gvResponse)
    {
        // Replaced with whatever the response carries, even null. Settings are replaced only when
        // the response includes them.
        accountStatus = gvResponse.getAccountStatus();
        GVSettingsUpdate settingsResponse = gvResponse.getSettingsResponse();

        if (settingsResponse != null)
        {
            settings = settingsResponse.getSettings();
        }
    }

    private void getLoginPageParams() throws GVException
    {
        HttpGet loginPageRequest = new HttpGet(mainURL);

        HttpResponse response = null;
        String loginPageHTML = null;

        try
        {
            response = httpClient.execute(loginPageRequest, localContext);

            if (logger.isTraceEnabled())
            {
                printHeaders(response);
            }

            loginPageHTML = inputStreamToString(response.getEntity().getContent());
            // Runs of spaces are collapsed so that the single spaces in dshSearchPattern and
            // galxSearchPattern can match, e.g. 'name="dsh"   id="dsh"' becomes 'name="dsh"
            // id="dsh"'.
            loginPageHTML = loginPageHTML.replaceAll("\n", "").replaceAll("[ ]+", " ");

            logger.trace("GALX/DSH HTML>> {}", loginPageHTML);

            response.getEntity().consumeContent();
        }

        catch (ClientProtocolException cpe) { logger.error("Error getting initial parameters.", cpe); throw new GVException("Error getting initial parameters.", cpe); }
        catch (IOException ioe)             { logger.error("Error getting initial parameters.",ioe); throw new GVException("Error getting initial parameters.", ioe); }

        // --- DSH MATCH --- //
        Matcher dshMatch = dshSearchPattern.matcher(loginPageHTML);
        // myParams is never cleared, so a missing match leaves any value from an earlier login in
        // place.
        if (dshMatch.find())
        {
            myParams.put("dsh", dshMatch.group(1));
        }

        // --- Check for the GALX value in the cookie store ...
        Cookie cookie = getCookie("GALX");
        if (cookie != null)
        {
            myParams.put("galx", cookie.getValue());
        }

        else
        {
            // If we didn't find it, let's check the page HTML for it ...
            Matcher galxMatch = galxSearchPattern.matcher(loginPageHTML);

            // If we find it, add it to our parameters.
            if(galxMatch.find())
            {
                myParams.put("galx", galxMatch.group(1));
            }
        }

        if (logger.isTraceEnabled())
        {
            logger.trace("COOKIES AFTER INITIAL:");
            printCookies();
        }
    }

    private void submitLoginPostAndInit() throws GVException
    {
        List<NameValuePair> form = new ArrayList<>();

        form.add(new BasicNameValuePair("ltmpl", "mobile"));
        form.add(new BasicNameValuePair("continue", mainURL));
        form.add(new BasicNameValuePair("followup", mainURL));

        form.add(new BasicNameValuePair("service", "grandcentral"));
        form.add(new BasicNameValuePair("nui", "5"));

        form.add(new BasicNameValuePair("dsh", myParams.get("dsh")));

        // With the entry above there are three "ltmpl" pairs. UrlEncodedFormEntity encodes every
        // pair in list order, duplicates included.
        form.add(new BasicNameValuePair("ltmpl", "mobile"));
        form.add(new BasicNameValuePair("btmpl", "mobile"));
        form.add(new BasicNameValuePair("ltmpl", "mobile"));

        form.add(new BasicNameValuePair("GALX", myParams.get("galx")));

        form.add(new BasicNameValuePair("Email", username));
        form.add(new BasicNameValuePair("Passwd", password));

        form.add(new BasicNameValuePair("PersistentCookie", "yes"));
        form.add(new BasicNameValuePair("rmShown", "1"));
        form.add(new BasicNameValuePair("signin", "Sign in"));

        HttpResponse response = null;

        try
        {
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(form, "UTF-8");

            HttpPost signInPost = new HttpPost(authURL);
            signInPost.setEntity(formEntity);

            response = httpClient.execute(signInPost, localContext);

            String loginResponseHTML = inputStreamToString(response.getEntity().getContent());

            response.getEntity().consumeContent();

            // A failed sign-in is detected only by this exact text appearing in the returned page.
            if (loginResponseHTML.indexOf("The username or password you entered is incorrect.") > -1)
            {
                logger.error("Invalid username or password.");
                throw new GVException("Invalid username or password.");
            }

            // Without a Location header there is no way to continue to the session cookies.
            if (response.getFirstHeader("Location") == null)
            {
                throw new GVException("Error redirecting after authentication.");
            }

            // The redirect after the sign-in POST is followed by hand with a GET in the same
            // context, so that the cookies it sets land in the shared cookie store.
            HttpGet loginRedirect = new HttpGet(response.getFirstHeader("Location").getValue());

            HttpResponse loginRedirectResponse = httpClient.execute(loginRedirect, localContext);

            loginRedirectResponse.getEntity().consumeContent();
        }

        catch (ClientProtocolException e)       { logger.error("Error logging into Google Voice - Client Protocol Problem", e); throw new GVException("Error logging into Google Voice - Client Protocol Problem", e); }
        catch (UnsupportedEncodingException e)  { logger.error("Error logging into Google Voice - Encoding Problem", e); throw new GVException("Error logging into Google Voice - Encoding Problem", e); }
        catch (IOException e)                   { logger.error("Error logging into Google Voice - IO Problem", e); throw new GVException("Error logging into Google Voice - IO Problem", e); }

        // Both cookies must be present once the redirect has been followed. getCookie returns null
        // for a missing name.
        myParams.put("gvx", getCookie("gvx").getValue());
        myParams.put("gv", getCookie("gv").getValue());

        // This one body is attached to every command POST in the session. It is rebuilt only on
        // login.
        jsonEnt = new JSONEntity("{\"gvx\":\"" + myParams.get("gvx") + "\"}");
    }

    /**
     * <p>
     * initialize is internal, but it performs the initial handshake with Google Voice.
     * </p>
     */
    private GVResponse initialize() throws GVException
    {
        // Settings are fetched before the INIT command, so that the settings field, which
        // call(String) reads, is filled as part of login.
        doGetSettings();

        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("m", CommandType.INIT.toString()));

        return postToUrlWithJSON(makeCommandURL(form));
    }

    /**
     * <p>
     * Posts to a Google Voice URL and sets the form body to the JSONEntity used for the session.
     * </p>
     *
     * @param url the command URL to post to.
     * @return the parsed GVResponse
     */
    private GVResponse postToUrlWithJSON(String url) throws GVException
    {
        // All command posts go through here, so this guard covers every command method.
        if (!isLoggedOn)
        {
            logger.error("Attempting to post to {} but not logged in.", url);
            throw new GVException("Not logged in.");
        }

        logger.trace("POSTING JSON TO {}", url);

        HttpResponse response = null;
        HttpPost rpcPost = new HttpPost(url);
        rpcPost.setEntity(jsonEnt);

        try
        {
            response = httpClient.execute(rpcPost, localContext);
        }

        catch (ClientProtocolException e)       { logger.error("Error communicating with Google Voice - Client Protocol Problem", e); throw new GVException("Error communicating with Google Voice - Client Protocol Problem", e); }
        catch (IOException e)                   { logger.error("Error communicating with Google Voice - IO Problem", e); throw new GVException("Error communicating with Google Voice - IO Problem", e); }

        HttpEntity jsonEntity = response.getEntity();

        if (jsonEntity != null)
        {
            String jsonReply = null;

            try
            {
                jsonReply = inputStreamToString(jsonEntity.getContent());
            }

            catch (IllegalStateException e) { logger.error("Error reading response from Google Voice",e); throw new GVException("Error reading response from Google Voice", e); }
            catch (IOException e)           { logger.error("Error reading response from Google Voice - IO Problem",e); throw new GVException("Error reading response from Google Voice - IO Problem", e); }

            // Drops anything the server sends before the first '{' so that Gson sees bare JSON.
            // A reply without a '{', such as a refusal page, carries no data.
            if (jsonReply.indexOf('{') < 0)
            {
                throw new GVException("The JSON post response did not return any meaningful data.");
            }
            jsonReply = jsonReply.substring(jsonReply.indexOf('{'));
            logger.trace("jsonReply: {}", jsonReply);

            GsonBuilder gsb = new GsonBuilder();

            // Maps snake_case JSON keys to camelCase fields, e.g. "settings_response" to
            // settingsResponse.
            gsb.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
            gsb.serializeNulls();

            // Only affects java.util.Date fields.
            gsb.setDateFormat(DateFormat.LONG);

            gsb.setPrettyPrinting();

            // Enable versioning
            gsb.setVersion(1.0);

            Gson gson = gsb.create();

            GVResponse gvResponse = gson.fromJson(jsonReply, GVResponse.class);

            processAccountStatusAndSettings(gvResponse);

            return gvResponse;
        }

        else throw new GVException("The JSON post response did not return any meaningful data.");
    }

    /**
     * <p>
     * call will place a call to a number from the first forwarding phone in the settings.
     * </p>
     *
     * @param toNumber is the number to call.
     * @return the result of {@link #call(String, String)}.
     */
    public GVResponse call(String toNumber) throws GVException
    {
        if (settings != null)
        {
            if (settings.getForwardingPhone() != null && settings.getForwardingPhone().length > 0)
            {
                // The first forwarding phone in the settings is the one the call is placed from.
                return call(toNumber, settings.getForwardingPhone()[0].getNumber());
            }

            else throw new GVException("No default forwarding number defined to make a call.");
        }

        else throw new GVException("No default forwarding number defined to make a call.");
    }

    /**
     * <p>
     * call will place a call to a number.  The user agent is switched to a desktop browser
     * for the call and restored afterwards.
     * </p>
     *
     * @param toNumber is the number to call.
     * @param fromNumber is the phone the call is placed from.
     * @return always null.
     */
    public GVResponse call(String toNumber, String fromNumber)
    {
        // The user agent is set on the client's shared params, so any other request made during
        // the call also goes out with the desktop agent.
        httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, callUserAgent);
        logger.trace("Changing UA to: {}", callUserAgent);

        try
        {
            HttpGet sendCallGet = new HttpGet(mainURL);

            HttpResponse response = httpClient.execute(sendCallGet, localContext);
            HttpEntity sendCallEntity = response.getEntity();

            String sendCallInput = inputStreamToString(sendCallEntity.getContent());
            sendCallInput = sendCallInput.replaceAll("\n", "").replaceAll("[ ]+", " ");

            Matcher rnrSeMatcher = rnrSeSearchPattern.matcher(sendCallInput);

            if (rnrSeMatcher.find())
            {
                // If the token is not found, the value stored by an earlier call is sent, or null
                // if there was none.
                myParams.put("_rnr_se", rnrSeMatcher.group(1));
            }

            sendCallEntity.consumeContent();

            logger.debug("Sending call from {} to {}", fromNumber, toNumber);

            List<NameValuePair> form = new ArrayList<>();

            form.add(new BasicNameValuePair("_rnr_se", myParams.get("_rnr_se")));
            form.add(new BasicNameValuePair("phone",   fromNumber));
            form.add(new BasicNameValuePair("number",  toNumber));

            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(form, "UTF-8");
            HttpPost sendCallPost = new HttpPost(sendCallURL);
            sendCallPost.setEntity(formEntity);
            sendCallEntity = httpClient.execute(sendCallPost, localContext).getEntity();

            String sendCallResult = inputStreamToString(sendCallEntity.getContent());
            logger.trace("Call response HTML: {}", sendCallResult);

            sendCallEntity.consumeContent();
        }

        catch (ClientProtocolException e)   { logger.error("Error logging out {}", e); }
        catch (IOException e)               { logger.error("Error logging out {}", e); }

        // Reached after IO and protocol errors too, because those are caught above. An unchecked
        // exception skips this restore.
        httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        logger.trace("Changing UA to: {}", userAgent);

        return null;
    }

    /**
     * <p>
     * Sends an SMS to the supplied number.
     * </p>
     */
    public SendSMSConfirmation sms(String number, String message) throws GVException
    {
        List<NameValuePair> form = new ArrayList<>();

        form.add(new BasicNameValuePair("m", CommandType.SMS.toString()));
        form.add(new BasicNameValuePair("n", number));
        form.add(new BasicNameValuePair("txt", message));

        return postToUrlWithJSON(makeCommandURL(form)).getSendSMSResponse();
    }

    /**
     * <p>
     * List all messages matching the provided {@link GVLabel}.
     * </p>
     *
     * @param label the label to find all messages in.
     *
     * @return an {@link GVConversationsResponse}
     *
     * @throws GVException if not logged in or the response is empty.
     */
    public GVConversationsResponse list(GVLabel label, long offset, long limit) throws GVException
    {
        logger.debug("DOING IT for all messages with label {}", label.toString());

        List<NameValuePair> form = new ArrayList<>();

        form.add(new BasicNameValuePair("m", CommandType.LIST.toString()));
        // The label is sent in lower case.
        form.add(new BasicNameValuePair("l", label.toString().toLowerCase()));

        form.add(new BasicNameValuePair("o", Long.toString(offset)));
        form.add(new BasicNameValuePair("lm", Long.toString(limit)));

        return postToUrlWithJSON(makeCommandURL(form)).getConversationsResponse();
    }

    public GVConversationsResponse list(GVLabel label) throws GVException
    {
        int offset = 0;

        // Fetches the whole mailbox from offset 0, using the total count from the last account
        // status. This requires a response that set accountStatus, such as the one at login.
        int limit  = accountStatus.getMailboxByLabel(label).getTotalCount();

        logger.debug("DOING IT for all messages with label {} s={} qty={}", label.toString(), offset, limit);

        return list(label, offset, limit);
    }

    /**
     * <p>
     * Mark listed message as 'archived'.
     * </p>
     *
     * @param messageId is a string containing the message id you wish to label 'archived'.
     * @return true if labeled successfully
     */
    public boolean markArchived(String messageId) throws GVException
    {
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("m",  CommandType.MOD.toString()));
        form.add(new BasicNameValuePair("id", messageId));
        form.add(new BasicNameValuePair("rm", "inbox"));

        // A status of 0 in the label update response means success. Archiving means removing the
        // inbox label.
        return postToUrlWithJSON(makeCommandURL(form)).getUpdateLabelsResponse().getStatus().getStatus() == 0;
    }

    /**
     * <p>
     * Mark the listed message as 'unarchived'.
     * </p>
     *
     * @param messageId is a string containing the message id you wish to label 'unarchived'.
     * @return true if labeled successfully
     */
    public boolean markUnarchived(String messageId) throws GVException
    {
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("m",  CommandType.MOD.toString()));
        form.add(new BasicNameValuePair("id", messageId));
        // Unarchiving adds the inbox label back.
        form.add(new BasicNameValuePair("add", "inbox"));

        return postToUrlWithJSON(makeCommandURL(form)).getUpdateLabelsResponse().getStatus().getStatus() == 0;
    }

    /**
     * <p>
     * Mark a listed message as 'read'.
     * </p>
     *
     * @param messageId is a string containing the message id you wish to label 'read'.
     * @return true if labeled successfully
     */
    public boolean markRead(String messageId) throws GVException
    {
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("m",  CommandType.MOD.toString()));
        form.add(new BasicNameValuePair("id", messageId));
        form.add(new BasicNameValuePair("rm", "unread"));

        return postToUrlWithJSON(makeCommandURL(form)).getUpdateLabelsResponse().getStatus().getStatus() == 0;
    }

    /**
     * <p>
     * Mark a listed message as 'unread'.
     * </p>
     *
     * @param messageId is a string containing the message id you wish to label 'unread'.
     * @return true if labeled successfully
     */
    public boolean markUnread(String messageId) throws GVException
    {
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("m",  CommandType.MOD.toString()));
        form.add(new BasicNameValuePair("id", messageId));
        form.add(new BasicNameValuePair("add", "unread"));

        return postToUrlWithJSON(makeCommandURL(form)).getUpdateLabelsResponse().getStatus().getStatus() == 0;
    }

    /**
     * <p>
     * Mark listed message as 'starred'.
     * </p>
     *
     * @param messageId is a string containing the message id you wish to label 'starred'.
     * @return true if labeled successfully
     */
    public boolean markStarred(String messageId) throws GVException
    {
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("m",  CommandType.MOD.toString()));
        form.add(new BasicNameValuePair("id", messageId));
        form.add(new BasicNameValuePair("add", "starred"));

        return postToUrlWithJSON(makeCommandURL(form)).getUpdateLabelsResponse().getStatus().getStatus() == 0;
    }

    /**
     * <p>
     * Mark listed message as 'unstarred'.
     * </p>
     *
     * @param messageId is a string containing the message id you wish to label 'unstarred'.
     * @return true if labeled successfully
     */
    public boolean markUnstarred(String messageId) throws GVException
    {
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("m",  CommandType.MOD.toString()));
        form.add(new BasicNameValuePair("id", messageId));
        form.add(new BasicNameValuePair("rm", "starred"));

        return postToUrlWithJSON(makeCommandURL(form)).getUpdateLabelsResponse().getStatus().getStatus() == 0;
    }

    /**
     * <p>
     * Downloads the listed voicemail ID using the file name given by Google Voice.
     * </p>
     *
     * @param voicemailId
     * @return a file pointer to the written voicemail file.
     */
    public File downloadVoicemailFile(String voicemailId) throws IOException, GVException
    {
        return downloadVoicemailFile(voicemailId, false, null);
    }

    /**
     * <p>
     * Downloads the listed voicemail ID using the file name given by Google Voice.
     * </p>
     *
     * @param voicemailId
     * @param overwrite
     * @return a file pointer to the written voicemail file.
     */
    public File downloadVoicemailFile(String voicemailId, boolean overwrite) throws IOException, GVException
    {
        return downloadVoicemailFile(voicemailId, overwrite, null);
    }

    /**
     * <p>
     * Downloads the listed voicemail ID with the option of specifying a file name.
     * </p>
     *
     * @param voicemailId
     * @param overwrite
     * @param fileName is the name of the file.  If null, the default file name specified
     * by Google Voice is used.
     * @return a file pointer to the written voicemail file.
     */
    public File downloadVoicemailFile(String voicemailId, boolean overwrite, String fileName) throws IOException, GVException
    {
        String targetFileName = fileName;
        // The id is appended to the path as given, with no encoding.
        String mediaURL = voicemailURL + voicemailId;

        HttpResponse downloadResponse = null;
        HttpEntity downloadReply = null;

        try
        {
            // Protocol errors are thrown as a GVException. Other IOExceptions propagate to the caller.
            downloadResponse = httpClient.execute(new HttpGet(mediaURL), localContext);
        }

        catch (ClientProtocolException e)
        {
            logger.error("Error downloading voicemail file id: " + voicemailId, e);
            throw new GVException("Error downloading voicemail file id: " + voicemailId, e);
        }

        downloadReply = downloadResponse.getEntity();

        Header contentDispositionHeader = downloadResponse.getFirstHeader("Content-Disposition");

        if (contentDispositionHeader != null)
        {
            String headerValue = contentDispositionHeader.getValue();

            if (targetFileName == null)
            {
                // Takes everything after the first double quote up to, but not including, the last
                // character. For example, 'attachment; filename="vm.mp3"' gives "vm.mp3". The
                // value must therefore end with the closing quote. With no quote at all, indexOf
                // returns -1, so the whole value minus its last character is used.
                targetFileName = headerValue.substring(headerValue.indexOf("\"") + 1, headerValue.length() - 1);
                logger.debug("No save filename was specified, so saving voicemail as {}", targetFileName);
            }

            else
            {
                logger.debug("Save filename was specified, so saving voiemail as {}", targetFileName);
            }

            File targetFile = new File(voicemailSaveDirectory, targetFileName);

            // Checked before the output file is opened, so nothing is written outside the save
            // directory. The body is consumed first so that the connection goes back to the
            // manager before the exception leaves.
            if (!isInsideDirectory(voicemailSaveDirectory, targetFile))
            {
                downloadReply.consumeContent();
                throw new GVException("Voicemail file name resolves outside the save directory: " + targetFileName);
            }

            logger.debug("Full voicemail save path is: {}" , targetFile);

            // Log what happens if the file already exists.
            if (targetFile.exists())
            {
                logger.debug("File {} already exists.", targetFile.toString());

                // We need to either return or overwrite.
                if (!overwrite)
                {
                    logger.debug("Overwrite is disabled, so returning reference to existing file.");
                    downloadReply.consumeContent();
                    return targetFile;
                }

                else
                {
                    logger.debug("Overwrite is enabled, so writing new file.");
                }
            }

            // Both streams are closed however the copy ends.
            try (InputStream downloadInput = downloadResponse.getEntity().getContent();
                    OutputStream downloadOutput = new FileOutputStream(targetFile))
            {
                int read = 0;
                byte[] bytes = new byte[2048];

                // Copies in 2048-byte chunks until read() returns -1 at end of stream.
                while ((read = downloadInput.read(bytes)) > 0)
                {
                    downloadOutput.write(bytes, 0, read);
                }
            }

            downloadReply.consumeContent();

            logger.debug("File {} written, returning.", targetFile.toString());
            return targetFile;
        }

        downloadReply.consumeContent();
        throw new GVException("Problem downloading voicemail id: " + voicemailId);
    }

    private static boolean isInsideDirectory(File directory, File file) throws IOException
    {
        String base = directory.getCanonicalPath();
        String target = file.getCanonicalPath();

        // Appending the separator stops a sibling directory from passing the prefix test: with
        // base "/tmp/vm" the prefix is "/tmp/vm/", so "/tmp/vm2/a.mp3" is rejected. Because both
        // paths are canonical, a name such as "../x.mp3" resolves to "/tmp/x.mp3" first and is
        // rejected too. A target equal to the directory itself also fails, since it lacks the
        // trailing separator.
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * <p>
     * Returns the current account settings.
     * </p>
     *
     * @return the current account settings.
     */
    public GVAccountSettings doGetSettings() throws GVException
    {
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("m", CommandType.SET.toString()));

        return postToUrlWithJSON(makeCommandURL(form)).getSettingsResponse().getSettings();
    }

    /**
     * <p>
     * The setting provided will be changed on the GV server and the new settings returned.
     * </p>
     *
     * @param setting to be changed
     * @param newValue is the value to change the setting to ...
     * @return the new settings representation.
     */
    public GVAccountSettings doChangeSetting(String setting, String newValue) throws GVException
    {
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("m", CommandType.SET.toString()));
        form.add(new BasicNameValuePair(setting, newValue));

        return postToUrlWithJSON(makeCommandURL(form)).getSettingsResponse().getSettings();
    }

    /**
     * <p>
     * Takes a list of {@link NameValuePair} and generates a URL for GV commands.
     * </p>
     */
    private String makeCommandURL(List<NameValuePair> form)
    {
        // The pairs become the query string, e.g. m=x and n="5 5" give "...m/x?m=x&n=5+5".
        return baseCommandURL + URLEncodedUtils.format(form, "UTF-8");
    }

    /**
     * <p>
     * Converts an InputStream to a String presumably for reading from an HttpGet
     * or HttpPost.
     * </p>
     *
     * @param is the input stream to convert.
     */
    public String inputStreamToString(InputStream is)
    {
        StringBuffer returnString = new StringBuffer();

        try
        {
            String inputLine = null;

            // The replies are decoded as UTF-8, whatever the platform default charset.
            BufferedReader inputReader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));

            while((inputLine = inputReader.readLine()) != null)
            {
                // readLine drops line terminators, so lines are joined with nothing between them:
                // "a\nb" becomes "ab".
                returnString.append(inputLine);
            }

            inputReader.close();
        }

        catch (IllegalStateException e) { logger.error("Error reading response from Google Voice",e); }
        catch (IOException e)           { logger.error("Error reading response from Google Voice",e); }

        return returnString.toString();
    }

    /**
     * <p>
     * Retrieves a cookie by name from the cookie jar.
     * </p>
     *
     * @param cookieName is the name of the cookie to get.
     * @return null if there's no match, the matching cookie if there is a match.
     */
    private Cookie getCookie(String cookieName)
    {
        List<Cookie> cookies = httpClient.getCookieStore().getCookies();

        if (cookies.isEmpty()) return null;

        for (Cookie cookie : cookies)
        {
            // The name match is exact and case-sensitive. When several cookies share a name, the
            // first one in the store wins.
            if (cookie.getName().compareTo(cookieName) == 0)
            {
                return cookie;
            }
        }

        return null;
    }

    /**
     * <p>
     * Prints the cookie content to the logger.
     * </p>
     */
    private void printCookies()
    {
        logger.debug("Cookies:");

        List<Cookie> cookies = httpClient.getCookieStore().getCookies();

        if (cookies.isEmpty())
        {
            logger.debug("None");
        }

        else
        {
            for (int i = 0; i < cookies.size(); i++)
            {
                logger.debug("- {}", cookies.get(i).toString());
            }
        }
    }

    /**
     * <p>
     * prints the response headers to the logger.
     * </p>
     *
     * @param response is the response whose headers should be printed.
     */
    private void printHeaders(HttpResponse response)
    {
        logger.debug("Response Headers:");
        logger.debug("{}", response.getStatusLine());
        logger.debug("{}", response.getProtocolVersion());

        for (Header h : response.getAllHeaders())
        {
            logger.debug("\t {} {}", h.getName(), h.getValue());
        }
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getUsername()
    {
        return username;
    }

    public String getPassword()
    {
        return password;
    }

    /**
     * <p>Getter for the field <code>voicemailSaveDirectory</code>.</p>
     *
     */
    public File getVoicemailSaveDirectory()
    {
        return voicemailSaveDirectory;
    }

    /**
     * <p>Setter for the field <code>voicemailSaveDirectory</code>.</p>
     *
     * @param voicemailSaveDirectory a {@link java.lang.String} object.
     */
    public void setVoicemailSaveDirectory(String voicemailSaveDirectory) throws GVException
    {
        File f = new File(voicemailSaveDirectory);

        // The directory must already exist. On failure the previous directory is kept.
        if (f.exists() && f.isDirectory())
        {
            this.voicemailSaveDirectory = f;
        }

        else
        {
            throw new GVException("Voicemail save directory is is not a directory, or does not exist.  Please specify a valid save directory.");
        }
    }

    public boolean isLoggedIn()
    {
        return isLoggedOn;
    }

    public GVAccountStatus getAccountStatus()
    {
        return accountStatus;
    }

    public void setAccountStatus(GVAccountStatus accountStatus)
    {
        this.accountStatus = accountStatus;
    }

    public void setSettings(GVAccountSettings accountSettings)
    {
        settings = accountSettings;
    }

    public GVAccountSettings getSettings()
    {
        return settings;
    }
}
