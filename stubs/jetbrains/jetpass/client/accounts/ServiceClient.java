// Stand-in for the accounts server's client library: the client of the services.
package jetbrains.jetpass.client.accounts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.rest.dto.BaseJSON;
import jetbrains.jetpass.rest.dto.HeaderItemJSON;
import jetbrains.jetpass.rest.dto.ItemJSON;
import jetbrains.jetpass.rest.dto.PermissionJSON;
import jetbrains.jetpass.rest.dto.ResourceJSON;
import jetbrains.jetpass.rest.dto.RoleJSON;
import jetbrains.jetpass.rest.dto.ServiceJSON;
import jetbrains.jetpass.rest.dto.UserGroupJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

/**
 * Works on the in-memory server. Every partial argument is ignored here, including those of the
 * nested clients and of header, though in the library it picks which fields are returned. So
 * pages, services, resources, permissions and default roles come back without being trimmed to the
 * requested fields.
 */
public class ServiceClient extends ItemClient<ServiceJSON> {

  public ServiceClient(AccountsServer server, String author) {
    super(server, author, ServiceJSON.class);
  }

  public Page<ServiceJSON> getServicePage(BaseFilter filter, FieldPartial<?> partial) {
    return page(filter);
  }

  public ServiceJSON getService(String id, FieldPartial<?> partial) {
    return get(id);
  }

  public ServiceJSON createService(ServiceJSON json, FieldPartial<?> partial) {
    return create(json);
  }

  public void updateService(String id, ServiceJSON change) {
    update(id, change);
  }

  public void deleteService(String id) {
    delete(id, null);
  }

  public RolesClient getRolesClient(String id) {
    return new RolesClient(myServer, myAuthor, ServiceJSON.class, id);
  }

  public RolesClient getProjectrolesClient(String id) {
    return getRolesClient(id);
  }

  public ResourcesClient getResourcesClient(String id) {
    return new ResourcesClient(id);
  }

  public PermissionsClient getPermissionsClient(String id) {
    return new PermissionsClient(id);
  }

  public DefaultRolesClient getDefaultrolesClient(String id) {
    return new DefaultRolesClient(id);
  }

  public HeaderVisibleGroupsClient getHeadervisiblegroupsClient(String id) {
    return new HeaderVisibleGroupsClient(id);
  }

  /**
   * The services as the header lists them.
   */
  public List<HeaderItemJSON> header(FieldPartial<?> partial) {
    List<HeaderItemJSON> header = new ArrayList<HeaderItemJSON>();
    for (ServiceJSON service : myServer.all(ServiceJSON.class)) {
      HeaderItemJSON item = new HeaderItemJSON();
      BaseJSON.copy(service, item, false);
      header.add(item);
    }
    return header;
  }

  private <J extends ItemJSON> J addOwned(String serviceId, J json) {
    synchronized (myServer) {
      myServer.master(ServiceJSON.class, serviceId);
      BaseJSON.write(json, "service", BaseJSON.reference(ServiceJSON.class, serviceId));
      return myServer.create(myAuthor, json);
    }
  }

  public class ResourcesClient {
    private final String myServiceId;

    private ResourcesClient(String serviceId) {
      myServiceId = serviceId;
    }

    public ResourceJSON addResource(ResourceJSON resource, FieldPartial<?> partial) {
      return addOwned(myServiceId, BaseJSON.deepCopy(resource));
    }

    public void removeResource(String resourceId) {
      myServer.removeOwned(myAuthor, ResourceJSON.class, resourceId, "service", ServiceJSON.class, myServiceId);
    }
  }

  public class PermissionsClient {
    private final String myServiceId;

    private PermissionsClient(String serviceId) {
      myServiceId = serviceId;
    }

    public PermissionJSON addPermission(PermissionJSON permission, FieldPartial<?> partial) {
      return addOwned(myServiceId, BaseJSON.deepCopy(permission));
    }

    public void removePermission(String permissionId) {
      myServer.removeOwned(myAuthor, PermissionJSON.class, permissionId, "service", ServiceJSON.class, myServiceId);
    }
  }

  /**
   * Default roles are values held by the service, so a change to them is an update of the service.
   */
  public class DefaultRolesClient {
    private final String myServiceId;

    private DefaultRolesClient(String serviceId) {
      myServiceId = serviceId;
    }

    public RoleJSON addDefaultRole(RoleJSON role, FieldPartial<?> partial) {
      synchronized (myServer) {
        ServiceJSON service = myServer.master(ServiceJSON.class, myServiceId);
        RoleJSON defaultRole = BaseJSON.deepCopy(role);
        defaultRole.setId(UUID.randomUUID().toString());
        defaultRole.setAliasIds(new ArrayList<String>());
        if (defaultRole.getPermissions() == null) {
          defaultRole.setPermissions(new ArrayList<PermissionJSON>());
        }
        service.getDefaultRoles().add(defaultRole);
        myServer.changed(myAuthor, service, Collections.singletonList("defaultRoles"));
        return BaseJSON.deepCopy(defaultRole);
      }
    }

    public void removeDefaultRole(String defaultRoleId) {
      synchronized (myServer) {
        ServiceJSON service = myServer.master(ServiceJSON.class, myServiceId);
        int index = AccountsServer.indexOf(service.getDefaultRoles(), defaultRoleId);
        if (index < 0) {
          throw AccountsServer.error(404, "Default role " + defaultRoleId + " not found");
        }
        service.getDefaultRoles().remove(index);
        myServer.changed(myAuthor, service, Collections.singletonList("defaultRoles"));
      }
    }
  }

  public class HeaderVisibleGroupsClient extends LinkClient {

    private HeaderVisibleGroupsClient(String serviceId) {
      super(ServiceClient.this.myServer, ServiceClient.this.myAuthor, ServiceJSON.class, serviceId, "headerVisibleGroups", UserGroupJSON.class);
    }

    public void addHeaderVisibleGroup(UserGroupJSON group, FieldPartial<?> partial) {
      link(group.getId(), true);
    }

    public void removeHeaderVisibleGroup(String groupId) {
      link(groupId, false);
    }
  }
}
