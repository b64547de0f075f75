/*
 * A named item that AuthModuleDAO stores, resolves against and finds by URL.
 */
package jetbrains.jetpass.api.authority.module;

import jetbrains.jetpass.api.NamedItem;

public interface AuthModule extends NamedItem {
}
