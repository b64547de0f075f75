/*
 * A named id item; nothing beyond id, aliases and name.
 */
package jetbrains.jetpass.api.ssl;

import jetbrains.jetpass.api.NamedItem;

public interface KeyStore extends NamedItem {
}
