/*
 * Checks the writing side of the DAOs and how changes reach listeners. The check helper runs
 * create, update and delete on one MutableDAO with a RecordingListener attached. It expects
 * exactly one added, one updated and one removed event for the item's id. User details and license
 * settings get the same treatment by hand. The remaining tests check three things. Server errors
 * must come back as specific DAO exceptions. Changes made through a second connection reach this
 * connection's listeners only on sync, with changes to one item folded together. syncCheck must do
 * nothing until resetLastSync is called.
 */
package jetbrains.jetpass.dao.remote;

import java.util.Arrays;
import java.util.Collections;

import jetbrains.jetpass.api.NamedItem;
import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.details.UserDetails;
import jetbrains.jetpass.api.settings.Settings;
import jetbrains.jetpass.auth.module.core.rest.client.json.LoginuserdetailsJSON;
import jetbrains.jetpass.auth.module.ldap.rest.client.json.LdapauthmoduleJSON;
import jetbrains.jetpass.dao.api.DataWriteException;
import jetbrains.jetpass.dao.api.ItemNotFoundException;
import jetbrains.jetpass.dao.api.MutableDAO;
import jetbrains.jetpass.dao.api.NotUniqueFieldException;
import jetbrains.jetpass.rest.dto.AuthmoduleJSON;
import jetbrains.jetpass.rest.dto.CertificateJSON;
import jetbrains.jetpass.rest.dto.KeyStoreJSON;
import jetbrains.jetpass.rest.dto.LicenseJSON;
import jetbrains.jetpass.rest.dto.NamedJSON;
import jetbrains.jetpass.rest.dto.PermissionJSON;
import jetbrains.jetpass.rest.dto.ProjectJSON;
import jetbrains.jetpass.rest.dto.ResourceJSON;
import jetbrains.jetpass.rest.dto.RoleJSON;
import jetbrains.jetpass.rest.dto.ServiceJSON;
import jetbrains.jetpass.rest.dto.SpaceJSON;
import jetbrains.jetpass.rest.dto.UserGroupJSON;
import jetbrains.jetpass.rest.dto.UserJSON;

import org.junit.Test;

import static org.junit.Assert.*;

public class WriteAndSyncTest extends HubAPITestBase {

  @Test
  public void createsUpdatesAndDeletesInEveryMutableDAO() {
    check(api.getServiceDAO(), ServiceJSON.class);
    check(api.getResourceDAO(), ResourceJSON.class);
    check(api.getPermissionDAO(), PermissionJSON.class);
    check(api.getRoleDAO(), RoleJSON.class);
    check(api.getProjectDAO(), ProjectJSON.class);
    check(api.getSpaceDAO(), SpaceJSON.class);
    check(api.getUserDAO(), UserJSON.class);
    check(api.getUserGroupDAO(), UserGroupJSON.class);
    // The auth module DAO is checked with the LDAP module's DTO class.
    check(api.getAuthModuleDAO(), LdapauthmoduleJSON.class);
    check(api.getKeyStoreDAO(), KeyStoreJSON.class);
    check(api.getCertificateDAO(), CertificateJSON.class);

    RecordingListener<UserDetails> detailsListener = new RecordingListener<UserDetails>();
    api.getUserDetailsDAO().addListener(detailsListener);
    LoginuserdetailsJSON details = new LoginuserdetailsJSON();
    // The details are tied to the guest user. The update then moves them to the auth module named
    // Core.
    details.setUser(ref(UserJSON.class, api.getUserDAO().getGuest()));
    String detailsId = api.getUserDetailsDAO().create(details).getId();
    LoginuserdetailsJSON change = new LoginuserdetailsJSON();
    change.setAuthModule(ref(AuthmoduleJSON.class, api.getAuthModuleDAO().getFirstByName("Core")));
    api.getUserDetailsDAO().update(detailsId, change);
    api.getUserDetailsDAO().delete(detailsId);
    assertEquals(Arrays.asList("added:" + detailsId, "updated:" + detailsId, "removed:" + detailsId), detailsListener.events);

    RecordingListener<Settings> settingsListener = new RecordingListener<Settings>();
    api.getSettingsDAO().addListener(settingsListener);
    LicenseJSON license = new LicenseJSON();
    license.setLicenseName("Team");
    String licenseId = api.getSettingsDAO().getLicenseSettings().getId();
    api.getSettingsDAO().update(licenseId, license);
    // Settings are only updated here, never created or deleted, so a single updated event is
    // expected for the license settings id.
    assertEquals(Arrays.asList("updated:" + licenseId), settingsListener.events);
  }

  private <I extends NamedItem> void check(MutableDAO<I> dao, Class<? extends NamedJSON> type) {
    RecordingListener<I> listener = new RecordingListener<I>();
    dao.addListener(listener);
    String id = dao.create((I) named(type, "first " + type.getSimpleName())).getId();
    assertEquals("first " + type.getSimpleName(), dao.get(id).getName());
    dao.update(id, (I) named(type, "second"));
    assertEquals("second", dao.get(id).getName());
    dao.delete(id);
    // After delete, the id must be gone from getAllItems as well as reported to the listener.
    assertFalse(ids(dao.getAllItems()).contains(id));
    assertEquals(Arrays.asList("added:" + id, "updated:" + id, "removed:" + id), listener.events);
  }

  @Test
  public void serverErrorsBecomeDAOExceptions() {
    // Alice is created first so that the second create with the same name clashes.
    api.getUserDAO().create(named(UserJSON.class, "alice"));
    try {
      api.getUserDAO().create(named(UserJSON.class, "alice"));
      fail("a taken name");
    } catch (NotUniqueFieldException expected) {
    }
    try {
      api.getRoleDAO().create(named(RoleJSON.class, ""));
      fail("an empty name");
    } catch (DataWriteException expected) {
      // The message of the DataWriteException is the server's own text.
      assertEquals("Name is required", expected.getMessage());
    }
    try {
      api.getProjectDAO().update("no-such-project", named(ProjectJSON.class, "x"));
      fail("an unknown id");
    } catch (ItemNotFoundException expected) {
    }
  }

  @Test
  public void eventsOfOneTargetAreMergedAndToldToListeners() {
    // A second connection to the same server makes the changes. Listeners on api must see nothing
    // until api syncs.
    HubAPI other = connect(baseUrl);
    RecordingListener<User> listener = new RecordingListener<User>();
    api.getUserDAO().addListener(listener);
    String kept = other.getUserDAO().create(named(UserJSON.class, "alice")).getId();
    other.getUserDAO().update(kept, named(UserJSON.class, "alice smith"));
    String dropped = other.getUserDAO().create(named(UserJSON.class, "bob")).getId();
    other.getUserDAO().delete(dropped);
    assertTrue(listener.events.isEmpty());
    api.syncNow();
    // Alice's create and rename arrive as one added event, and the stored name is the later one.
    // Bob's create and delete arrive only as removed.
    assertEquals(Arrays.asList("added:" + kept, "removed:" + dropped), listener.events);
    assertEquals("alice smith", api.getUserDAO().get(kept).getName());
  }

  @Test
  public void syncCheckWaitsForTheIntervalUntilTheLastSyncIsReset() {
    HubAPI other = connect(baseUrl);
    RecordingListener<User> listener = new RecordingListener<User>();
    api.getUserDAO().addListener(listener);
    // This first sync records a sync time. The syncCheck right after it falls inside the interval
    // and reports nothing.
    api.syncNow();
    String id = other.getUserDAO().create(named(UserJSON.class, "alice")).getId();
    api.syncCheck();
    assertTrue(listener.events.isEmpty());
    api.resetLastSync();
    // After resetLastSync the check runs a sync and delivers the pending added event.
    api.syncCheck();
    assertEquals(Collections.singletonList("added:" + id), listener.events);
  }
}
