/*
 * Checks listing and lookups. Before a full sync, user listings come straight from the server as a
 * RemoteSequence that can be ordered and queried; after resyncAll they come from a local sequence
 * that no longer lists merged users. The second test finds groups by name, permissions and
 * resources by key and service, the projects and spaces of a resource, auth modules by URL, a
 * user's details, and each settings group.
 */
package jetbrains.jetpass.dao.remote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jetbrains.jetpass.api.NamedItem;
import jetbrains.jetpass.api.Service;
import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.Resource;
import jetbrains.jetpass.api.security.Space;
import jetbrains.jetpass.api.settings.BackupSettings;
import jetbrains.jetpass.api.settings.ImportSettings;
import jetbrains.jetpass.api.settings.JabberSettings;
import jetbrains.jetpass.api.settings.LicenseSettings;
import jetbrains.jetpass.api.settings.PublicSettings;
import jetbrains.jetpass.api.settings.SMTPSettings;
import jetbrains.jetpass.auth.module.core.rest.client.json.LoginuserdetailsJSON;
import jetbrains.jetpass.auth.module.ldap.rest.client.json.LdapauthmoduleJSON;
import jetbrains.jetpass.dao.api.settings.SettingsDAO;
import jetbrains.jetpass.dao.remote.api.RemoteSequence;
import jetbrains.jetpass.rest.dto.AuthmoduleJSON;
import jetbrains.jetpass.rest.dto.PermissionJSON;
import jetbrains.jetpass.rest.dto.ProjectJSON;
import jetbrains.jetpass.rest.dto.ResourceJSON;
import jetbrains.jetpass.rest.dto.ServiceJSON;
import jetbrains.jetpass.rest.dto.SpaceJSON;
import jetbrains.jetpass.rest.dto.UserGroupJSON;
import jetbrains.jetpass.rest.dto.UserJSON;
import jetbrains.jetpass.sequence.Sequence;

import org.junit.Test;

import static org.junit.Assert.*;

public class ListAndFindTest extends HubAPITestBase {

  /**
   * Collects names in iteration order so the assertions check order too.
   */
  private static List<String> names(Iterable<? extends NamedItem> items) {
    List<String> names = new ArrayList<String>();
    for (NamedItem item : items) {
      names.add(item.getName());
    }
    return names;
  }

  @Test
  public void listsBeforeAndAfterAFullSyncOrderedAndQueried() {
    List<User> users = new ArrayList<User>();
    for (String name : new String[]{"bob", "alice", "carol"}) {
      users.add(api.getUserDAO().create(named(UserJSON.class, name)));
    }
    String auditors = api.getUserGroupDAO().create(named(UserGroupJSON.class, "auditors")).getId();
    api.getUserGroupDAO().addUser(auditors, users.get(0).getId());
    api.getUserGroupDAO().addUser(auditors, users.get(2).getId());
    Sequence<User> remote = api.getUserDAO().getAllItems();
    assertTrue(remote instanceof RemoteSequence);
    // The server lists the built-in guest user first, then users in creation order.
    assertEquals(Arrays.asList("guest", "bob", "alice", "carol"), names(remote));
    assertEquals(Arrays.asList("alice", "bob", "carol", "guest"), names(remote.orderBy("name", true)));
    // Filtering to the two group members and then sorting descending must still leave only those
    // two, which shows orderBy keeps the query.
    assertEquals("query kept by the order", Arrays.asList("carol", "bob"),
        names(((RemoteSequence<User, ?>) remote).query("groups: {" + auditors + "}").orderBy("name", false)));

    // Merges alice and carol into one user; after the full sync the listing is no longer remote
    // and carol no longer appears.
    api.getUserDAO().merge(Arrays.asList(users.get(1), users.get(2)), null, null, null, null, null);
    api.resyncAll();
    Sequence<User> cached = api.getUserDAO().getAllItems();
    assertFalse(cached instanceof RemoteSequence);
    assertEquals("a merged user listed once", Arrays.asList("guest", "bob", "alice"), names(cached.orderBy("name", false)));
    String newest = null;
    // Ninety creations produce many events. orderBy compares digit-only ids as longs, so an id
    // "100" ranks above "99", which string comparison would reverse, and the newest user's event
    // must come first.
    for (int i = 0; i < 90; i++) {
      newest = api.getUserDAO().create(named(UserJSON.class, "user" + i)).getId();
    }
    assertEquals("the newest event first, ids compared as numbers", newest,
        api.getEventDAO().getAllItems().orderBy("id", false).first().getTargetId());
  }

  @Test
  public void findsByNameKeyUrlOwnerAndKind() {
    String groupId = api.getUserGroupDAO().create(named(UserGroupJSON.class, "devs")).getId();
    assertEquals(groupId, api.getUserGroupDAO().getFirstByName("devs").getId());
    // Exactly one group carries the name devs.
    assertEquals(1, api.getUserGroupDAO().getByName("devs").toListSequence().toList().size());

    Service service = api.getServiceDAO().create(named(ServiceJSON.class, "tracker"));
    PermissionJSON permission = named(PermissionJSON.class, "Read");
    permission.setKey("read");
    String permissionId = api.getServiceDAO().addPermission(service.getId(), permission).getId();
    ResourceJSON resource = named(ResourceJSON.class, "Repository");
    resource.setKey("repo");
    Resource repo = api.getServiceDAO().addResource(service.getId(), resource);
    // The key lookup with a service id gives one permission; without it, every permission with
    // that key, here just the one.
    assertEquals(permissionId, api.getPermissionDAO().getByKey("read", service.getId()).getId());
    assertEquals(Arrays.asList(permissionId), ids(api.getPermissionDAO().getByKey("read")));
    assertEquals(repo.getId(), api.getResourceDAO().getByKey("repo", service.getId()).getId());
    // A key under a service that doesn't exist gives null.
    assertNull(api.getResourceDAO().getByKey("repo", "other-service"));

    Project project = api.getProjectDAO().create(named(ProjectJSON.class, "Apollo"));
    Space space = api.getSpaceDAO().create(named(SpaceJSON.class, "Gemini"));
    api.getProjectDAO().addResource(project.getId(), repo.getId());
    api.getSpaceDAO().addResource(space.getId(), repo.getId());
    // The reverse lookups list the project and the space the repository was added to.
    assertEquals(Arrays.asList(project.getId()), ids(api.getResourceDAO().getProjects(repo.getId())));
    assertEquals(Arrays.asList(space.getId()), ids(api.getResourceDAO().getSpaces(repo.getId())));

    LdapauthmoduleJSON ldap = named(LdapauthmoduleJSON.class, "LDAP");
    ldap.setServerUrl("ldap://ldap.test");
    String ldapId = api.getAuthModuleDAO().create(ldap).getId();
    assertEquals(ldapId, api.getAuthModuleDAO().getByUrl("ldap://ldap.test").getId());
    // An unknown server URL gives null.
    assertNull(api.getAuthModuleDAO().getByUrl("ldap://other.test"));

    User user = api.getUserDAO().create(named(UserJSON.class, "alice"));
    LoginuserdetailsJSON details = new LoginuserdetailsJSON();
    // Ties the details to the built-in Core module, found by name.
    details.setAuthModule(ref(AuthmoduleJSON.class, api.getAuthModuleDAO().getFirstByName("Core")));
    String detailsId = api.getUserDAO().addUserDetails(user.getId(), details).getId();
    assertEquals(Arrays.asList(detailsId), ids(api.getUserDetailsDAO().getDetails(user)));
    // The guest user has no details, so the sequence is empty.
    assertFalse(api.getUserDetailsDAO().getDetails(api.getUserDAO().getGuest()).isNotEmpty());

    SettingsDAO settings = api.getSettingsDAO();
    // instanceof is false for null, so these checks also require each getter to return a value.
    assertTrue(settings.getLicenseSettings() instanceof LicenseSettings);
    assertTrue(settings.getPublicSettings() instanceof PublicSettings);
    assertTrue(settings.getSMTPSettings() instanceof SMTPSettings);
    assertTrue(settings.getJabberSettings() instanceof JabberSettings);
    assertTrue(settings.getBackupSettings() instanceof BackupSettings);
    assertTrue(settings.getImportSettings() instanceof ImportSettings);
  }
}
