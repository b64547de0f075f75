// Stand-in for the accounts server's client library: the DTO of what an auth module knows of a user.
package jetbrains.jetpass.rest.dto;

import jetbrains.jetpass.api.authority.details.UserDetails;

public class DetailsJSON extends ItemJSON implements UserDetails {
  private UserJSON myUser;
  private AuthmoduleJSON myAuthModule;

  public DetailsJSON() {
  }

  public DetailsJSON(UserDetails item) {
    copyFrom(item);
  }

  public UserJSON getUser() {
    return myUser;
  }

  public void setUser(UserJSON value) {
    myUser = value;
  }

  public AuthmoduleJSON getAuthModule() {
    return myAuthModule;
  }

  public void setAuthModule(AuthmoduleJSON value) {
    myAuthModule = value;
  }
}
