package net.bradano.google.voice.json;

import net.bradano.google.voice.enums.GVLabel;

/**
 * One mailbox of the account status: its label name and how many conversations it holds.
 */
public class GVMailBox
{
  String name    = null;
  int totalCount = -1;

  /**
   * Converts the name to a GVLabel ignoring case; the name must be set and be a GVLabel name.
   */
  public GVLabel getGVLabel()
  {
    return GVLabel.valueOf(name.toUpperCase());
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public int getTotalCount()
  {
    return totalCount;
  }

  public void setTotalCount(int totalCount)
  {
    this.totalCount = totalCount;
  }

  public String toString()
  {
    return "mailbox: " + name + " total_count: " + totalCount;
  }
}
