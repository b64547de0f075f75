/*
 * A named item with a key and the service it belongs to.
 */
package jetbrains.jetpass.api.security;

import jetbrains.jetpass.api.NamedItem;
import jetbrains.jetpass.api.Service;

public interface Resource extends NamedItem {
  String getKey();

  Service getService();
}
