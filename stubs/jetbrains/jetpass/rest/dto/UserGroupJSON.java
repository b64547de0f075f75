// Stand-in for the accounts server's client library: the DTO of a group of users.
package jetbrains.jetpass.rest.dto;

import java.util.List;

import jetbrains.jetpass.api.authority.UserGroup;

public class UserGroupJSON extends AuthorityHolderJSON implements UserGroup {
  private UserGroupJSON myParent;
  private List<UserJSON> myUsers;
  private Integer myUserCount;
  private String myDescription;
  private Boolean myAutoJoin;
  private ProjectJSON myProject;

  public UserGroupJSON() {
  }

  public UserGroupJSON(UserGroup item) {
    copyFrom(item);
  }

  public UserGroupJSON getParent() {
    return myParent;
  }

  public void setParent(UserGroupJSON value) {
    myParent = value;
  }

  public List<UserJSON> getUsers() {
    return myUsers;
  }

  public void setUsers(List<UserJSON> value) {
    myUsers = value;
  }

  public Integer getUserCount() {
    return myUserCount;
  }

  public void setUserCount(Integer value) {
    myUserCount = value;
  }

  public String getDescription() {
    return myDescription;
  }

  public void setDescription(String value) {
    myDescription = value;
  }

  public Boolean isAutoJoin() {
    return myAutoJoin;
  }

  public void setAutoJoin(Boolean value) {
    myAutoJoin = value;
  }

  public ProjectJSON getProject() {
    return myProject;
  }

  public void setProject(ProjectJSON value) {
    myProject = value;
  }
}
