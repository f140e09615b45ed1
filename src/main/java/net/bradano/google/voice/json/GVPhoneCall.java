package net.bradano.google.voice.json;

import net.bradano.google.voice.enums.GVCallType;

/**
 * One call or message of a conversation: its type code, the other party's number, the text of an
 * SMS and the transcript of a voicemail. The text and the transcript stay null where they do not
 * apply.
 */
public class GVPhoneCall
{
  int type                 = -1;
  String phoneNumber       = null;
  String messageText       = null;
  GVTranscript transcript  = null;

  /**
   * Maps the type code through GVCallType; an unknown code gives UNKNOWN.
   */
  public GVCallType getCallType()
  {
    return GVCallType.getCallType(type);
  }

  public int getType()
  {
    return type;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  public String getPhoneNumber()
  {
    return phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber)
  {
    this.phoneNumber = phoneNumber;
  }

  public String getMessageText()
  {
    return messageText;
  }

  public void setMessageText(String messageText)
  {
    this.messageText = messageText;
  }

  public GVTranscript getTranscript()
  {
    return transcript;
  }

  public void setTranscript(GVTranscript transcript)
  {
    this.transcript = transcript;
  }

  public String toString()
  {
    StringBuffer b = new StringBuffer();
    b.append("PhoneCall: type: " + getCallType() + "\n");
    b.append("\tphone_number: " + phoneNumber + "\n");
    b.append("\tmessage_text: " + messageText + "\n");
    b.append("\ttranscript: " + transcript + "\n");
    return b.toString();
  }
}
