/*
 * Covers giving and taking roles and checking permissions. The first test runs the same add, read
 * and remove steps for users, groups and services as role holders. The second builds a service
 * with a plain and a global permission, a role holding both, projects, resources, nested groups
 * and a space. It then checks hasPermission through DAOs and tokens, including the guest user, a
 * strict API and a grant taken away.
 */
package jetbrains.jetpass.dao.remote;

import java.util.Collections;

import jetbrains.jetpass.api.Service;
import jetbrains.jetpass.api.authority.AuthorityHolder;
import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.api.security.Permission;
import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.ProjectRole;
import jetbrains.jetpass.api.security.Resource;
import jetbrains.jetpass.api.security.Role;
import jetbrains.jetpass.api.security.Space;
import jetbrains.jetpass.api.security.SpaceRole;
import jetbrains.jetpass.dao.api.ItemNotFoundException;
import jetbrains.jetpass.dao.api.authority.AuthorityHolderDAO;
import jetbrains.jetpass.rest.dto.NamedJSON;
import jetbrains.jetpass.rest.dto.PermissionJSON;
import jetbrains.jetpass.rest.dto.ProjectJSON;
import jetbrains.jetpass.rest.dto.ResourceJSON;
import jetbrains.jetpass.rest.dto.RoleJSON;
import jetbrains.jetpass.rest.dto.ServiceJSON;
import jetbrains.jetpass.rest.dto.SpaceJSON;
import jetbrains.jetpass.rest.dto.SpaceRoleJSON;
import jetbrains.jetpass.rest.dto.UserGroupJSON;
import jetbrains.jetpass.rest.dto.UserJSON;

import org.junit.Test;

import static org.junit.Assert.*;

public class RolesAndPermissionsTest extends HubAPITestBase {

  @Test
  public void givesAndTakesRolesOfUsersGroupsAndServices() {
    Role role = api.getRoleDAO().create(named(RoleJSON.class, "Developer"));
    Project project = api.getProjectDAO().create(named(ProjectJSON.class, "Apollo"));
    Space space = api.getSpaceDAO().create(named(SpaceJSON.class, "Gemini"));
    // The same role, project and space serve all three holder kinds, each getting its own holder.
    giveAndTake(api.getUserDAO(), UserJSON.class, role, project, space);
    giveAndTake(api.getUserGroupDAO(), UserGroupJSON.class, role, project, space);
    giveAndTake(api.getServiceDAO(), ServiceJSON.class, role, project, space);
  }

  private <I extends AuthorityHolder> void giveAndTake(AuthorityHolderDAO<I> dao, Class<? extends NamedJSON> type, Role role, Project project, Space space) {
    String id = dao.create((I) named(type, "holder")).getId();
    ProjectRole given = dao.addRole(id, projectRole(role, project));
    assertEquals(role.getId(), given.getRole().getId());
    assertEquals(project.getId(), given.getProject().getId());
    // Reading the holder again shows exactly the new project role.
    assertEquals(Collections.singletonList(given.getId()), ids(dao.get(id).getProjectRoles()));

    SpaceRoleJSON spaceRole = new SpaceRoleJSON();
    spaceRole.setRole(ref(RoleJSON.class, role));
    spaceRole.setSpace(ref(SpaceJSON.class, space));
    SpaceRole givenInSpace = dao.addRole(id, spaceRole);
    assertEquals(space.getId(), api.getSpaceRoleDAO().get(givenInSpace.getId()).getSpace().getId());
    // getRoles is expected to list only the space role, not the project role given above.
    assertEquals(Collections.singletonList(givenInSpace.getId()), ids(dao.get(id).getRoles()));

    String givenId = given.getId();
    dao.removeRole(id, givenId);
    assertTrue(ids(dao.get(id).getProjectRoles()).isEmpty());
    // Taking a role away deletes the project role item itself, so its id no longer resolves.
    assertNull(api.getProjectRoleDAO().get(givenId));
    try {
      // A second removal of the same role must throw ItemNotFoundException.
      dao.removeRole(id, givenId);
      fail("a role taken away before");
    } catch (ItemNotFoundException expected) {
    }
    try {
      dao.addRole("no-such-holder", projectRole(role, project));
      fail("an unknown holder");
    } catch (ItemNotFoundException expected) {
    }
    dao.delete(id);
  }

  @Test
  public void checksPermissionsOfHoldersAndTokens() throws Exception {
    api.resyncAll();
    Service service = api.getServiceDAO().create(named(ServiceJSON.class, "tracker"));
    Permission read = api.getServiceDAO().addPermission(service.getId(), named(PermissionJSON.class, "Read"));
    PermissionJSON globalJSON = named(PermissionJSON.class, "Administer");
    globalJSON.setGlobal(true);
    Permission administer = api.getServiceDAO().addPermission(service.getId(), globalJSON);
    Role role = api.getRoleDAO().create(named(RoleJSON.class, "Developer"));
    api.getRoleDAO().addPermission(role.getId(), read.getId());
    api.getRoleDAO().addPermission(role.getId(), administer.getId());
    Project apollo = api.getProjectDAO().create(named(ProjectJSON.class, "Apollo"));
    Project gemini = api.getProjectDAO().create(named(ProjectJSON.class, "Gemini"));
    Resource repo = api.getServiceDAO().addResource(service.getId(), named(ResourceJSON.class, "Repository"));
    Resource wiki = api.getServiceDAO().addResource(service.getId(), named(ResourceJSON.class, "Wiki"));
    // Only the repository joins a project; the wiki stays in none, which the checks below rely on.
    api.getProjectDAO().addResource(apollo.getId(), repo.getId());

    // a grant through the parent group of the user's group
    UserGroup parent = api.getUserGroupDAO().create(named(UserGroupJSON.class, "engineering"));
    UserGroup group = api.getUserGroupDAO().create(named(UserGroupJSON.class, "developers"));
    api.getUserGroupDAO().addSubgroup(parent.getId(), group.getId());
    User alice = api.getUserDAO().create(named(UserJSON.class, "alice"));
    api.getUserGroupDAO().addUser(group.getId(), alice.getId());
    // The role goes to the parent group, so the user reaches it through two levels: the user is in
    // developers, and developers is inside engineering.
    api.getUserGroupDAO().addRole(parent.getId(), projectRole(role, apollo));
    assertTrue(api.getUserDAO().hasPermission(alice.getId(), read, apollo));
    // A resource counts as inside the project it was added to, so the grant in that project covers
    // it.
    assertTrue(api.getUserDAO().hasPermission(alice.getId(), read, repo));
    assertFalse(api.getUserDAO().hasPermission(alice.getId(), read, gemini));
    assertFalse(api.getUserDAO().hasPermission(alice.getId(), read, wiki));
    // A permission marked global doesn't follow from a role given in an ordinary project.
    assertFalse("a global permission given in a project", api.getUserDAO().hasPermission(alice.getId(), administer, apollo));
    assertTrue(api.getUserGroupDAO().hasPermission(group.getId(), read, apollo));
    // A null permission gives false.
    assertFalse(api.getUserGroupDAO().hasPermission(parent.getId(), null, apollo));
    // An unknown user gives false rather than throwing.
    assertFalse(api.getUserDAO().hasPermission("no-such-user", read, apollo));

    // a grant in the global project counts everywhere
    User bob = api.getUserDAO().create(named(UserJSON.class, "bob"));
    // A role in the global project covers other projects, the global permission and the wiki,
    // which belongs to no project.
    api.getUserDAO().addRole(bob.getId(), projectRole(role, api.getProjectDAO().getGlobal()));
    assertTrue(api.getUserDAO().hasPermission(bob.getId(), read, gemini));
    assertTrue(api.getUserDAO().hasPermission(bob.getId(), administer, gemini));
    assertTrue(api.getUserDAO().hasPermission(bob.getId(), read, wiki));

    // a space role
    Space space = api.getSpaceDAO().create(named(SpaceJSON.class, "Mercury"));
    SpaceRoleJSON spaceRole = new SpaceRoleJSON();
    spaceRole.setRole(ref(RoleJSON.class, role));
    spaceRole.setSpace(ref(SpaceJSON.class, space));
    api.getServiceDAO().addRole(service.getId(), spaceRole);
    assertTrue(api.getServiceDAO().hasPermission(service.getId(), read, space));
    // The space role does not extend to the global space.
    assertFalse(api.getServiceDAO().hasPermission(service.getId(), read, api.getSpaceDAO().getGlobal()));

    // tokens of a user, of a service, an unknown one, an empty one
    api.getServiceDAO().addRole(service.getId(), projectRole(role, gemini));
    TokenService tokens = api.getTokenService();
    String aliceToken = issueToken(alice.getId(), service.getId());
    assertEquals(alice.getId(), tokens.checkToken(aliceToken).getUser());
    assertTrue(tokens.hasPermission(aliceToken, read.getId(), apollo.getId()));
    assertTrue(tokens.hasPermission(aliceToken, read.getId(), repo.getId()));
    assertFalse(tokens.hasPermission(aliceToken, read.getId(), gemini.getId()));
    // A token issued with no user acts for the service, so the service's gemini role makes this
    // true.
    assertTrue(tokens.hasPermission(issueToken(null, service.getId()), read.getId(), gemini.getId()));
    assertFalse(tokens.hasPermission("no-such-token", read.getId(), apollo.getId()));
    // An empty token reads as the guest user, who has no role yet; once the guest gets the role in
    // apollo, the same check passes.
    assertFalse(tokens.hasPermission("", read.getId(), apollo.getId()));
    api.getUserDAO().addRole(api.getUserDAO().getGuest().getId(), projectRole(role, apollo));
    assertTrue(tokens.hasPermission("", read.getId(), apollo.getId()));
    // With empty tokens not treated as the guest, the same check fails.
    HubAPI strict = HubAPI.builder().baseUrl(baseUrl).service("test-service", "secret").treatEmptyTokenAsGuestUser(false).build();
    assertFalse(strict.getTokenService().hasPermission("", read.getId(), apollo.getId()));

    // a grant taken away
    api.getUserGroupDAO().removeUser(group.getId(), alice.getId());
    assertFalse(api.getUserDAO().hasPermission(alice.getId(), read, apollo));
    // The token issued earlier loses the permission too, so token checks follow current group
    // membership.
    assertFalse(tokens.hasPermission(aliceToken, read.getId(), apollo.getId()));
  }
}
