/*
 * Remote data-access object for roles. Besides the create, fetch, update and delete hooks that
 * RemoteNamedMutableDAO calls, it changes a role's permissions through RoleClient. Each mutating
 * method first checks the role with getNotNull and then makes the client call. It turns any
 * WebApplicationException into a data-access exception through wrapClientException, and runs
 * getRemoteAPI().syncNow() only after the call succeeds. Services are passed to the client as
 * ServiceJSON references holding only an id, built after the service DAO has checked that id.
 */
package jetbrains.jetpass.dao.remote.api.security;

import java.util.List;

import javax.ws.rs.WebApplicationException;

import jetbrains.jetpass.api.security.Role;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.client.accounts.Partial;
import jetbrains.jetpass.client.accounts.RoleClient;
import jetbrains.jetpass.dao.api.DataAccessException;
import jetbrains.jetpass.dao.api.ItemNotFoundException;
import jetbrains.jetpass.dao.api.security.RoleDAO;
import jetbrains.jetpass.dao.remote.api.RemoteNamedMutableDAO;
import jetbrains.jetpass.rest.dto.RoleJSON;
import jetbrains.jetpass.rest.dto.ServiceJSON;
import jetbrains.jetpass.sequence.impl.IterableSequence;
import jetbrains.jetpass.sequence.impl.TransformFunction;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

import org.jetbrains.annotations.Nullable;

public class RemoteRoleDAO extends RemoteNamedMutableDAO<Role, RoleJSON, Partial.Role> implements RoleDAO {
  private RoleClient myClient;

  public RemoteRoleDAO() {
    // The default partial holds the role id, its alias ids and the ids of its permissions.
    super(Partial.role(Partial.Role.ID, Partial.Role.ALIAS_IDS, Partial.Role.PERMISSIONS(Partial.Permission.ID)));
  }

  protected Page<RoleJSON> fetchPage(BaseFilter filter, FieldPartial<Partial.Role> partial) {
    return (Page) getClient().getRolePage(filter, partial);
  }

  protected RoleJSON fetchItem(String id, FieldPartial<Partial.Role> partial) {
    return getClient().getRole(id, partial);
  }

  protected FieldPartial<Partial.Role> createPartial(String fieldName) {
    return Partial.role(new Partial.Role(fieldName));
  }

  protected RoleJSON doCreate(RoleJSON json, FieldPartial<Partial.Role> partial) {
    return getClient().createRole(json, partial);
  }

  protected void doUpdate(String id, RoleJSON change) {
    getClient().updateRole(id, change);
  }

  protected void doDelete(String id, @Nullable String successor) {
    // The successor id goes to the server together with the delete.
    getClient().deleteRole(id, successor);
  }

  /**
   * Adds permission to role.
   */
  public void addPermission(String roleId, String permissionId)
      throws DataAccessException {
    // getNotNull runs before any client call, so the role lookup comes first.
    getNotNull(roleId);

    RemotePermissionDAO permissionDAO = getRemoteAPI().getPermissionDAO();
    try {
      // The permission is sent as an id-only reference from the permission DAO, and the response
      // is shaped by that DAO's default partial.
      getClient().getPermissionsClient(roleId).addPermission(permissionDAO.toJSON(permissionId), permissionDAO.getDefaultPartial());
    } catch (WebApplicationException ex) {
      throw wrapClientException(ex, roleId);
    }
    // syncNow is reached only when the client call returned normally; a wrapped exception skips
    // it.
    getRemoteAPI().syncNow();
  }

  /**
   * Removes permission from role.
   */
  public void removePermission(String roleId, String permissionId)
      throws DataAccessException {
    getNotNull(roleId);

    RemotePermissionDAO permissionDAO = getRemoteAPI().getPermissionDAO();
    // The permission is looked up before the server is asked to remove it.
    permissionDAO.getNotNull(permissionId);
    try {
      getClient().getPermissionsClient(roleId).removePermission(permissionId);
    } catch (WebApplicationException ex) {
      throw wrapClientException(ex, roleId);
    }
    getRemoteAPI().syncNow();
  }

  public void resetPermissions(String roleId, String serviceId) throws DataAccessException {
    getNotNull(roleId);

    // A null serviceId leaves service null, so the reset request goes out without a service.
    ServiceJSON service = null;
    if (serviceId != null) {
      service = toServiceJSON(serviceId);
    }

    try {
      getClient().reset(roleId, service, getDefaultPartial());
    } catch (WebApplicationException ex) {
      throw wrapClientException(ex, roleId);
    }

    getRemoteAPI().syncNow();
  }

  public void addServicePermissions(String roleId, String serviceId) throws DataAccessException {
    getNotNull(roleId);

    ServiceJSON service = toServiceJSON(serviceId);
    try {
      // The two Boolean flags choose the direction. Here true, null adds the service's
      // permissions, while removeServicePermissions passes null, true.
      getClient().servicepermissions(roleId, true, null, service, getDefaultPartial());
    } catch (WebApplicationException ex) {
      throw wrapClientException(ex, roleId);
    }
    getRemoteAPI().syncNow();
  }

  public void removeServicePermissions(String roleId, String serviceId) throws DataAccessException {
    getNotNull(roleId);

    ServiceJSON service = toServiceJSON(serviceId);
    try {
      getClient().servicepermissions(roleId, null, true, service, getDefaultPartial());
    } catch (WebApplicationException ex) {
      throw wrapClientException(ex, roleId);
    }
    getRemoteAPI().syncNow();
  }

  public Role merge(Iterable<Role> roles, String key, String name, String description) throws DataAccessException {
    try {
      // Converts each role to RoleJSON, reusing items that already are RoleJSON instances.
      List<RoleJSON> list = new IterableSequence<Role>(roles).select(new TransformFunction<Role, RoleJSON>() {
        public RoleJSON transform(Role it) {
          return toJSON(it);
        }
      }).toListSequence().toList();
      // The merged role is requested with only its id. After syncNow, the full role is read back
      // through get.
      String mergedId = getClient().merge(key, name, description, list.toArray(new RoleJSON[list.size()]), Partial.role(Partial.Role.ID)).getId();
      getRemoteAPI().syncNow();
      return get(mergedId);
    }  catch (WebApplicationException e) {
      // No single role id applies to a merge, so null is passed as the id.
      throw wrapClientException(e, null);
    }
  }

  public RoleJSON toJSON(Role item) {
    return item instanceof RoleJSON ? (RoleJSON)item : new RoleJSON(item);
  }

  protected RoleJSON toJSON(String roleId) {
    RoleJSON role = new RoleJSON();
    role.setId(roleId);
    return role;
  }

  protected ServiceJSON toServiceJSON(String serviceId) throws ItemNotFoundException {
    // Called for its check only; the result is discarded and a reference holding just the id is
    // built.
    getRemoteAPI().getServiceDAO().getNotNull(serviceId);
    ServiceJSON serviceJSON = new ServiceJSON();
    serviceJSON.setId(serviceId);
    return serviceJSON;
  }

  public RoleClient getClient() {
    return myClient;
  }

  public void setClient(RoleClient value) {
    myClient = value;
  }
}
