/*
 * Groups the result objects one exchange can produce: account status, settings update,
 * conversations, call-through and SMS confirmations, a label update, and two email strings. Every
 * slot starts null and stays null until its setter runs, so callers read the getter matching their
 * request and check it for null. toString joins all slots into one labelled text.
 */
package net.bradano.google.voice.json;

/**
 * Container class to hold all the information that the Google server returns after an X request.
 * 
 *
 */
public class GVResponse
{
  /**
   * Printed first by toString under the AS prefix.
   */
  GVAccountStatus accountStatus                   = null;
  GVSettingsUpdate settingsResponse               = null;
  GVConversationsResponse conversationsResponse   = null;
  GVCallThroughConfirmation callThroughResponse   = null;
  /**
   * Exposed through getSendSMSResponse and setSendSMSResponse, whose capitalisation differs from
   * the field name.
   */
  SendSMSConfirmation sendSmsResponse                 = null;
  /**
   * Plain strings rather than parsed objects, printed as SE and 2ndE by toString.
   */
  String standardEmail                            = null;
  String secondaryEmail                           = null;
  GVUpdateLabelsResponse updateLabelsResponse     = null;
  
  public void setUpdateLabelsResponse(GVUpdateLabelsResponse updateLabelsResponse)
  {
    this.updateLabelsResponse = updateLabelsResponse;
  }
  
  public GVUpdateLabelsResponse getUpdateLabelsResponse()
  {
    return this.updateLabelsResponse;
  }
  
  public GVAccountStatus getAccountStatus()
  {
    return accountStatus;
  }
  public void setAccountStatus(GVAccountStatus accountStatus)
  {
    this.accountStatus = accountStatus;
  }
  public GVConversationsResponse getConversationsResponse()
  {
    return conversationsResponse;
  }
  public void setConversationsResponse(
      GVConversationsResponse conversationsResponse)
  {
    this.conversationsResponse = conversationsResponse;
  }
  public String getStandardEmail()
  {
    return standardEmail;
  }
  public void setStandardEmail(String standardEmail)
  {
    this.standardEmail = standardEmail;
  }
  public String getSecondaryEmail()
  {
    return secondaryEmail;
  }
  public void setSecondaryEmail(String secondaryEmail)
  {
    this.secondaryEmail = secondaryEmail;
  }
  public void setSettingsResponse(GVSettingsUpdate settingsResponse)
  {
    this.settingsResponse = settingsResponse;
  }
  public GVSettingsUpdate getSettingsResponse()
  {
    return this.settingsResponse;
  }
  
  public void setCallThroughResponse(GVCallThroughConfirmation callThroughResponse)
  {
    this.callThroughResponse = callThroughResponse;
  }
  public GVCallThroughConfirmation getCallThroughResponse()
  {
    return this.callThroughResponse;
  }
  
  public SendSMSConfirmation getSendSMSResponse()
  {
    return sendSmsResponse;
  }

  public void setSendSMSResponse(SendSMSConfirmation sendSmsResponse)
  {
    this.sendSmsResponse = sendSmsResponse;
  }

  public String toString()
  {
    // Each set slot prints through its own toString and each unset one as null. A settingsResponse
    // whose settings is null makes this throw, because GVSettingsUpdate.toString dereferences it.
    return "AS: " + this.accountStatus + "\n" + "CR: "
        + this.conversationsResponse + "\nSettings Response:"
        + this.settingsResponse + "\nCallTHrough Response:"
        + this.callThroughResponse
        + "\n" + "SMSResponse=" + sendSmsResponse + "\n"
        + "SE:" + this.standardEmail + "\n" + "2ndE:" + this.secondaryEmail + "\n"
        + "UpdateLabelsResponse: " + this.updateLabelsResponse
        ;
  }
}
