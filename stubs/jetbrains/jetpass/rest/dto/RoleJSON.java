// Stand-in for the accounts server's client library: the DTO of a role.
package jetbrains.jetpass.rest.dto;

import java.util.List;

import jetbrains.jetpass.api.security.Role;

public class RoleJSON extends NamedJSON implements Role {
  private String myDescription;
  private List<PermissionJSON> myPermissions;
  private String myKey;

  public RoleJSON() {
  }

  public RoleJSON(Role item) {
    copyFrom(item);
  }

  public String getDescription() {
    return myDescription;
  }

  public void setDescription(String value) {
    myDescription = value;
  }

  public List<PermissionJSON> getPermissions() {
    return myPermissions;
  }

  public void setPermissions(List<PermissionJSON> value) {
    myPermissions = value;
  }

  public String getKey() {
    return myKey;
  }

  public void setKey(String value) {
    myKey = value;
  }
}
