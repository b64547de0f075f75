// Stand-in for the accounts server's client library: the DTO of a role given in a project.
package jetbrains.jetpass.rest.dto;

import jetbrains.jetpass.api.security.ProjectRole;

public class ProjectRoleJSON extends ItemJSON implements ProjectRole {
  private RoleJSON myRole;
  private ProjectJSON myProject;

  public ProjectRoleJSON() {
  }

  public ProjectRoleJSON(ProjectRole item) {
    copyFrom(item);
  }

  public RoleJSON getRole() {
    return myRole;
  }

  public void setRole(RoleJSON value) {
    myRole = value;
  }

  public ProjectJSON getProject() {
    return myProject;
  }

  public void setProject(ProjectJSON value) {
    myProject = value;
  }
}
