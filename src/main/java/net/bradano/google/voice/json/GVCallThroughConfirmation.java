/*
 * Pairs an access number with a status and prints both as tab-indented key=value lines under a
 * header.
 */
package net.bradano.google.voice.json;

public class GVCallThroughConfirmation
{
  String accessNumber             = null;
  GVStatus status                     = null;

  public String getAccessNumber()
  {
    return accessNumber;
  }
  public void setAccessNumber(String accessNumber)
  {
    this.accessNumber = accessNumber;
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
    b.append("GVCallThroughConfirmation\n");
    b.append("\taccess_number=" + this.accessNumber + "\n");
    // Concatenation prints a null status or access number as the text null instead of throwing.
    b.append("\tstatus=" + this.status + "\n");
    return b.toString();
  }
  
}
