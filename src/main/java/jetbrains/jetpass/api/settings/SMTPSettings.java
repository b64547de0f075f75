/*
 * A Settings record kind that declares no further methods at all.
 */
package jetbrains.jetpass.api.settings;

public interface SMTPSettings extends Settings {
}
