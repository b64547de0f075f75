/*
 * Named, mutable DAO of resources with key lookups like PermissionDAO. PermissionCache walks
 * getProjects to grant a permission on a resource through any project holding it.
 */
package jetbrains.jetpass.dao.api.security;

import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.Resource;
import jetbrains.jetpass.api.security.Space;
import jetbrains.jetpass.dao.api.MutableDAO;
import jetbrains.jetpass.dao.api.NamedDAO;
import jetbrains.jetpass.sequence.Sequence;

public interface ResourceDAO extends NamedDAO<Resource>, MutableDAO<Resource> {
  Sequence<Resource> getByKey(String key);

  Resource getByKey(String key, String serviceId);

  /**
   * Projects whose resources hold the resource.
   */
  Sequence<Project> getProjects(String resourceId);

  @Deprecated
  Sequence<Space> getSpaces(String resourceId);
}
