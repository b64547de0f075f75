// Stand-in for the accounts server's client library: the DTO of the credentials checked by an auth module.
package jetbrains.jetpass.rest.dto;

public class CredentialsJSON extends BaseJSON {
  private String myUsername;
  private String myPassword;

  public String getUsername() {
    return myUsername;
  }

  public void setUsername(String value) {
    myUsername = value;
  }

  public String getPassword() {
    return myPassword;
  }

  public void setPassword(String value) {
    myPassword = value;
  }
}
