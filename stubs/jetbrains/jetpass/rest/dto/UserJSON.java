// Stand-in for the accounts server's client library: the DTO of a user.
package jetbrains.jetpass.rest.dto;

import java.util.List;

import jetbrains.jetpass.api.authority.User;

public class UserJSON extends AuthorityHolderJSON implements User {
  private List<UserGroupJSON> myGroups;
  private ProfileJSON myProfile;
  private String myLogin;
  private Boolean myBanned;
  private List<SshPublicKeyJSON> mySshPublicKeys;

  public UserJSON() {
  }

  public UserJSON(User item) {
    copyFrom(item);
  }

  public List<UserGroupJSON> getGroups() {
    return myGroups;
  }

  public void setGroups(List<UserGroupJSON> value) {
    myGroups = value;
  }

  public ProfileJSON getProfile() {
    return myProfile;
  }

  public void setProfile(ProfileJSON value) {
    myProfile = value;
  }

  public String getLogin() {
    return myLogin;
  }

  public void setLogin(String value) {
    myLogin = value;
  }

  public Boolean isBanned() {
    return myBanned;
  }

  public void setBanned(Boolean value) {
    myBanned = value;
  }

  public List<SshPublicKeyJSON> getSshPublicKeys() {
    return mySshPublicKeys;
  }

  public void setSshPublicKeys(List<SshPublicKeyJSON> value) {
    mySshPublicKeys = value;
  }
}
