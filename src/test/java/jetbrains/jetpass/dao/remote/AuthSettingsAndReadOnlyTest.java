/*
 * Exercises three areas through the shared api from HubAPITestBase. It checks an auth module that
 * verifies passwords and adds new login holders to its auto-join groups, and settings checks plus
 * a backup whose update reaches a listener after a sync. It also covers read access to metrics,
 * project roles, space roles and events. Each test starts on an empty server, so counts such as a
 * single project role hold.
 */
package jetbrains.jetpass.dao.remote;

import java.util.Arrays;
import java.util.Collections;

import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.api.authority.module.AuthModule;
import jetbrains.jetpass.api.event.Event;
import jetbrains.jetpass.api.security.ProjectRole;
import jetbrains.jetpass.api.security.Role;
import jetbrains.jetpass.api.security.SpaceRole;
import jetbrains.jetpass.api.settings.BackupSettings;
import jetbrains.jetpass.api.settings.Settings;
import jetbrains.jetpass.auth.module.core.rest.client.json.LoginuserdetailsJSON;
import jetbrains.jetpass.dao.api.DataWriteException;
import jetbrains.jetpass.dao.api.SecurityViolationException;
import jetbrains.jetpass.dao.api.authority.AuthModuleDAO;
import jetbrains.jetpass.rest.dto.AuthmoduleJSON;
import jetbrains.jetpass.rest.dto.RoleJSON;
import jetbrains.jetpass.rest.dto.SpaceJSON;
import jetbrains.jetpass.rest.dto.SpaceRoleJSON;
import jetbrains.jetpass.rest.dto.UserGroupJSON;
import jetbrains.jetpass.rest.dto.UserJSON;
import jetbrains.jetpass.sequence.impl.FilterFunction;

import org.junit.Test;

import static org.junit.Assert.*;

public class AuthSettingsAndReadOnlyTest extends HubAPITestBase {

  /**
   * Creates login details under the given module for the user and returns their id. resolve is
   * later expected to give that id back for the same login and password.
   */
  private String giveLogin(AuthModule module, User user, String login, String password) {
    LoginuserdetailsJSON details = new LoginuserdetailsJSON();
    details.setAuthModule(ref(AuthmoduleJSON.class, module));
    details.setLogin(login);
    details.setPassword(password);
    return api.getUserDAO().addUserDetails(user.getId(), details).getId();
  }

  @Test
  public void checksCredentialsAndJoinsAutoJoinGroups() {
    AuthModuleDAO modules = api.getAuthModuleDAO();
    AuthModule core = modules.getFirstByName("Core");
    UserGroup group = api.getUserGroupDAO().create(named(UserGroupJSON.class, "newcomers"));
    // The auto-join group is set before the first user gets login details, so adding the details
    // should put that user into the group.
    modules.addAutoJoinGroup(core, group);
    User alice = api.getUserDAO().create(named(UserJSON.class, "alice"));
    String detailsId = giveLogin(core, alice, "alice", "s3cret");
    // Reads the user again by id so the check sees the groups as they are after the details were
    // added.
    assertTrue(ids(api.getUserDAO().get(alice.getId()).getGroups()).contains(group.getId()));
    assertEquals(detailsId, modules.resolve(core, "alice", "s3cret").getId());
    try {
      // A wrong password must end in SecurityViolationException; fail runs only if resolve returns
      // normally.
      modules.resolve(core, "alice", "wrong");
      fail("a wrong password");
    } catch (SecurityViolationException expected) {
    }

    // With the group no longer auto-join, a user given details afterwards stays outside it.
    modules.removeAutoJoinGroup(core, group);
    User bob = api.getUserDAO().create(named(UserJSON.class, "bob"));
    giveLogin(core, bob, "bob", "pa55");
    assertFalse(ids(api.getUserDAO().get(bob.getId()).getGroups()).contains(group.getId()));
  }

  @Test
  public void testsSettingsAndStartsABackup() {
    RecordingListener<Settings> listener = new RecordingListener<Settings>();
    api.getSettingsDAO().addListener(listener);
    api.getSettingsDAO().testEmail("admin@example.com");
    api.getSettingsDAO().testJabber("admin@jabber.example.com");
    try {
      // An empty address is expected to be refused with DataWriteException.
      api.getSettingsDAO().testEmail("");
      fail("an empty address");
    } catch (DataWriteException expected) {
    }
    BackupSettings.Status status = api.getSettingsDAO().backup();
    assertNotNull(status);
    // syncNow pulls the server's events into the listener. The assertion expects exactly one, an
    // update of the backup settings, so the email and Jabber checks must not produce recorded
    // events.
    api.syncNow();
    assertEquals(Collections.singletonList("updated:" + api.getSettingsDAO().getBackupSettings().getId()), listener.events);
  }

  @Test
  public void readsEventsMetricsAndRoles() {
    assertNotNull(api.getMetricsDAO().getAllItems().first().getServerStartTime());
    Role role = api.getRoleDAO().create(named(RoleJSON.class, "Developer"));
    User user = api.getUserDAO().create(named(UserJSON.class, "alice"));
    final ProjectRole given = api.getUserDAO().addRole(user.getId(), projectRole(role, api.getProjectDAO().getGlobal()));
    assertEquals(role.getId(), api.getProjectRoleDAO().get(given.getId()).getRole().getId());
    assertEquals(Arrays.asList(given.getId()), ids(api.getProjectRoleDAO().getAllItems()));
    SpaceRoleJSON spaceRoleJSON = new SpaceRoleJSON();
    spaceRoleJSON.setRole(ref(RoleJSON.class, role));
    spaceRoleJSON.setSpace(ref(SpaceJSON.class, api.getSpaceDAO().getGlobal()));
    SpaceRole spaceRole = api.getUserDAO().addRole(user.getId(), spaceRoleJSON);
    assertEquals(Arrays.asList(spaceRole.getId()), ids(api.getSpaceRoleDAO().getAllItems()));
    // Looks for the event aimed at the project role just given. If none matched, first would
    // return null and the test would end in a NullPointerException.
    assertEquals("ProjectRole", api.getEventDAO().getAllItems().where(new FilterFunction<Event>() {
      @Override
      public boolean matches(Event event) {
        return given.getId().equals(event.getTargetId());
      }
    }).first().getTargetType());
  }
}
