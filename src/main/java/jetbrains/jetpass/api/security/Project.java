/*
 * A named item with an archived flag and a list of resources.
 */
package jetbrains.jetpass.api.security;

import jetbrains.jetpass.api.NamedItem;

public interface Project extends NamedItem {
  Boolean isArchived();

  Iterable<? extends Resource> getResources();
}
