/*
 * Deprecated type with the same members as Project: archived flag and resources.
 */
package jetbrains.jetpass.api.security;

import jetbrains.jetpass.api.NamedItem;

@Deprecated
public interface Space extends NamedItem {
  Boolean isArchived();

  Iterable<? extends Resource> getResources();
}
