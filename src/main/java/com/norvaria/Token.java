/*
 * A token resource whose static find and create pass this class's canonical name to inherited
 * helpers and cast the returned resource to Token.
 */
package com.norvaria;

import org.json.JSONObject;

public class Token extends Resource {
  public Boolean livemode;
  public Boolean used;

  public Token(String id) {
    super(id);
  }

  public Token() {
    super();
  }

  public static Token find(String id) throws Error {
    return (Token) scpFind(Token.class.getCanonicalName(), id);
  }

  public static Token create(JSONObject attributes) throws Error {
    return (Token) scpCreate(Token.class.getCanonicalName(), attributes);
  }
}
