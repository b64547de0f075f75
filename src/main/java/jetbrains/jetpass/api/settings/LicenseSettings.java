/*
 * A Settings record kind with no members of its own.
 */
package jetbrains.jetpass.api.settings;

public interface LicenseSettings extends Settings {
}
