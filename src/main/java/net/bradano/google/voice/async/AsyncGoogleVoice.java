package net.bradano.google.voice.async;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.bradano.google.voice.GoogleVoice;
import net.bradano.google.voice.enums.GVLabel;
import net.bradano.google.voice.json.GVAccountSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A asynchronous API that implements many of the features allowed by Google
 * Voice.
 */
public class AsyncGoogleVoice
{

    static final Logger logger = LoggerFactory.getLogger(AsyncGoogleVoice.class.getName());

    private static final long serialVersionUID = -508667912033225907L;

    private GoogleVoice gv;

    GVListener listener;

    Set<GVMethod> activeMethods = Collections.synchronizedSet(new HashSet<GVMethod>());

    private boolean asyncDispatcherShutdown = false;

    private static transient GVThreadDispatcher dispatcher;

    /**
     * 
     * <p>
     * Default constructor.
     * </p>
     * 
     */
    public AsyncGoogleVoice()
    {
    }
    

    protected void init(GVListener listener)
    {
        gv = new GoogleVoice();
        this.listener = listener;
    }

    /**
     * <p>
     * Get the account settings.
     * </p>
     *
     * @return the settings
     */
    public GVAccountSettings getSettings()
    {
        return gv.getSettings();
    }

    /**
     * <p>
     * Returns the password.
     * </p>
     *
     * @return the password
     */
    public String getPassword()
    {
        return gv.getPassword();
    }

    /**
     * <p>
     * Returns username.
     * </p>
     *
     * @return the username
     */
    public String getUsername()
    {
        return gv.getUsername();
    }

    /**
     * <p>
     * Sets the password.
     * </p>
     *
     * @param password
     *            the password to set
     */
    public void setPassword(String password)
    {
        gv.setPassword(password);
    }

    /**
     * <p>
     * Sets the username.
     * </p>
     *
     * @param username
     *            the username to set
     */
    public void setUsername(String username)
    {
        gv.setUsername(username);
    }

    /**
     * <p>
     * Whether the object is logged in.
     * </p>
     *
     * @return the loggedIn
     */
    public boolean isLoggedIn()
    {
        return gv.isLoggedIn();
    }

    /**
     * <p>
     * Set the location to save all downloaded voicemail.
     * </p>
     *
     * @param directory
     *            the voicemail save directory to set
     * @throws GVException
     *             if the GoogleVoice object rejects the directory
     */
    public void setVoicemailSaveDirectory(String directory) throws GVException
    {
        gv.setVoicemailSaveDirectory(directory);
    }

    /**
     * <p>
     * Returns the current location that voicemail is downloaded to.
     * </p>
     *
     * @return The current directory voicemail will be saved to.
     */
    public File getVoicemailSaveDirectory()
    {
        return gv.getVoicemailSaveDirectory();
    }

    /**
     * <p>
     * Logs into the account in the background. The result is reported through
     * {@link GVListener#loggedIn(boolean)}.
     * </p>
     */
    public void login()
    {
        if (!activeMethods.add(GVMethod.LOGIN))
        {
            logger.error("Login already in progress.");
            return;
        }

        getDispatcher().invokeLater(new AsyncTask(GVMethod.LOGIN, listener)
        {
            @Override
            public void invoke(GVListener listener) throws GVException
            {
                listener.loggedIn(gv.login());
                listener.accountStatusUpdate(gv.getAccountStatus());
                activeMethods.remove(GVMethod.LOGIN);
            }
        });

    }

    /**
     * Logs out of the account in the background. The result is reported
     * through {@link GVListener#loggedOut(boolean)}.
     */
    public void logout()
    {
        if (!activeMethods.add(GVMethod.LOGOUT))
        {
            logger.error("Logout already in progress.");
            return;
        }

        getDispatcher().invokeLater(new AsyncTask(GVMethod.LOGOUT, listener)
        {
            @Override
            public void invoke(GVListener listener) throws GVException
            {
                listener.loggedOut(gv.logout());
                listener.accountStatusUpdate(gv.getAccountStatus());
                activeMethods.remove(GVMethod.LOGOUT);
            }
        });
    }

    public void list(final GVLabel label, final long startIndex, final long maximumQuantity)
    {
        if (!activeMethods.add(GVMethod.LIST_CALLS))
        {
            logger.error("Call query already in progress, wait a second.");
            return;
        }

        getDispatcher().invokeLater(new AsyncTask(GVMethod.LIST_CALLS, listener)
        {
            @Override
            public void invoke(GVListener listener) throws GVException
            {
                listener.listReceived(gv.list(label, startIndex, maximumQuantity), label);
                listener.accountStatusUpdate(gv.getAccountStatus());
                activeMethods.remove(GVMethod.LIST_CALLS);
            }
        });
    }

    /**
     * <p>
     * Lists the messages with the given label. The result is reported through
     * {@link GVListener#listReceived(net.bradano.google.voice.json.GVConversationsResponse, GVLabel)}.
     * </p>
     *
     * @param label
     *            the label in question
     */
    public void list(final GVLabel label)
    {
        if (!activeMethods.add(GVMethod.LIST_CALLS))
        {
            logger.error("Call query already in progress, wait a second.");
            return;
        }
        logger.debug("Querying for all messages with label {}", label.toString());
        getDispatcher().invokeLater(new AsyncTask(GVMethod.LIST_CALLS, listener)
        {
            @Override
            public void invoke(GVListener listener) throws GVException
            {
                logger.debug("DOING IT for all messages with label {}", label.toString());
                listener.listReceived(gv.list(label), label);
                listener.accountStatusUpdate(gv.getAccountStatus());
                activeMethods.remove(GVMethod.LIST_CALLS);
            }
        });
    }

    /**
     * <p>
     * Place a phone call
     * </p>
     *
     * @param destinationTelephoneNumber
     *            the telephone number receiving the call
     * @param sourceTelephoneNumber
     *            the Google Voice number doing the calling
     */
    public void call(final String destinationTelephoneNumber, final String sourceTelephoneNumber)
    {
        if (!activeMethods.add(GVMethod.PLACE_CALL))
        {
            logger.error("Call already in progress, wait a second.");
            return;
        }
        
        getDispatcher().invokeLater(new AsyncTask(GVMethod.PLACE_CALL, listener)
        {
            @Override
            public void invoke(GVListener listener) throws GVException
            {
                listener.callPlaced(gv.call(destinationTelephoneNumber, sourceTelephoneNumber), destinationTelephoneNumber, sourceTelephoneNumber);
                listener.accountStatusUpdate(gv.getAccountStatus());
                activeMethods.remove(GVMethod.PLACE_CALL);
            }
        });

    }

    /**
     * Send a text message.
     * 
     * @param destinationTelephoneNumber
     *            The number to send this text to
     * @param smsText
     *            The text of the message.
     */
    public void sms(final String destinationTelephoneNumber, final String smsText)
    {
        if (!activeMethods.add(GVMethod.SEND_SMS))
        {
            logger.error("SMS sending already in progress, wait a second.");
            return;
        }
        getDispatcher().invokeLater(new AsyncTask(GVMethod.SEND_SMS, listener)
        {
            @Override
            public void invoke(GVListener listener) throws GVException
            {
                listener.smsSent(gv.sms(destinationTelephoneNumber, smsText), destinationTelephoneNumber, smsText);
                listener.accountStatusUpdate(gv.getAccountStatus());
                activeMethods.remove(GVMethod.SEND_SMS);
            }
        });

    }

    /**
     * <p>
     * Archives a conversation with the given id from the inbox.
     * </p>
     * 
     * @param messageId
     *            the id of the message to archive
     */
    public void markArchived(final String messageId)
    {
        getDispatcher().invokeLater(new AsyncTask(GVMethod.MARK_ARCHIVED, listener)
        {
            @Override
            public void invoke(GVListener listener) throws GVException
            {
                listener.markedArchived(messageId, gv.markArchived(messageId));
                listener.accountStatusUpdate(gv.getAccountStatus());
            }
        });
    }

    /**
     * <p>
     * Unarchives a conversation with the given id
     * </p>
     *
     * @param messageId
     *            the id of the message to unarchive
     */
    public void markUnarchived(final String messageId)
    {
        getDispatcher().invokeLater(new AsyncTask(GVMethod.MARK_UNARCHIVED, listener)
        {
            @Override
            public void invoke(GVListener listener) throws GVException
            {
                listener.markedUnarchived(messageId, gv.markUnarchived(messageId));
                listener.accountStatusUpdate(gv.getAccountStatus());
            }
        });
    }

    /**
     * <p>
     * Marks a conversation with the given id as read
     * </p>
     *
     * @param messageId
     *            the id of the message to mark as read
     */
    public void markRead(final String messageId)
    {
        getDispatcher().invokeLater(new AsyncTask(GVMethod.MARK_READ, listener)
        {
            @Override
            public void invoke(GVListener listener) throws GVException
            {
                listener.markedRead(messageId, gv.markRead(messageId));
                listener.accountStatusUpdate(gv.getAccountStatus());
            }
        });
    }

    /**
     * <p>
     * Marks a conversation with the given id as unread
     * </p>
     *
     * @param messageId
     *            the id of the message to mark as unread
     */
    public void markUnread(final String messageId)
    {
        getDispatcher().invokeLater(new AsyncTask(GVMethod.MARK_UNREAD, listener)
        {
            @Override
            public void invoke(GVListener listener) throws GVException
            {
                listener.markedUnread(messageId, gv.markUnread(messageId));
                listener.accountStatusUpdate(gv.getAccountStatus());
            }
        });
    }

    /**
     * <p>
     * Marks a conversation with the given id as starred
     * </p>
     *
     * @param messageId
     *            the id of the message to mark as starred
     */
    public void markStarred(final String messageId)
    {
        getDispatcher().invokeLater(new AsyncTask(GVMethod.MARK_STARRED, listener)
        {
            @Override
            public void invoke(GVListener listener) throws GVException
            {
                listener.markedStarred(messageId, gv.markStarred(messageId));
                listener.accountStatusUpdate(gv.getAccountStatus());
            }
        });
    }

    /**
     * <p>
     * Marks a conversation with the given id as unstarred
     * </p>
     *
     * @param messageId
     *            the id of the message to mark as unstarred
     */
    public void markUnstarred(final String messageId)
    {
        getDispatcher().invokeLater(new AsyncTask(GVMethod.MARK_UNSTARRED, listener)
        {
            @Override
            public void invoke(GVListener listener) throws GVException
            {
                listener.markedUnstarred(messageId, gv.markUnstarred(messageId));
                listener.accountStatusUpdate(gv.getAccountStatus());
            }
        });
    }

    /**
     * <p>
     * Fetches the account settings in the background. The result is reported
     * through {@link GVListener#didGetSettings(GVAccountSettings)}.
     * </p>
     */
    public void doGetSettings()
    {
        
        getDispatcher().invokeLater(new AsyncTask(GVMethod.GET_SETTINGS, listener)
        {
            @Override
            public void invoke(GVListener listener) throws GVException
            {
                listener.didGetSettings(gv.doGetSettings());
                listener.accountStatusUpdate(gv.getAccountStatus());
            }
        });

    }

    /**
     * <p>
     * Changes an account setting.
     * </p>
     * 
     * @param setting
     *            the Google Voice setting being changed
     * @param value
     *            the value the setting is being updated to
     */
    public void doChangeSetting(final String setting, final String value)
    {
        getDispatcher().invokeLater(new AsyncTask(GVMethod.CHANGE_SETTINGS, listener)
        {
            @Override
            public void invoke(GVListener listener) throws GVException
            {
                
                listener.didChangeSettings(gv.doChangeSetting(setting, value), setting, value);
                listener.accountStatusUpdate(gv.getAccountStatus());
            }
        });
    }

    /**
     * <p>
     * Download a voicemail file. The listener receives a <code>null</code>
     * file if the download failed.
     * </p>
     *
     * @param messageId
     *            the id of the message to download
     * @param overwrite
     *            whether to overwrite the file
     * @param filename
     *            the name of the file to save as
     */
    public void downloadVoicemailFile(final String messageId, final boolean overwrite, final String filename)
    {
        getDispatcher().invokeLater(new AsyncTask(GVMethod.DOWNLOAD_VOICEMAIL, listener)
        {
            @Override
            public void invoke(GVListener listener) throws GVException
            {
                File file = null;
                try
                {
                    file = gv.downloadVoicemailFile(messageId, overwrite, filename);
                } catch (IOException e)
                {
                    logger.error("Problem downloading the file id " + messageId, e);
                }

                listener.downloadedVoicemailFile(messageId, file);
                listener.accountStatusUpdate(gv.getAccountStatus());

            }
        });
    }

    /**
     * <p>
     * Download a voicemail file.
     * </p>
     *
     * @param messageId
     *            the id of the message to download
     * @param overwrite
     *            whether to overwrite the file
     */
    public void downloadVoicemailFile(String messageId, boolean overwrite)
    {
        downloadVoicemailFile(messageId, overwrite, null);
    }

    /**
     * <p>
     * Download a voicemail file, overwriting any existing file.
     * </p>
     *
     * @param messageId
     *            the id of the message to download
     */
    public void downloadVoicemailFile(String messageId)
    {
        downloadVoicemailFile(messageId, true, null);
    }

    public void shutdown()
    {
        if (gv.isLoggedIn())
        {
            try
            {
                // log out if it looks like you're logged in
                listener.loggedOut(gv.logout());
                listener.accountStatusUpdate(gv.getAccountStatus());
            } catch (GVException e)
            {
                logger.error("Logout error {}", e);
            }
        }

        synchronized (GoogleVoice.class)
        {
            if (asyncDispatcherShutdown)
            {
                throw new IllegalStateException("Already shut down");
            }

            getDispatcher().shutdown();
            dispatcher = null;
            asyncDispatcherShutdown = true;
        }
    }

    private GVThreadDispatcher getDispatcher()
    {
        if (asyncDispatcherShutdown)
        {
            throw new IllegalStateException("Already shut down");
        }
        if (dispatcher == null)
        {
            dispatcher = new GVThreadDispatcher("GoogleVoice Thread Dispatcher", 30);
        }
        return dispatcher;
    }

    abstract class AsyncTask implements Runnable
    {
        GVListener listener;

        GVMethod method;

        AsyncTask(GVMethod method, GVListener listener)
        {
            this.method = method;
            this.listener = listener;
        }

        abstract void invoke(GVListener listener) throws GVException;

        @Override
        public void run()
        {
            try
            {
                invoke(listener);
            } catch (GVException e)
            {
                activeMethods.remove(method);
                if (listener != null)
                    listener.onException(e, method);
            } catch (RuntimeException e)
            {
                activeMethods.remove(method);
                throw e;
            }
        }
    }

}
