/*
 * Named, mutable DAO of permissions. getByKey with a key alone yields a Sequence; adding a service
 * id yields one Permission.
 */
package jetbrains.jetpass.dao.api.security;

import jetbrains.jetpass.api.security.Permission;
import jetbrains.jetpass.dao.api.MutableDAO;
import jetbrains.jetpass.dao.api.NamedDAO;
import jetbrains.jetpass.sequence.Sequence;

public interface PermissionDAO extends NamedDAO<Permission>, MutableDAO<Permission> {
  Sequence<Permission> getByKey(String key);

  Permission getByKey(String key, String serviceId);
}
