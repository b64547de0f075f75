/*
 * Remote data-access object for resources that passes fetching, creating, updating and deleting to
 * a ResourceClient, while the base RemoteNamedMutableDAO calls those hooks. Relationship queries
 * run locally. getSpaces and getProjects scan every space or project from the sibling DAOs reached
 * through getRemoteAPI(), keeping those whose resource list contains the given id. getByKey
 * filters this DAO's own items. The client must be set through setClient before any hook runs,
 * because getClient returns the field as stored.
 */
package jetbrains.jetpass.dao.remote.api.security;

import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.Resource;
import jetbrains.jetpass.api.security.Space;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.client.accounts.Partial;
import jetbrains.jetpass.client.accounts.ResourceClient;
import jetbrains.jetpass.dao.api.security.ResourceDAO;
import jetbrains.jetpass.dao.remote.api.ConstraintsUtil;
import jetbrains.jetpass.dao.remote.api.RemoteNamedMutableDAO;
import jetbrains.jetpass.rest.dto.ResourceJSON;
import jetbrains.jetpass.sequence.Sequence;
import jetbrains.jetpass.sequence.impl.FilterFunction;
import jetbrains.jetpass.sequence.impl.IterableSequence;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

import org.jetbrains.annotations.Nullable;

public class RemoteResourceDAO extends RemoteNamedMutableDAO<Resource, ResourceJSON, Partial.Resource> implements ResourceDAO {

  private ResourceClient myClient;

  public RemoteResourceDAO() {
    // The default partial names only the id and the alias ids of each resource.
    super(Partial.resource(Partial.Resource.ID, Partial.Resource.ALIAS_IDS));
  }

  protected Page<ResourceJSON> fetchPage(BaseFilter filter, FieldPartial<Partial.Resource> partial) {
    // The raw Page cast lets the client's page be returned as a Page of ResourceJSON; the element
    // type is not checked here.
    return (Page) getClient().getResourcePage(filter, partial);
  }

  protected ResourceJSON fetchItem(String id, FieldPartial<Partial.Resource> partial) {
    return getClient().getResource(id, partial);
  }

  protected FieldPartial<Partial.Resource> createPartial(String fieldName) {
    // Wraps a single field name in a resource partial so the base class can ask for one field by
    // name.
    return Partial.resource(new Partial.Resource(fieldName));
  }

  protected ResourceJSON doCreate(ResourceJSON json, FieldPartial<Partial.Resource> partial) {
    return getClient().createResource(json, partial);
  }

  protected void doUpdate(String id, ResourceJSON change) {
    getClient().updateResource(id, change);
  }

  protected void doDelete(String id, @Nullable String successor) {
    // Only the id is sent to the client; the successor argument is not used by this hook.
    getClient().deleteResource(id);
  }

  public Sequence<Space> getSpaces(final String resourceId) {
    // The id check runs first, so an empty id fails before any space is loaded.
    ConstraintsUtil.checkNotEmptyId(resourceId);
    // Loads all spaces through the space DAO and keeps a space when at least one of its resources
    // has an id equal to resourceId. For example, a space holding resources r1 and r2 matches for
    // r2 but not for r3.
    return getRemoteAPI().getSpaceDAO().getAllItems().where(new FilterFunction<Space>() {
      public boolean matches(Space it) {
        return new IterableSequence<Resource>(it.getResources()).where(new FilterFunction<Resource>() {
          public boolean matches(Resource resource) {
            return equalsResourceId(resource.getId(), resourceId);
          }
        }).isNotEmpty();
      }
    });
  }

  public Sequence<Project> getProjects(final String resourceId) {
    ConstraintsUtil.checkNotEmptyId(resourceId);
    // Same scan as getSpaces, but over all projects from the project DAO.
    return getRemoteAPI().getProjectDAO().getAllItems().where(new FilterFunction<Project>() {
      public boolean matches(Project it) {
        return new IterableSequence<Resource>(it.getResources()).where(new FilterFunction<Resource>() {
          public boolean matches(Resource resource) {
            return equalsProjectResourceId(resource.getId(), resourceId);
          }
        }).isNotEmpty();
      }
    });
  }

  public Sequence<Resource> getByKey(final String key) {
    ConstraintsUtil.checkNotEmpty(key, "Key");
    // Scans every resource held by this DAO and keeps those whose key equals the given key.
    return getAllItems().where(new FilterFunction<Resource>() {
      public boolean matches(Resource it) {
        return equalsKey(it.getKey(), key);
      }
    });
  }

  /**
   * Narrows the key matches to those whose service id equals serviceId and returns the first. The
   * key itself is checked by the one-argument overload.
   */
  public Resource getByKey(final String key, final String serviceId) {
    ConstraintsUtil.checkNotEmpty(serviceId, "Service Id");
    return getByKey(key).where(new FilterFunction<Resource>() {
      public boolean matches(Resource it) {
        return equalsServiceId(it.getService().getId(), serviceId);
      }
    }).first();
  }

  public ResourceJSON toJSON(Resource item) {
    // Reuses the item when it already is a ResourceJSON; otherwise it builds a new ResourceJSON
    // from it.
    return item instanceof ResourceJSON ? (ResourceJSON)item : new ResourceJSON(item);
  }

  /**
   * Builds a reference holding only the id, as RemoteSpaceDAO.addResource sends when it attaches a
   * resource to a space.
   */
  protected ResourceJSON toJSON(String resourceId) {
    ResourceJSON resource = new ResourceJSON();
    resource.setId(resourceId);
    return resource;
  }

  public ResourceClient getClient() {
    return myClient;
  }

  public void setClient(ResourceClient value) {
    myClient = value;
  }

  /**
   * Null-safe equality: two nulls are equal, a null never equals a non-null value, and otherwise
   * equals decides.
   */
  private static boolean equalsResourceId(Object a, Object b) {
    return a != null ? a.equals(b) : a == b;
  }

  /**
   * Same null-safe rule as equalsResourceId.
   */
  private static boolean equalsProjectResourceId(Object a, Object b) {
    return a != null ? a.equals(b) : a == b;
  }

  private static boolean equalsKey(Object a, Object b) {
    return a != null ? a.equals(b) : a == b;
  }

  private static boolean equalsServiceId(Object a, Object b) {
    return a != null ? a.equals(b) : a == b;
  }
}
