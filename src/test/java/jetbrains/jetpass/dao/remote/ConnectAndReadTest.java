/*
 * Checks that a fully built HubAPI exposes every DAO and reports users created elsewhere through
 * its background sync. It also checks that reads resolve merged ids, handle empty and unknown ids,
 * and fetch a field of a lazily loaded user only on first access.
 */
package jetbrains.jetpass.dao.remote;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.client.hub.HubClient;
import jetbrains.jetpass.dao.api.ItemNotFoundException;
import jetbrains.jetpass.dao.remote.api.FieldFetchListener;
import jetbrains.jetpass.dao.remote.api.RemoteAPI;
import jetbrains.jetpass.dao.remote.api.RemoteDAO;
import jetbrains.jetpass.rest.dto.UserJSON;

import org.junit.Test;

import static org.junit.Assert.*;

public class ConnectAndReadTest extends HubAPITestBase {

  @Test
  public void builtAPIHoldsEveryDAOAndSyncsInTheBackground() throws Exception {
    // The test owns this executor and stops it in finally so the background sync does not keep
    // running after the test.
    ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    try {
      HubAPI background = HubAPI.builder().baseUrl(baseUrl).service("test-service", "secret").syncInterval(1000).executor(executor).build();
      for (Object dao : new Object[]{background.getEventDAO(), background.getServiceDAO(), background.getResourceDAO(), background.getSpaceRoleDAO(),
          background.getProjectRoleDAO(), background.getPermissionDAO(), background.getRoleDAO(), background.getUserDAO(), background.getSpaceDAO(),
          background.getProjectDAO(), background.getUserGroupDAO(), background.getUserDetailsDAO(), background.getSettingsDAO(),
          background.getAuthModuleDAO(), background.getKeyStoreDAO(), background.getCertificateDAO(), background.getMetricsDAO(), background.getTokenService()}) {
        assertNotNull(dao);
      }
      RecordingListener<User> listener = new RecordingListener<User>();
      background.getUserDAO().addListener(listener);
      // The first run is a full sync, which tells no listener; a user created after it comes as an event.
      List<String> created = new ArrayList<String>();
      // Polls for at most 100 rounds of 100 ms. Every tenth round (i = 0, 10, ..., 90) creates
      // another user through the other API, so up to ten users are created until the listener
      // records any event.
      for (int i = 0; i < 100 && listener.events.isEmpty(); i++) {
        if (i % 10 == 0) {
          created.add("added:" + api.getUserDAO().create(named(UserJSON.class, "user" + i)).getId());
        }
        Thread.sleep(100);
      }
      assertFalse(listener.events.isEmpty());
      // Every recorded event must be an "added" entry for one of the users this loop created.
      assertTrue(created.containsAll(listener.events));
    } finally {
      executor.shutdownNow();
    }
  }

  @Test
  public void readsByIdAndAliasAndLoadsOtherFieldsOnFirstRead() {
    User alice = api.getUserDAO().create(named(UserJSON.class, "alice"));
    User bob = api.getUserDAO().create(named(UserJSON.class, "bob"));
    List<User> both = new ArrayList<User>();
    both.add(alice);
    both.add(bob);
    api.getUserDAO().merge(both, null, null, null, null, null);
    // After the merge, bob's id is expected to resolve to the surviving user, alice.
    assertEquals(alice.getId(), api.getUserDAO().get(bob.getId()).getId());
    assertNull(api.getUserDAO().get(""));
    try {
      api.getUserDAO().getNotNull("no-such-user");
      fail();
    } catch (ItemNotFoundException expected) {
    }

    // A separate RemoteAPI built straight from the accounts client, with a listener that logs each
    // field fetch as itemId.fieldName.
    RemoteAPI remote = RemoteAPI.create(HubClient.builder().baseUrl(baseUrl).build().getAccountsClient("test-service", "secret"));
    final List<String> fetched = new ArrayList<String>();
    remote.addFieldFetchListener(new FieldFetchListener() {
      @Override
      public void fetchRequested(RemoteDAO dao, String itemId, String fieldName) {
        fetched.add(itemId + "." + fieldName);
      }
    });
    User user = remote.getUserDAO().get(alice.getId());
    // Getting the user by id alone requests no field.
    assertTrue(fetched.isEmpty());
    assertEquals("alice", user.getName());
    assertEquals("alice", user.getName());
    // Two reads of name give one fetch: the first read loads the field and the second uses the
    // loaded value.
    assertEquals("[" + alice.getId() + ".name]", fetched.toString());
  }
}
