/*
 * Holds one conversation: its time, id, raw label strings, read flag and list of phone calls.
 * getGVMailboxLabel turns the raw strings into a set of GVLabel constants. isLabelled tests
 * membership in a set rebuilt on every call, so label must be set before either method is used.
 */
package net.bradano.google.voice.json;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.bradano.google.voice.enums.GVLabel;

public class GVConversation
{
  long conversationTime                   = -1;
  String id                               = null;
  String[] label                     = null;
  List<GVPhoneCall> phoneCall             = new ArrayList<GVPhoneCall>();
  boolean read                            = false;

  public Set<GVLabel> getGVMailboxLabel()
  {
    Set<GVLabel> s = new HashSet<GVLabel>();
    for (int i = 0; i < this.label.length; i++)
    {
      // Upper-casing lets "inbox" map to INBOX; a string matching no GVLabel constant makes
      // valueOf throw IllegalArgumentException, and duplicate labels collapse into one set entry.
      s.add(GVLabel.valueOf(label[i].toUpperCase()));
    }
    return s;
  }
  public boolean isLabelled(GVLabel l)
  {
    return getGVMailboxLabel().contains(l);
  }

  public List<GVPhoneCall> getPhoneCall()
  {
    return phoneCall;
  }
  public void setPhoneCall(List<GVPhoneCall> phoneCall)
  {
    this.phoneCall = phoneCall;
  }
  public long getConversationTime()
  {
    return conversationTime;
  }
  public void setConversationTime(long conversationTime)
  {
    this.conversationTime = conversationTime;
  }
  public String getId()
  {
    return id;
  }
  public void setId(String id)
  {
    this.id = id;
  }
  public String[] getLabel()
  {
    return label;
  }
  public void setLabel(String[] label)
  {
    this.label = label;
  }
  
  public boolean isRead()
  {
    return read;
  }
  public void setRead(boolean read)
  {
    this.read = read;
  }
  public String toString()
  {
    StringBuffer b = new StringBuffer();
    b.append("Conversation: " +
        "conversation_time: " + this.conversationTime + "\n");
    b.append("id: " + this.id + "\n");
    
    // Unlike phoneCall, label starts null, so this loop needs setLabel to have run first.
    for (String s : this.label)
    {
      b.append("\tLABEL: " + s + "\n");
    }
    for (GVPhoneCall call : phoneCall)
    {
      b.append("--------------------------------\n");
      b.append(call + "\n");
    }
    b.append("read: " + read + "\n");
    return b.toString(); 
  }
}
