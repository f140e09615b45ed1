/*
 * Receives the results of background account operations, and most of them arrive on a dispatcher
 * worker thread rather than the caller's thread. After an operation succeeds, its matching result
 * callback is called first, then accountStatusUpdate. When the operation throws a GVException,
 * onException is called with the operation's GVMethod instead.
 */
package net.bradano.google.voice.async;

import java.io.File;

import net.bradano.google.voice.enums.GVLabel;
import net.bradano.google.voice.json.GVAccountSettings;
import net.bradano.google.voice.json.GVAccountStatus;
import net.bradano.google.voice.json.GVConversationsResponse;
import net.bradano.google.voice.json.GVResponse;
import net.bradano.google.voice.json.SendSMSConfirmation;

public interface GVListener
{

    public void progress(String message, float percent);

    // START CALLBACKS //

    public void loggedIn(boolean loggedIn);

    public void loggedOut(boolean loggedOut);

    public void accountStatusUpdate(GVAccountStatus status);

    public void listReceived(GVConversationsResponse conversations, GVLabel label);

    public void callPlaced(GVResponse callResponse, String destinationTelephoneNumber, String sourceTelephoneNumber);

    public void smsSent(SendSMSConfirmation smsConfirmation, String destinationTelephoneNumber, String smsText);

    public void markedArchived(String messageId, boolean markedArchived);

    public void markedUnarchived(String messageId, boolean markedUnarchived);

    public void markedRead(String messageId, boolean markedRead);

    public void markedUnread(String messageId, boolean markedUnread);

    public void markedStarred(String messageId, boolean markedStarred);

    public void markedUnstarred(String messageId, boolean markedUnstarred);

    /**
     * downloadedFile is null when the download failed with an IOException, and that failure does
     * not reach onException.
     */
    public void downloadedVoicemailFile(String messageId, File downloadedFile);

    public void didGetSettings(GVAccountSettings settings);

    /**
     * settings is the value returned by the change request, and the setting name and new value are
     * passed through from the caller.
     */
    public void didChangeSettings(GVAccountSettings settings, String changedSetting, String newValue);

    /**
     * Called in place of the result callback. It runs after the method has been removed from the
     * set of operations in progress, so the same operation can be started again.
     */
    public void onException(GVException e, GVMethod method);

    // END CALLBACKS //

}
