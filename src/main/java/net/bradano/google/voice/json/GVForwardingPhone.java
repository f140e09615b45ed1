package net.bradano.google.voice.json;

/**
 * A phone that calls are forwarded to and placed from.
 */
public class GVForwardingPhone
{
  String number = null;

  public String getNumber()
  {
    return number;
  }

  public void setNumber(String number)
  {
    this.number = number;
  }

  public String toString()
  {
    return "number=" + number;
  }
}
