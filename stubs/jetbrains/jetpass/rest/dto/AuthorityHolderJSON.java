// Stand-in for the accounts server's client library: base of the DTOs of users, groups and services.
package jetbrains.jetpass.rest.dto;

import java.util.List;

public abstract class AuthorityHolderJSON extends NamedJSON {
  private List<ProjectRoleJSON> myProjectRoles;
  private List<SpaceRoleJSON> myRoles;

  public List<ProjectRoleJSON> getProjectRoles() {
    return myProjectRoles;
  }

  public void setProjectRoles(List<ProjectRoleJSON> value) {
    myProjectRoles = value;
  }

  public List<SpaceRoleJSON> getRoles() {
    return myRoles;
  }

  public void setRoles(List<SpaceRoleJSON> value) {
    myRoles = value;
  }
}
