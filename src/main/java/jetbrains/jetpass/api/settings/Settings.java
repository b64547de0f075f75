package jetbrains.jetpass.api.settings;

import jetbrains.jetpass.api.IdItem;

/**
 * One record of server settings; each kind is a sub-interface.
 */
public interface Settings extends IdItem {
}
