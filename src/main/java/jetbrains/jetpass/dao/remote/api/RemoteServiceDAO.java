/*
 * Remote-backed DAO for services that delegates every operation to a ServiceClient, which must be
 * supplied through setClient before any call. The protected fetch, create, update and delete hooks
 * are the service-specific part of the inherited generic DAO, each a single call on that client.
 * Resources, permissions, default roles and header-visible groups are changed through per-service
 * sub-clients obtained from the same client. After each successful change,
 * getRemoteAPI().syncNow() runs, and any returned item is then read back through the matching DAO.
 * REST failures in the add/remove methods are caught as WebApplicationException and rethrown via
 * wrapClientException as DataAccessException.
 */
package jetbrains.jetpass.dao.remote.api;

import java.util.Iterator;
import java.util.List;

import javax.ws.rs.WebApplicationException;

import jetbrains.jetpass.api.HeaderItem;
import jetbrains.jetpass.api.Service;
import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.api.security.Permission;
import jetbrains.jetpass.api.security.Resource;
import jetbrains.jetpass.api.security.Role;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.client.accounts.Partial;
import jetbrains.jetpass.client.accounts.ServiceClient;
import jetbrains.jetpass.dao.api.DataAccessException;
import jetbrains.jetpass.dao.api.ServiceDAO;
import jetbrains.jetpass.dao.api.permissionCache.PermissionQuery;
import jetbrains.jetpass.dao.remote.api.authority.RemoteUserGroupDAO;
import jetbrains.jetpass.dao.remote.api.security.RemotePermissionDAO;
import jetbrains.jetpass.dao.remote.api.security.RemoteResourceDAO;
import jetbrains.jetpass.dao.remote.api.security.RemoteRoleDAO;
import jetbrains.jetpass.rest.dto.HeaderItemJSON;
import jetbrains.jetpass.rest.dto.PermissionJSON;
import jetbrains.jetpass.rest.dto.ProjectRoleJSON;
import jetbrains.jetpass.rest.dto.ResourceJSON;
import jetbrains.jetpass.rest.dto.RoleJSON;
import jetbrains.jetpass.rest.dto.ServiceJSON;
import jetbrains.jetpass.rest.dto.SpaceRoleJSON;
import jetbrains.jetpass.sequence.Sequence;
import jetbrains.jetpass.sequence.impl.ListSequence;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

import org.jetbrains.annotations.Nullable;

public class RemoteServiceDAO extends RemoteAuthHolderNamedMutableDAO<Service, ServiceJSON, Partial.Service> implements ServiceDAO {
  public RemoteServiceDAO() {
    // The default partial requests the id, alias ids and project-role ids, plus default roles with
    // id, name, description and permissions; the permissions partial is given an empty field
    // array.
    super(Partial.service(new Partial.Service[]{Partial.Service.ID, Partial.Service.ALIAS_IDS, Partial.Service.PROJECT_ROLES(new Partial.ProjectRole[]{Partial.ProjectRole.ID}),
      Partial.Service.DEFAULT_ROLES(new Partial.Role[]{Partial.Role.ID, Partial.Role.NAME, Partial.Role.DESCRIPTION, Partial.Role.PERMISSIONS(new Partial.Permission[0])})}));
  }

  protected Page<ServiceJSON> fetchPage(BaseFilter filter, FieldPartial<Partial.Service> partial) {
    // The raw Page cast adapts the client's page result to Page<ServiceJSON> without copying.
    return (Page) getClient().getServicePage(filter, partial);
  }

  protected ServiceJSON fetchItem(String id, FieldPartial<Partial.Service> partial) {
    return getClient().getService(id, partial);
  }

  protected FieldPartial<Partial.Service> createPartial(String fieldName) {
    return Partial.service(new Partial.Service[]{new Partial.Service(fieldName)});
  }

  protected ServiceJSON doCreate(ServiceJSON json, FieldPartial<Partial.Service> partial) {
    return getClient().createService(json, partial);
  }

  protected void doUpdate(String id, ServiceJSON change) {
    getClient().updateService(id, change);
  }

  protected void doDelete(String id, @Nullable String successor) {
    getClient().deleteService(id);
  }

  protected void doDeleteRole(String id, String roleId) {
    getClient().getRolesClient(id).removeRole(roleId);
  }

  @Deprecated
  protected SpaceRoleJSON doCreateRole(String id, SpaceRoleJSON roleJSON, FieldPartial<Partial.SpaceRole> partial) {
    return getClient().getRolesClient(id).addRole(roleJSON, partial);
  }

  protected ProjectRoleJSON doCreateRole(String id, ProjectRoleJSON roleJSON, FieldPartial<Partial.ProjectRole> partial) {
    return getClient().getProjectrolesClient(id).addProjectRole(roleJSON, partial);
  }

  @Override
  public PermissionQuery getPermissionQuery(String authHolderId) {
    return getRemoteAPI().getPermissionCache().service(authHolderId, true);
  }

  protected ServiceJSON toJSON(Service item) {
    // A value that is already a ServiceJSON is returned as is; any other Service is converted
    // through the ServiceJSON copy constructor.
    return (item instanceof ServiceJSON) ? ((ServiceJSON) item) : new ServiceJSON(item);
  }

  @SuppressWarnings({"deprecation"})
  public Resource addResource(String serviceId, Resource resource) throws DataAccessException {
    RemoteResourceDAO resourceDAO = getRemoteAPI().getResourceDAO();
    try {
      // The resource DAO converts the argument and supplies its own partial, so the response has
      // the fields that DAO expects.
      ResourceJSON newResourceJSON = getClient().getResourcesClient(serviceId).addResource(resourceDAO.toJSON(resource), resourceDAO._partial);
      // Syncing comes before the lookup so that the result is read through resourceDAO by the new
      // id rather than returned as the raw response.
      getRemoteAPI().syncNow();
      return resourceDAO.get(newResourceJSON.getId());
    } catch (WebApplicationException ex) {
      // No id is passed because the item did not exist before the call; the remove methods pass
      // the id they were given.
      throw wrapClientException(ex, null);
    }
  }

  public void removeResource(String serviceId, String resourceId) throws DataAccessException {
    try {
      getClient().getResourcesClient(serviceId).removeResource(resourceId);
    } catch (WebApplicationException ex) {
      throw wrapClientException(ex, resourceId);
    }
    // Sync runs only after the removal succeeds; a wrapped exception leaves before it.
    getRemoteAPI().syncNow();
  }

  @SuppressWarnings({"deprecation"})
  public Permission addPermission(String serviceId, Permission permission) throws DataAccessException {
    RemotePermissionDAO permissionDAO = getRemoteAPI().getPermissionDAO();
    try {
      PermissionJSON newPermissionJSON = getClient().getPermissionsClient(serviceId).addPermission(permissionDAO.toJSON(permission), permissionDAO._partial);
      getRemoteAPI().syncNow();
      return permissionDAO.get(newPermissionJSON.getId());
    } catch (WebApplicationException ex) {
      throw wrapClientException(ex, null);
    }
  }

  public void removePermission(String serviceId, String permissionId) throws DataAccessException {
    try {
      getClient().getPermissionsClient(serviceId).removePermission(permissionId);
    } catch (WebApplicationException ex) {
      throw wrapClientException(ex, permissionId);
    }
    getRemoteAPI().syncNow();
  }

  public Role addDefaultRole(String serviceId, Role defaultRole) throws DataAccessException {
    RemoteRoleDAO roleDAO = getRemoteAPI().getRoleDAO();
    try {
      RoleJSON newRoleJSON = getClient().getDefaultrolesClient(serviceId).addDefaultRole(roleDAO.toJSON(defaultRole), roleDAO._partial);
      getRemoteAPI().syncNow();
      // Default roles are read from the re-fetched service, and the new one is matched by the id
      // the server returned. If no role matches, null is returned.
      for (Role role : get(serviceId).getDefaultRoles()) {
        if (equal(role.getId(), newRoleJSON.getId())) {
          return role;
        }
      }
      return null;
    } catch (WebApplicationException ex) {
      throw wrapClientException(ex, null);
    }
  }

  public void removeDefaultRole(String serviceId, String defaultRoleId) throws DataAccessException {
    try {
      getClient().getDefaultrolesClient(serviceId).removeDefaultRole(defaultRoleId);
    } catch (WebApplicationException ex) {
      throw wrapClientException(ex, defaultRoleId);
    }
    getRemoteAPI().syncNow();
  }

  public UserGroup addHeaderVisibleGroup(String serviceId, String groupId) throws DataAccessException {
    RemoteUserGroupDAO groupDAO = getRemoteAPI().getUserGroupDAO();
    // The group is looked up first, so an unknown id fails before any remote change; this same
    // object is what the method returns.
    UserGroup group = groupDAO.getNotNull(groupId);
    getClient().getHeadervisiblegroupsClient(serviceId).addHeaderVisibleGroup(groupDAO.toJSON(groupId), null);
    getRemoteAPI().syncNow();

    return group;
  }

  public void removeHeaderVisibleGroup(String serviceId, String groupId) throws DataAccessException {

    // The lookup result is discarded; it only makes an unknown group id fail before the client
    // call.
    getRemoteAPI().getUserGroupDAO().getNotNull(groupId);
    getClient().getHeadervisiblegroupsClient(serviceId).removeHeaderVisibleGroup(groupId);
    getRemoteAPI().syncNow();
  }

  public Sequence<HeaderItem> getHeaderItems() throws DataAccessException {
    // Only id, name, home URL and icon URL are requested for each header item; the returned list
    // is wrapped in a ListSequence and raw-cast to Sequence<HeaderItem>.
    List<HeaderItemJSON> header = getClient().header(Partial.headerItem(new Partial.HeaderItem[]{Partial.HeaderItem.ID, Partial.HeaderItem.NAME, Partial.HeaderItem.HOME_URL, Partial.HeaderItem.ICON_URL}));
    return (Sequence) new ListSequence(header);
  }

  /**
   * Null until setClient is called; every remote call goes through this field.
   */
  private ServiceClient myClient;

  public ServiceClient getClient() {
    return myClient;
  }

  public void setClient(ServiceClient value) {
    myClient = value;
  }

  private static boolean equal(Object left, Object right) {
    // Null-safe equality: two nulls are equal, and null never equals a non-null value.
    return (left != null ? left.equals(right) : left == right);
  }
}
