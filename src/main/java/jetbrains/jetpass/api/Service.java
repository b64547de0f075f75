package jetbrains.jetpass.api;

import jetbrains.jetpass.api.authority.AuthorityHolder;
import jetbrains.jetpass.api.security.Role;

public interface Service extends AuthorityHolder {
  String getSecret();

  /**
   * Roles that the service proposes; they are values of the service, not items of the role DAO.
   */
  Iterable<? extends Role> getDefaultRoles();
}
