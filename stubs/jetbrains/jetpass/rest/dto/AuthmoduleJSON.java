// Stand-in for the accounts server's client library: the DTO of an auth module.
package jetbrains.jetpass.rest.dto;

import java.util.List;

import jetbrains.jetpass.api.authority.module.AuthModule;

public class AuthmoduleJSON extends NamedJSON implements AuthModule {
  private List<UserGroupJSON> myAutoJoinGroups;

  public AuthmoduleJSON() {
  }

  public AuthmoduleJSON(AuthModule item) {
    copyFrom(item);
  }

  public List<UserGroupJSON> getAutoJoinGroups() {
    return myAutoJoinGroups;
  }

  public void setAutoJoinGroups(List<UserGroupJSON> value) {
    myAutoJoinGroups = value;
  }
}
