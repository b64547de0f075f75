package jetbrains.jetpass.api.security;

import jetbrains.jetpass.api.IdItem;

/**
 * A role given in a project.
 */
public interface ProjectRole extends IdItem {
  Role getRole();

  Project getProject();
}
