/*
 * One kind of Settings record; it adds nothing to the id.
 */
package jetbrains.jetpass.api.settings;

public interface ImportSettings extends Settings {
}
