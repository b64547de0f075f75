/*
 * Gives every test a fresh server and a ready HubAPI, plus helpers shared by the tests. The
 * helpers build DTOs carrying only a name or only an id, build project-role DTOs, list ids, and
 * provide a listener that logs what it is told. Tests rely on baseUrl and api being set by connect
 * before each test method.
 */
package jetbrains.jetpass.dao.remote;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jetbrains.jetpass.api.IdItem;
import jetbrains.jetpass.api.event.Event;
import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.Role;
import jetbrains.jetpass.client.hub.HubClient;
import jetbrains.jetpass.dao.api.Listener;
import jetbrains.jetpass.rest.dto.BaseJSON;
import jetbrains.jetpass.rest.dto.NamedJSON;
import jetbrains.jetpass.rest.dto.ProjectJSON;
import jetbrains.jetpass.rest.dto.ProjectRoleJSON;
import jetbrains.jetpass.rest.dto.RoleJSON;

import org.junit.Before;

/**
 * Each test gets its own in-memory accounts server (a new base URL) and an API acting as one service.
 */
public abstract class HubAPITestBase {
  protected String baseUrl;
  protected HubAPI api;

  @Before
  public void connect() {
    // A random UUID in the path makes every test's base URL unique, so no data carries over
    // between tests.
    baseUrl = "http://accounts.test/" + UUID.randomUUID();
    api = connect(baseUrl);
  }

  protected static HubAPI connect(String url) {
    return HubAPI.builder().baseUrl(url).service("test-service", "secret").build();
  }

  /**
   * Uses a new HubClient on the current base URL; the tests pass a null user to get a token of the
   * service alone.
   */
  protected String issueToken(String userId, String serviceId) {
    return HubClient.builder().baseUrl(baseUrl).build().issueToken(userId, serviceId);
  }

  protected static <J extends NamedJSON> J named(Class<J> type, String name) {
    J json = BaseJSON.newInstance(type);
    json.setName(name);
    return json;
  }

  /**
   * The returned DTO holds only the item's id, which is how requests point at an existing role,
   * project, space or module.
   */
  protected static <J extends BaseJSON> J ref(Class<J> type, IdItem item) {
    return BaseJSON.reference(type, item.getId());
  }

  protected static ProjectRoleJSON projectRole(Role role, Project project) {
    ProjectRoleJSON projectRole = new ProjectRoleJSON();
    projectRole.setRole(ref(RoleJSON.class, role));
    projectRole.setProject(ref(ProjectJSON.class, project));
    return projectRole;
  }

  /**
   * Keeps iteration order, since tests compare the result with ordered lists.
   */
  protected static List<String> ids(Iterable<? extends IdItem> items) {
    List<String> ids = new ArrayList<String>();
    for (IdItem item : items) {
      ids.add(item.getId());
    }
    return ids;
  }

  /**
   * Records what a DAO listener is told, as "type:targetId".
   */
  protected static class RecordingListener<I extends IdItem> implements Listener<I> {
    /**
     * Entries keep the order in which the listener was called.
     */
    public final List<String> events = new ArrayList<String>();

    @Override
    public void added(Event event) {
      events.add("added:" + event.getTargetId());
    }

    @Override
    public void updated(Event event) {
      events.add("updated:" + event.getTargetId());
    }

    @Override
    public void removed(Event event) {
      events.add("removed:" + event.getTargetId());
    }
  }
}
