/*
 * Another Settings record kind, declaring no methods beyond the id.
 */
package jetbrains.jetpass.api.settings;

public interface JabberSettings extends Settings {
}
