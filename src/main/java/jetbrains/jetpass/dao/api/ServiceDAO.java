/*
 * Stores services as role holders, so a service can take project roles and answer hasPermission
 * like a user or group. Each add or remove pairs a service id with a child. Resources, permissions
 * and default roles are passed whole to add, which returns the resulting item, and are removed by
 * their id. Header-visible groups go by group id both ways. getHeaderItems takes no id and lists
 * HeaderItem entries.
 */
package jetbrains.jetpass.dao.api;

import jetbrains.jetpass.api.HeaderItem;
import jetbrains.jetpass.api.Service;
import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.api.security.Permission;
import jetbrains.jetpass.api.security.Resource;
import jetbrains.jetpass.api.security.Role;
import jetbrains.jetpass.dao.api.authority.AuthorityHolderDAO;
import jetbrains.jetpass.sequence.Sequence;

public interface ServiceDAO extends AuthorityHolderDAO<Service> {
  Resource addResource(String serviceId, Resource resource) throws DataAccessException;

  void removeResource(String serviceId, String resourceId) throws DataAccessException;

  Permission addPermission(String serviceId, Permission permission) throws DataAccessException;

  void removePermission(String serviceId, String permissionId) throws DataAccessException;

  Role addDefaultRole(String serviceId, Role defaultRole) throws DataAccessException;

  void removeDefaultRole(String serviceId, String defaultRoleId) throws DataAccessException;

  UserGroup addHeaderVisibleGroup(String serviceId, String groupId) throws DataAccessException;

  void removeHeaderVisibleGroup(String serviceId, String groupId) throws DataAccessException;

  Sequence<HeaderItem> getHeaderItems() throws DataAccessException;
}
