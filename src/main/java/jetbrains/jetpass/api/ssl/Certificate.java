/*
 * A named id item that declares no members of its own.
 */
package jetbrains.jetpass.api.ssl;

import jetbrains.jetpass.api.NamedItem;

public interface Certificate extends NamedItem {
}
