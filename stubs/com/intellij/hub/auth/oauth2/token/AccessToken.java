// Stand-in for the accounts server's auth library: what a token stands for.
package com.intellij.hub.auth.oauth2.token;

public class AccessToken {
  private final String myUser;
  private final String myClient;

  public AccessToken(String user, String client) {
    myUser = user;
    myClient = client;
  }

  /**
   * Id of the user the token was issued for, or null for a service token.
   */
  public String getUser() {
    return myUser;
  }

  /**
   * Id of the service the token was issued to.
   */
  public String getClient() {
    return myClient;
  }
}
