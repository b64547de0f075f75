// Stand-in for the accounts server's client library: the DTO of a role given in a space.
package jetbrains.jetpass.rest.dto;

import jetbrains.jetpass.api.security.SpaceRole;

public class SpaceRoleJSON extends ItemJSON implements SpaceRole {
  private RoleJSON myRole;
  private SpaceJSON mySpace;

  public SpaceRoleJSON() {
  }

  public SpaceRoleJSON(SpaceRole item) {
    copyFrom(item);
  }

  public RoleJSON getRole() {
    return myRole;
  }

  public void setRole(RoleJSON value) {
    myRole = value;
  }

  public SpaceJSON getSpace() {
    return mySpace;
  }

  public void setSpace(SpaceJSON value) {
    mySpace = value;
  }
}
