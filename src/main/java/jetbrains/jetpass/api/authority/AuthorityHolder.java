package jetbrains.jetpass.api.authority;

import jetbrains.jetpass.api.NamedItem;
import jetbrains.jetpass.api.security.ProjectRole;
import jetbrains.jetpass.api.security.SpaceRole;

/**
 * A user, group or service that holds roles.
 */
public interface AuthorityHolder extends NamedItem {
  Iterable<? extends ProjectRole> getProjectRoles();

  /**
   * Space roles.
   */
  @Deprecated
  Iterable<? extends SpaceRole> getRoles();
}
