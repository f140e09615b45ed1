package net.bradano.google.voice.enums;

/**
 * These are the message boxes where messages can be found.
 */
public enum GVLabel
{
  ALL,
  INBOX,
  MISSED,
  PLACED,
  RECEIVED,
  RECORDED,
  SMS,
  STARRED,
  UNREAD,
  VOICEMAIL,
  TRASH;

  /**
   * Upper case equals name(), so a label prints as its constant name.
   */
  public String toString()
  {
    return this.name().toUpperCase();
  }

  /**
   * Case-insensitive name check; null input also returns false because the exception is caught.
   */
  public static boolean isValid(String s)
  {
    try
    {
      GVLabel.valueOf(s.toUpperCase());
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

} // end class GVLabel
