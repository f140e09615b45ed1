/*
 * Holds a status and a list of conversations, and prints a status header followed by each
 * conversation's own text.
 */
package net.bradano.google.voice.json;

import java.util.ArrayList;
import java.util.List;

public class GVConversationsResponse
{

  /**
   * Starts as an empty list, so toString prints only the header until conversations are set;
   * setConversation stores the given list itself.
   */
  List<GVConversation> conversation    = new ArrayList<GVConversation>();
  GVStatus status                          = null;
  

  public List<GVConversation> getConversation()
  {
    return conversation;
  }

  public void setConversation(List<GVConversation> conversation)
  {
    this.conversation = conversation;
  }

  public GVStatus getStatus()
  {
    return status;
  }

  public void setStatus(GVStatus status)
  {
    this.status = status;
  }

  public String toString()
  {
    StringBuffer b = new StringBuffer();
    b.append("ConversationsResponse: status: " + status + "\n");
    for (GVConversation c : this.conversation)
    {
      b.append(c + "\n");
    }
    return b.toString();
  }
}
