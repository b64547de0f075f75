/*
 * A Settings record kind; only the inherited id and aliases.
 */
package jetbrains.jetpass.api.settings;

public interface PublicSettings extends Settings {
}
