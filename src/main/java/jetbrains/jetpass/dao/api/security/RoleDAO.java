package jetbrains.jetpass.dao.api.security;

import jetbrains.jetpass.api.security.Role;
import jetbrains.jetpass.dao.api.DataAccessException;
import jetbrains.jetpass.dao.api.MutableDAO;
import jetbrains.jetpass.dao.api.NamedDAO;

public interface RoleDAO extends NamedDAO<Role>, MutableDAO<Role> {
  void addPermission(String roleId, String permissionId) throws DataAccessException;

  void removePermission(String roleId, String permissionId) throws DataAccessException;

  /**
   * Gives the role the permissions of the default role of the same name of the service, or of
   * every service when serviceId is null.
   */
  void resetPermissions(String roleId, String serviceId) throws DataAccessException;

  void addServicePermissions(String roleId, String serviceId) throws DataAccessException;

  void removeServicePermissions(String roleId, String serviceId) throws DataAccessException;

  Role merge(Iterable<Role> roles, String key, String name, String description) throws DataAccessException;
}
