/*
 * Pairs account settings with a status; toString prints the settings report, then STATUS= and the
 * status.
 */
package net.bradano.google.voice.json;

public class GVSettingsUpdate
{
  GVAccountSettings settings;
  GVStatus status;
  

  public GVAccountSettings getSettings()
  {
    return settings;
  }

  public void setSettings(GVAccountSettings settings)
  {
    this.settings = settings;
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
    // Requires settings to be non-null; status may be null.
    return settings.toString() + "STATUS=" + status;
  }
}
