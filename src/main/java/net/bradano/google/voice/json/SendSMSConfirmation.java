/*
 * Pairs a conversation id with a status and prints them on one space-separated line.
 */
package net.bradano.google.voice.json;

/**
 * Confirmation for SMS sent.
 *
 */
public class SendSMSConfirmation
{
  String conversationId = null;
  GVStatus status           = null;
  
  public String getConversationID()
  {
    return conversationId;
  }
  public void setConversationID(String conversationId)
  {
    this.conversationId = conversationId;
  }
  public GVStatus getStatus()
  {
    return status;
  }
  public void setStatus(GVStatus status)
  {
    this.status = status;
  }
  
  /**
   * Uses status.getStatus() instead of the status object's own text, so only that inner value
   * follows the id after a space.
   */
  public String toString()
  {
    // A null conversationId or status prints as "null".
    return conversationId + " " + (status == null ? null : status.getStatus());
  }
}
