/*
 * Checks that the service, role, project and space DAOs reached through the shared api carry out
 * their linked operations, and that later reads show the results. Each test builds request bodies
 * with the base-class helpers named, ref and projectRole. Results are compared as id lists from
 * ids, so the order of ids in each expected list is part of what is checked. Several asserts
 * reread an item obtained before a change and expect that item to show the change. Merges are
 * expected to keep the first item of the list and point the others at it.
 */
package jetbrains.jetpass.dao.remote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jetbrains.jetpass.api.HeaderItem;
import jetbrains.jetpass.api.Service;
import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.api.security.Permission;
import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.Resource;
import jetbrains.jetpass.api.security.Role;
import jetbrains.jetpass.api.security.Space;
import jetbrains.jetpass.api.security.Team;
import jetbrains.jetpass.dao.api.ServiceDAO;
import jetbrains.jetpass.dao.api.security.ProjectDAO;
import jetbrains.jetpass.dao.api.security.RoleDAO;
import jetbrains.jetpass.rest.dto.PermissionJSON;
import jetbrains.jetpass.rest.dto.ProjectJSON;
import jetbrains.jetpass.rest.dto.ResourceJSON;
import jetbrains.jetpass.rest.dto.RoleJSON;
import jetbrains.jetpass.rest.dto.ServiceJSON;
import jetbrains.jetpass.rest.dto.SpaceJSON;
import jetbrains.jetpass.rest.dto.TeamJSON;
import jetbrains.jetpass.rest.dto.UserGroupJSON;
import jetbrains.jetpass.rest.dto.UserJSON;

import org.junit.Test;

import static org.junit.Assert.*;

public class ServicesRolesProjectsTest extends HubAPITestBase {

  @Test
  public void managesServices() {
    ServiceDAO services = api.getServiceDAO();
    ServiceJSON json = named(ServiceJSON.class, "tracker");
    // The home URL is set before create because the header item read at the end must report it.
    json.setHomeUrl("http://tracker.test");
    Service service = services.create(json);
    // The returned resource and permission must both point back to the service they were added to.
    Resource resource = services.addResource(service.getId(), named(ResourceJSON.class, "Repository"));
    assertEquals(service.getId(), resource.getService().getId());
    Permission permission = services.addPermission(service.getId(), named(PermissionJSON.class, "Read"));
    assertEquals(service.getId(), permission.getService().getId());

    RoleJSON defaultJSON = named(RoleJSON.class, "Developer");
    // The default role gets the new permission only as a reference, so the check below compares
    // permission ids rather than whole objects.
    defaultJSON.setPermissions(Collections.singletonList(ref(PermissionJSON.class, permission)));
    Role defaultRole = services.addDefaultRole(service.getId(), defaultJSON);
    assertEquals("Developer", defaultRole.getName());
    assertEquals(Arrays.asList(permission.getId()), ids(defaultRole.getPermissions()));
    services.removeDefaultRole(service.getId(), defaultRole.getId());
    // The service is fetched again so the emptiness check sees its stored default roles after the
    // removal.
    assertFalse(services.get(service.getId()).getDefaultRoles().iterator().hasNext());

    UserGroup group = api.getUserGroupDAO().create(named(UserGroupJSON.class, "developers"));
    // Adding a header-visible group is expected to return that group itself.
    assertEquals(group.getId(), services.addHeaderVisibleGroup(service.getId(), group.getId()).getId());
    services.removeHeaderVisibleGroup(service.getId(), group.getId());

    // Only the first header item is read, so this passes only while no other service's header item
    // comes before this service.
    HeaderItem item = services.getHeaderItems().first();
    assertEquals(service.getId(), item.getId());
    assertEquals("tracker", item.getName());
    assertEquals("http://tracker.test", item.getHomeUrl());

    // Both ids are saved before removal so they can still be looked up afterwards. Removing them
    // from their service must delete them, so their own DAOs return null.
    String resourceId = resource.getId();
    String permissionId = permission.getId();
    services.removeResource(service.getId(), resourceId);
    services.removePermission(service.getId(), permissionId);
    assertNull(api.getResourceDAO().get(resourceId));
    assertNull(api.getPermissionDAO().get(permissionId));
  }

  @Test
  public void managesRolePermissions() {
    RoleDAO roles = api.getRoleDAO();
    Service service = api.getServiceDAO().create(named(ServiceJSON.class, "tracker"));
    Permission read = api.getServiceDAO().addPermission(service.getId(), named(PermissionJSON.class, "Read"));
    Permission write = api.getServiceDAO().addPermission(service.getId(), named(PermissionJSON.class, "Write"));
    Role role = roles.create(named(RoleJSON.class, "Developer"));
    roles.addPermission(role.getId(), write.getId());
    // The role read before addPermission is read again here and must already show the change.
    assertEquals(Arrays.asList(write.getId()), ids(role.getPermissions()));
    roles.removePermission(role.getId(), write.getId());
    assertTrue(ids(role.getPermissions()).isEmpty());
    roles.addServicePermissions(role.getId(), service.getId());
    // Adding the service's permissions brings in every permission of that service: read, then
    // write, in the order they were created.
    assertEquals(Arrays.asList(read.getId(), write.getId()), ids(role.getPermissions()));
    roles.removeServicePermissions(role.getId(), service.getId());
    assertTrue(ids(role.getPermissions()).isEmpty());

    // This default role for the service holds only read. resetPermissions is therefore expected to
    // drop write and leave read alone.
    RoleJSON defaultRole = named(RoleJSON.class, "Developer");
    defaultRole.setPermissions(Collections.singletonList(ref(PermissionJSON.class, read)));
    api.getServiceDAO().addDefaultRole(service.getId(), defaultRole);
    roles.addPermission(role.getId(), write.getId());
    roles.resetPermissions(role.getId(), service.getId());
    assertEquals(Arrays.asList(read.getId()), ids(role.getPermissions()));
    roles.addPermission(role.getId(), write.getId());
    // With null in place of a service id the reset gives the same result here, read only.
    roles.resetPermissions(role.getId(), null);
    assertEquals(Arrays.asList(read.getId()), ids(role.getPermissions()));

    Role other = roles.create(named(RoleJSON.class, "Tester"));
    roles.addPermission(other.getId(), write.getId());
    User user = api.getUserDAO().create(named(UserJSON.class, "alice"));
    // Bob's colleague role Tester is given to alice in the Global project. The project role id is
    // kept to check where it points after the merge.
    String projectRoleId = api.getUserDAO().addRole(user.getId(), projectRole(other, api.getProjectDAO().getGlobal())).getId();
    // role comes first in the list, so it survives. It takes the given name and description and
    // the union of both roles' permissions, read then write.
    Role merged = roles.merge(Arrays.asList(role, other), "dev", "Engineer", "merged roles");
    assertEquals(role.getId(), merged.getId());
    assertEquals("Engineer", merged.getName());
    assertEquals("merged roles", merged.getDescription());
    assertEquals(Arrays.asList(read.getId(), write.getId()), ids(merged.getPermissions()));
    // Looking up the merged-away role's id now yields the surviving role, and the project role
    // that used other is moved onto it.
    assertEquals(role.getId(), roles.get(other.getId()).getId());
    assertEquals(role.getId(), api.getProjectRoleDAO().get(projectRoleId).getRole().getId());
  }

  @Test
  public void managesProjectsAndSpaces() {
    ProjectDAO projects = api.getProjectDAO();
    assertEquals("Global", projects.getGlobal().getName());
    Project apollo = projects.create(named(ProjectJSON.class, "Apollo"));
    ProjectJSON archived = named(ProjectJSON.class, "Gemini");
    archived.setArchived(true);
    Project gemini = projects.create(archived);
    // Without the flag, the archived Gemini is left out. With true it is listed, and Global always
    // comes first in both lists.
    assertEquals(Arrays.asList(projects.getGlobal().getId(), apollo.getId()), ids(projects.getAllItems()));
    assertEquals(Arrays.asList(projects.getGlobal().getId(), apollo.getId(), gemini.getId()), ids(projects.getAllItems(true)));

    Resource repo = api.getServiceDAO().addResource(api.getServiceDAO().create(named(ServiceJSON.class, "vcs")).getId(), named(ResourceJSON.class, "Repository"));
    // The repository is attached only to Gemini, so finding it on the merged project shows that
    // merging carries over resources of the absorbed project.
    projects.addResource(gemini.getId(), repo.getId());
    Role developer = api.getRoleDAO().create(named(RoleJSON.class, "Developer"));
    User alice = api.getUserDAO().create(named(UserJSON.class, "alice"));
    api.getUserDAO().addRole(alice.getId(), projectRole(developer, apollo));
    // Alice holds the same role in both projects. After the merge the two identical project roles
    // must collapse into one.
    api.getUserDAO().addRole(alice.getId(), projectRole(developer, gemini));
    Project merged = projects.merge(Arrays.asList(apollo, gemini), "APL", "Apollo", null, false);
    assertEquals(apollo.getId(), merged.getId());
    assertEquals(Arrays.asList(repo.getId()), ids(merged.getResources()));
    assertEquals(apollo.getId(), projects.get(gemini.getId()).getId());
    assertEquals("a role held in both merged projects is held once", 1, ids(api.getUserDAO().get(alice.getId()).getProjectRoles()).size());
    projects.removeResource(apollo.getId(), repo.getId());
    assertTrue(ids(projects.get(apollo.getId()).getResources()).isEmpty());

    Role tester = api.getRoleDAO().create(named(RoleJSON.class, "Tester"));
    User bob = api.getUserDAO().create(named(UserJSON.class, "bob"));
    UserGroup group = api.getUserGroupDAO().create(named(UserGroupJSON.class, "developers"));
    // The group gets the same role in Apollo, so the single Developer team lists both alice and
    // the group.
    api.getUserGroupDAO().addRole(group.getId(), projectRole(developer, apollo));
    List<Team> teams = projects.getTeams(apollo.getId()).toListSequence().toList();
    assertEquals(1, teams.size());
    assertEquals(developer.getId(), teams.get(0).getRole().getId());
    assertEquals(Arrays.asList(alice.getId()), ids(teams.get(0).getUsers()));
    assertEquals(Arrays.asList(group.getId()), ids(teams.get(0).getGroups()));
    TeamJSON testers = new TeamJSON();
    testers.setRole(ref(RoleJSON.class, tester));
    testers.setUsers(Collections.singletonList(ref(UserJSON.class, bob)));
    // The group list is set to an empty list, so the new team has bob as its only member.
    testers.setGroups(new ArrayList<UserGroupJSON>());
    // Both the returned team and a later getTeam by role id must list bob.
    assertEquals(Arrays.asList(bob.getId()), ids(projects.addTeam(apollo.getId(), testers).getUsers()));
    assertEquals(Arrays.asList(bob.getId()), ids(projects.getTeam(apollo.getId(), tester.getId()).getUsers()));
    // Bob had no roles before, so his first project role must be the one created by adding the
    // team.
    assertEquals(tester.getId(), api.getUserDAO().get(bob.getId()).getProjectRoles().iterator().next().getRole().getId());

    Space space = api.getSpaceDAO().create(named(SpaceJSON.class, "Mercury"));
    assertEquals("Global", api.getSpaceDAO().getGlobal().getName());
    // Spaces list Global first, then the new space.
    assertEquals(Arrays.asList(api.getSpaceDAO().getGlobal().getId(), space.getId()), ids(api.getSpaceDAO().getAllItems()));
    api.getSpaceDAO().addResource(space.getId(), repo.getId());
    assertEquals(Arrays.asList(repo.getId()), ids(api.getSpaceDAO().get(space.getId()).getResources()));
    api.getSpaceDAO().removeResource(space.getId(), repo.getId());
    assertTrue(ids(api.getSpaceDAO().get(space.getId()).getResources()).isEmpty());
  }
}
