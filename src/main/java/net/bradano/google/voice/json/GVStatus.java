package net.bradano.google.voice.json;

/**
 * The status part of a response: 0 means success, anything else a failure.
 */
public class GVStatus
{
  int status = -1;

  public int getStatus()
  {
    return status;
  }

  public void setStatus(int status)
  {
    this.status = status;
  }

  public String toString()
  {
    return "status=" + status;
  }
}
