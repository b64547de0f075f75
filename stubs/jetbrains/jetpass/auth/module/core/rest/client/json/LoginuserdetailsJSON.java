// Stand-in for the accounts server's client library: the DTO of login and password details of a user.
package jetbrains.jetpass.auth.module.core.rest.client.json;

import jetbrains.jetpass.auth.module.core.rest.client.api.LoginUserDetails;
import jetbrains.jetpass.rest.dto.DetailsJSON;

public class LoginuserdetailsJSON extends DetailsJSON implements LoginUserDetails {
  private String myLogin;
  private String myPassword;

  public String getLogin() {
    return myLogin;
  }

  public void setLogin(String value) {
    myLogin = value;
  }

  public String getPassword() {
    return myPassword;
  }

  public void setPassword(String value) {
    myPassword = value;
  }
}
