// Stand-in for the accounts server's client library: the client of the roles.
package jetbrains.jetpass.client.accounts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.rest.dto.BaseJSON;
import jetbrains.jetpass.rest.dto.PermissionJSON;
import jetbrains.jetpass.rest.dto.RoleJSON;
import jetbrains.jetpass.rest.dto.ServiceJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

public class RoleClient extends ItemClient<RoleJSON> {

  public RoleClient(AccountsServer server, String author) {
    super(server, author, RoleJSON.class);
  }

  /**
   * The partial is ignored and whole roles come back, whereas the library's client passes it on so
   * that only the named fields are returned.
   */
  public Page<RoleJSON> getRolePage(BaseFilter filter, FieldPartial<?> partial) {
    return page(filter);
  }

  public RoleJSON getRole(String id, FieldPartial<?> partial) {
    return get(id);
  }

  public RoleJSON createRole(RoleJSON json, FieldPartial<?> partial) {
    return create(json);
  }

  public void updateRole(String id, RoleJSON change) {
    update(id, change);
  }

  public void deleteRole(String id, String successor) {
    delete(id, successor);
  }

  public PermissionsClient getPermissionsClient(String id) {
    return new PermissionsClient(id);
  }

  /**
   * The role's permissions of the service (of every service when null) become those of the
   * service's default role of the same name.
   */
  public void reset(String roleId, ServiceJSON service, FieldPartial<?> partial) {
    synchronized (myServer) {
      RoleJSON role = myServer.master(RoleJSON.class, roleId);
      List<ServiceJSON> services = service == null ? myServer.all(ServiceJSON.class)
          : Collections.singletonList(myServer.<ServiceJSON>master(ServiceJSON.class, service.getId()));
      for (ServiceJSON each : services) {
        changePermissions(role, servicePermissionIds(each), false);
        for (RoleJSON defaultRole : each.getDefaultRoles()) {
          if (defaultRole.getName() != null && defaultRole.getName().equals(role.getName())) {
            List<String> ids = new ArrayList<String>();
            for (PermissionJSON permission : defaultRole.getPermissions()) {
              ids.add(permission.getId());
            }
            changePermissions(role, ids, true);
          }
        }
      }
      myServer.changed(myAuthor, role, Collections.singletonList("permissions"));
    }
  }

  /**
   * Adds or removes all permissions of the service.
   */
  public void servicepermissions(String roleId, Boolean add, Boolean remove, ServiceJSON service, FieldPartial<?> partial) {
    synchronized (myServer) {
      RoleJSON role = myServer.master(RoleJSON.class, roleId);
      List<String> ids = servicePermissionIds(myServer.<ServiceJSON>master(ServiceJSON.class, service.getId()));
      if (Boolean.TRUE.equals(add)) {
        changePermissions(role, ids, true);
      }
      if (Boolean.TRUE.equals(remove)) {
        changePermissions(role, ids, false);
      }
      myServer.changed(myAuthor, role, Collections.singletonList("permissions"));
    }
  }

  public RoleJSON merge(String key, String name, String description, RoleJSON[] roles, FieldPartial<?> partial) {
    synchronized (myServer) {
      RoleJSON merged = myServer.merge(myAuthor, RoleJSON.class, roles);
      RoleJSON change = new RoleJSON();
      change.setKey(key);
      change.setName(name);
      change.setDescription(description);
      update(merged.getId(), change);
      return get(merged.getId());
    }
  }

  private List<String> servicePermissionIds(ServiceJSON service) {
    List<String> ids = new ArrayList<String>();
    for (PermissionJSON permission : myServer.all(PermissionJSON.class)) {
      if (permission.getService() != null && permission.getService().getId().equals(service.getId())) {
        ids.add(permission.getId());
      }
    }
    return ids;
  }

  private static void changePermissions(RoleJSON role, List<String> permissionIds, boolean add) {
    for (String id : permissionIds) {
      int index = AccountsServer.indexOf(role.getPermissions(), id);
      if (add && index < 0) {
        role.getPermissions().add(BaseJSON.reference(PermissionJSON.class, id));
      } else if (!add && index >= 0) {
        role.getPermissions().remove(index);
      }
    }
  }

  public class PermissionsClient extends LinkClient {

    private PermissionsClient(String roleId) {
      super(RoleClient.this.myServer, RoleClient.this.myAuthor, RoleJSON.class, roleId, "permissions", PermissionJSON.class);
    }

    public void addPermission(PermissionJSON permission, FieldPartial<?> partial) {
      link(permission.getId(), true);
    }

    public void removePermission(String permissionId) {
      link(permissionId, false);
    }
  }
}
