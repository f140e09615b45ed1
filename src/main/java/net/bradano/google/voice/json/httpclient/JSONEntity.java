package net.bradano.google.voice.json.httpclient;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * A repeatable request body that carries a JSON text as application/json.
 */
public class JSONEntity extends StringEntity
{
  public JSONEntity(String json)
  {
    super(json, ContentType.APPLICATION_JSON);
  }
}
