/*
 * Runs one permission check end to end against the accounts server at baseUrl. main builds a
 * HubAPI with service credentials and creates a service with one permission, a role holding that
 * permission, a project, a group and two users. It then gives the group the role in the project,
 * and only alice joins the group. A HubClient on the same base URL issues each user a token for
 * the service. The API's TokenService reports whether each token carries the permission in the
 * project.
 */
package example;

import jetbrains.jetpass.api.Service;
import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.api.security.Permission;
import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.Role;
import jetbrains.jetpass.client.hub.HubClient;
import jetbrains.jetpass.dao.remote.HubAPI;
import jetbrains.jetpass.dao.remote.TokenService;
import jetbrains.jetpass.rest.dto.PermissionJSON;
import jetbrains.jetpass.rest.dto.ProjectJSON;
import jetbrains.jetpass.rest.dto.ProjectRoleJSON;
import jetbrains.jetpass.rest.dto.RoleJSON;
import jetbrains.jetpass.rest.dto.ServiceJSON;
import jetbrains.jetpass.rest.dto.UserGroupJSON;
import jetbrains.jetpass.rest.dto.UserJSON;

/**
 * Builds the API against the in-memory stand-in server, gives a group a role in a project, and
 * checks the tokens of a member and of a non-member.
 */
public class PermissionExample {

  public static void main(String[] args) {
    String baseUrl = "http://accounts.example/accounts";
    HubAPI api = HubAPI.builder().baseUrl(baseUrl).service("example-service", "example-secret").build();
    api.resyncAll();

    ServiceJSON serviceJSON = new ServiceJSON();
    serviceJSON.setName("Issue Tracker");
    Service service = api.getServiceDAO().create(serviceJSON);
    PermissionJSON permissionJSON = new PermissionJSON();
    permissionJSON.setName("Read Issue");
    permissionJSON.setKey("read-issue");
    Permission permission = api.getServiceDAO().addPermission(service.getId(), permissionJSON);
    RoleJSON roleJSON = new RoleJSON();
    roleJSON.setName("Reporter");
    Role role = api.getRoleDAO().create(roleJSON);
    // The role is created empty and gets the permission afterwards by id, so both creates must
    // come first.
    api.getRoleDAO().addPermission(role.getId(), permission.getId());
    ProjectJSON projectJSON = new ProjectJSON();
    projectJSON.setName("Apollo");
    Project project = api.getProjectDAO().create(projectJSON);
    UserGroupJSON groupJSON = new UserGroupJSON();
    groupJSON.setName("Reporters");
    UserGroup group = api.getUserGroupDAO().create(groupJSON);
    User alice = api.getUserDAO().create(user("alice"));
    User bob = api.getUserDAO().create(user("bob"));
    System.out.println("Created service " + service.getName() + " with permission " + permission.getName()
        + ", role " + role.getName() + ", project " + project.getName() + ", group " + group.getName()
        + ", users " + alice.getName() + " and " + bob.getName());

    ProjectRoleJSON projectRole = new ProjectRoleJSON();
    // setRole and setProject take JSON types, so the created role and project are wrapped with the
    // JSON constructors.
    projectRole.setRole(new RoleJSON(role));
    projectRole.setProject(new ProjectJSON(project));
    // The role goes to the group, not to a user; alice gains it only through the membership added
    // next.
    api.getUserGroupDAO().addRole(group.getId(), projectRole);
    api.getUserGroupDAO().addUser(group.getId(), alice.getId());
    System.out.println("Gave " + group.getName() + " the role " + role.getName() + " in " + project.getName()
        + " and added " + alice.getName() + " to " + group.getName());

    // The client gets only the base URL, without the service name and secret given to the api.
    HubClient client = HubClient.builder().baseUrl(baseUrl).build();
    TokenService tokens = api.getTokenService();
    // alice is a group member and bob is not, so the two printed results compare a member's token
    // with a non-member's.
    for (User user : new User[]{alice, bob}) {
      String token = client.issueToken(user.getId(), service.getId());
      System.out.println(user.getName() + "'s token has " + permission.getName() + " in " + project.getName() + ": "
          + tokens.hasPermission(token, permission.getId(), project.getId()));
    }
  }

  /**
   * Builds an unsaved user body with only its name set, to be passed to create.
   */
  private static UserJSON user(String name) {
    UserJSON user = new UserJSON();
    user.setName(name);
    return user;
  }
}
