// Stand-in for the accounts server's client library: the DTO of the users and groups holding a role in a project.
package jetbrains.jetpass.rest.dto;

import java.util.List;

import jetbrains.jetpass.api.security.Team;

public class TeamJSON extends BaseJSON implements Team {
  private RoleJSON myRole;
  private List<UserJSON> myUsers;
  private List<UserGroupJSON> myGroups;

  public TeamJSON() {
  }

  public TeamJSON(Team item) {
    copyFrom(item);
  }

  public RoleJSON getRole() {
    return myRole;
  }

  public void setRole(RoleJSON value) {
    myRole = value;
  }

  public List<UserJSON> getUsers() {
    return myUsers;
  }

  public void setUsers(List<UserJSON> value) {
    myUsers = value;
  }

  public List<UserGroupJSON> getGroups() {
    return myGroups;
  }

  public void setGroups(List<UserGroupJSON> value) {
    myGroups = value;
  }
}
