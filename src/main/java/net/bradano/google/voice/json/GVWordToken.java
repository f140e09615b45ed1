package net.bradano.google.voice.json;

/**
 * One word of a voicemail transcript.
 */
public class GVWordToken
{
  String word = null;

  public String getWord()
  {
    return word;
  }

  public void setWord(String word)
  {
    this.word = word;
  }

  public String toString()
  {
    return "word=" + word;
  }
}
