// Stand-in for the accounts server's client library: the DTO of the contacts of a user.
package jetbrains.jetpass.rest.dto;

import jetbrains.jetpass.api.authority.Profile;

public class ProfileJSON extends BaseJSON implements Profile {
  private String myEmail;
  private String myJabber;

  public ProfileJSON() {
  }

  public ProfileJSON(Profile item) {
    copyFrom(item);
  }

  public String getEmail() {
    return myEmail;
  }

  public void setEmail(String value) {
    myEmail = value;
  }

  public String getJabber() {
    return myJabber;
  }

  public void setJabber(String value) {
    myJabber = value;
  }
}
