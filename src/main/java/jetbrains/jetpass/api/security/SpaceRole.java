package jetbrains.jetpass.api.security;

import jetbrains.jetpass.api.IdItem;

/**
 * A role given in a space.
 */
@Deprecated
public interface SpaceRole extends IdItem {
  Role getRole();

  Space getSpace();
}
