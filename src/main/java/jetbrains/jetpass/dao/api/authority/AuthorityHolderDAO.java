/*
 * Shared DAO shape for role holders; UserDAO, UserGroupDAO and ServiceDAO extend it. Roles are
 * added whole and removed by holder id and role id. Permission checks take the holder by id, plus
 * the permission and a resource, project or space as objects.
 */
package jetbrains.jetpass.dao.api.authority;

import jetbrains.jetpass.api.authority.AuthorityHolder;
import jetbrains.jetpass.api.security.Permission;
import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.ProjectRole;
import jetbrains.jetpass.api.security.Resource;
import jetbrains.jetpass.api.security.Space;
import jetbrains.jetpass.api.security.SpaceRole;
import jetbrains.jetpass.dao.api.DataAccessException;
import jetbrains.jetpass.dao.api.MutableDAO;
import jetbrains.jetpass.dao.api.NamedDAO;

/**
 * DAO of users, groups or services: the holders of project roles (and space roles).
 */
public interface AuthorityHolderDAO<I extends AuthorityHolder> extends NamedDAO<I>, MutableDAO<I> {
  /**
   * addRole is overloaded on ProjectRole and SpaceRole, so a bare null second argument does not
   * compile without a cast.
   */
  ProjectRole addRole(String authorityHolderId, ProjectRole projectRole) throws DataAccessException;

  @Deprecated
  SpaceRole addRole(String authorityHolderId, SpaceRole spaceRole) throws DataAccessException;

  void removeRole(String authorityHolderId, String projectRoleId) throws DataAccessException;

  boolean hasPermission(String authorityHolderId, Permission permission, Resource resource);

  boolean hasPermission(String authorityHolderId, Permission permission, Project project);

  @Deprecated
  boolean hasPermission(String authorityHolderId, Permission permission, Space space);
}
