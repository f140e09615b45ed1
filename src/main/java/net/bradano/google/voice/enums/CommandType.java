/*
 * Lists the command kinds, each printing as its lower-case name.
 */
package net.bradano.google.voice.enums;

public enum CommandType
{
  INIT,
  SET,
  LIST,
  SMS,
  CALL,
  MOD;

  public String toString()
  {
    return this.name().toLowerCase();
  }
}
