/*
 * Maps integer call codes to call kinds. A lookup scans all constants in order, and a code that
 * matches none of them falls back to UNKNOWN.
 */
package net.bradano.google.voice.enums;

public enum GVCallType
{

  MISSED(0),
  RECEIVED(1),
  VOICEMAIL(2),
  RECORDED(4),
  PLACED(7),
  SMS_SENT(11),
  SMS_RECEIVED(10),
  SMS(-1),
  UNKNOWN(Integer.MIN_VALUE);

  private final int v;

  private GVCallType(int v)
  {
    this.v = v;
  }

  public int v()
  {
    return v;
  }

  /**
   * Return the proper call type
   */
  public static GVCallType getCallType(int i)
  {
    for (GVCallType callType : GVCallType.values())
    {
      if (i == callType.v())
      {
        return callType;
      }
    }
    return UNKNOWN;
  }
  
  public static boolean isValid(String s)
  {
    try
    {
      // Case is ignored, so "sms" is valid; a null string throws inside the try and yields false.
      GVCallType.valueOf(s.toUpperCase());
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }
}
