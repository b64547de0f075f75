// Stand-in for the accounts server's auth library: checks tokens against the in-memory server.
package com.intellij.hub.auth.oauth2;

import java.util.Map;

import com.intellij.hub.auth.InvalidTokenException;
import com.intellij.hub.auth.oauth2.token.AccessToken;

public class OAuthRequestValidator {
  private final Map<String, AccessToken> myTokens;

  public OAuthRequestValidator(Map<String, AccessToken> tokens) {
    myTokens = tokens;
  }

  public AccessToken getAccessToken(String token) throws InvalidTokenException {
    AccessToken accessToken = token == null ? null : myTokens.get(token);
    if (accessToken == null) {
      throw new InvalidTokenException("Invalid token");
    }
    return accessToken;
  }
}
