/*
 * Holds account settings as plain fields, each with a getter and setter, and renders them as
 * tab-indented key=value lines. Numbers start at -1 and booleans at false until a setter runs, and
 * array fields start null. Arrays are stored and returned by reference, so changes a caller makes
 * to one show up here. toString is the only method with logic.
 */
package net.bradano.google.voice.json;

public class GVAccountSettings
{
  // Instance Variables ////////////////////////////////////////////////////
  
  boolean callPresentationEnabled = false;
  /**
   * Stays -1 until setDefaultGreetingId runs; screenBehavior starts at the same value.
   */
  int defaultGreetingId           = -1;
  boolean doNotDisturb            = false;
  String[] emailNotificationAddress    = null;
  boolean emailNotificationEnabled     = false;
  /**
   * Printed one element per line, each through the phone's own toString.
   */
  GVForwardingPhone[] forwardingPhone  = null;
  String[] forwardingPhoneName         = null;
  String[] gaiaEmailAddress            = null;
  int screenBehavior                   = -1;
  boolean smsInSubjectOfNotificationEnabled = false;
  boolean useDidAsCallerId = false;
  
  // Methods ///////////////////////////////////////////////////////////////
  
  public boolean isCallPresentationEnabled()
  {
    return callPresentationEnabled;
  }

  public void setCallPresentationEnabled(boolean callPresentationEnabled)
  {
    this.callPresentationEnabled = callPresentationEnabled;
  }

  public int getDefaultGreetingId()
  {
    return defaultGreetingId;
  }

  public void setDefaultGreetingId(int defaultGreetingId)
  {
    this.defaultGreetingId = defaultGreetingId;
  }

  public boolean isDoNotDisturb()
  {
    return doNotDisturb;
  }

  public void setDoNotDisturb(boolean doNotDisturb)
  {
    this.doNotDisturb = doNotDisturb;
  }

  public String[] getEmailNotificationAddress()
  {
    return emailNotificationAddress;
  }

  /**
   * Keeps the caller's array itself; passing null later makes toString skip these lines.
   */
  public void setEmailNotificationAddress(String[] emailNotificationAddress)
  {
    this.emailNotificationAddress = emailNotificationAddress;
  }

  public boolean isEmailNotificationEnabled()
  {
    return emailNotificationEnabled;
  }

  public void setEmailNotificationEnabled(boolean emailNotificationEnabled)
  {
    this.emailNotificationEnabled = emailNotificationEnabled;
  }

  public GVForwardingPhone[] getForwardingPhone()
  {
    return forwardingPhone;
  }

  public void setForwardingPhone(GVForwardingPhone[] forwardingPhone)
  {
    this.forwardingPhone = forwardingPhone;
  }

  public String[] getForwardingPhoneName()
  {
    return forwardingPhoneName;
  }

  public void setForwardingPhoneName(String[] forwardingPhoneName)
  {
    this.forwardingPhoneName = forwardingPhoneName;
  }

  public String[] getGaiaEmailAddress()
  {
    return gaiaEmailAddress;
  }

  public void setGaiaEmailAddress(String[] gaiaEmailAddress)
  {
    this.gaiaEmailAddress = gaiaEmailAddress;
  }

  public int getScreenBehavior()
  {
    return screenBehavior;
  }

  public void setScreenBehavior(int screenBehavior)
  {
    this.screenBehavior = screenBehavior;
  }

  public boolean isSmsInSubjectOfNotificationEnabled()
  {
    return smsInSubjectOfNotificationEnabled;
  }

  public void setSmsInSubjectOfNotificationEnabled(
      boolean smsInSubjectOfNotificationEnabled)
  {
    this.smsInSubjectOfNotificationEnabled = smsInSubjectOfNotificationEnabled;
  }

  public boolean isUseDidAsCallerId()
  {
    return useDidAsCallerId;
  }

  public void setUseDidAsCallerId(boolean useDidAsCallerId)
  {
    this.useDidAsCallerId = useDidAsCallerId;
  }

  @Override
  public String toString()
  {
    // Output opens with a newline and a Settings header; callPresentationEnabled and
    // forwardingPhoneName are not printed at all.
    StringBuffer b = new StringBuffer();
    b.append("\nSettings\n");
    b.append("\tdefault_greeting_id=" + this.defaultGreetingId + "\n");
    b.append("\tdo_not_disturb=" + doNotDisturb + "\n");
    // A null array is skipped, and an empty one prints nothing either, so the two look alike in
    // the output.
    if (this.emailNotificationAddress != null)
    {
      for (String eNotAddress : this.emailNotificationAddress)
      {
        b.append("\temail_notification_address=" + eNotAddress + "\n");
      }
    }
    
    b.append("\temail_notification_enabled=" + emailNotificationEnabled + "\n");
    
    // Two phones give two forwarding_phone lines; a null element prints as forwarding_phone=null.
    if (this.forwardingPhone != null)
    {
      for (GVForwardingPhone phone : this.forwardingPhone)
      {
        b.append("\tforwarding_phone=" + phone + "\n");
      }
    }
    
    // Same null guard as the other arrays; each address gets its own gaia_email_address line.
    if (gaiaEmailAddress != null)
    {
      for (String gAddress : gaiaEmailAddress)
      {
        b.append("\tgaia_email_address=" + gAddress + "\n");
      }
    }
    
    b.append("\tscreen_behavior=" + screenBehavior + "\n");
    // Keys use underscore names, e.g. smsInSubjectOfNotificationEnabled prints as
    // sms_in_subject_of_notification_enabled=false by default.
    b.append("\tsms_in_subject_of_notification_enabled="
        + smsInSubjectOfNotificationEnabled + "\n");
    b.append("\tuse_did_as_caller_id=" + useDidAsCallerId + "\n");

    // Every line ends with a newline, so the result ends in one too.
    return b.toString();
  }
}
