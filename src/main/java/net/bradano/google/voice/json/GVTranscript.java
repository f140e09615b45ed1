/*
 * Holds a transcript's confidence and word tokens, and offers a plain space-joined text as well as
 * a detailed per-token listing.
 */
package net.bradano.google.voice.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GVTranscript
{
  /**
   * Stays -1.0 until setConfidence runs.
   */
  double confidence                    = -1.0;
  List<GVWordToken> wordTokens         = new ArrayList<GVWordToken>();
  

  public double getConfidence()
  {
    return confidence;
  }
  public void setConfidence(double confidence)
  {
    this.confidence = confidence;
  }
  public List<GVWordToken> getWordTokens()
  {
    return wordTokens;
  }
  public void setWordTokens(List<GVWordToken> wordTokens)
  {
    this.wordTokens = wordTokens;
  }
  
  public String toUnformatedString()
  {
    // Spaces go only between words: tokens "hi" and "there" give "hi there" with no trailing
    // space, and an empty list gives an empty string.
    Iterator<GVWordToken> it = wordTokens.iterator();
    StringBuffer buf = new StringBuffer();
    while (it.hasNext())
    {
      GVWordToken wt = it.next();
      buf.append(wt.getWord());
      if (it.hasNext())
      {
        buf.append(" ");
      }
    }
    return buf.toString();
  }
  
  public String toString()
  {
    StringBuffer b = new StringBuffer();
    b.append("Transcript confidence: " + confidence + "\n");
    for (GVWordToken wt : wordTokens)
    {
      // Each token is printed through its own toString on a tab-indented line.
      b.append("\t" + wt + "\n");
    }
    return b.toString();
  }
}
