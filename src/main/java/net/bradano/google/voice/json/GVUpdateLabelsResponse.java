/*
 * Wraps a single status and prints it after the prefix "ULR = status: ", showing null when unset.
 */
package net.bradano.google.voice.json;

public class GVUpdateLabelsResponse
{
  GVStatus status = null;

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
    return "ULR = status: " + status;
  }
  
}
