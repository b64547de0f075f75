package jetbrains.jetpass.api.security;

import jetbrains.jetpass.api.NamedItem;
import jetbrains.jetpass.api.Service;

public interface Permission extends NamedItem {
  String getKey();

  Service getService();

  /**
   * A global permission counts only where it is granted in the global project.
   */
  Boolean isGlobal();
}
