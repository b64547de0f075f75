// Stand-in for the accounts server's auth library: a token that the server does not know.
package com.intellij.hub.auth;

public class InvalidTokenException extends Exception {

  public InvalidTokenException(String message) {
    super(message);
  }
}
