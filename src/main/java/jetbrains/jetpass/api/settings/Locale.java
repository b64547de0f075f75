/*
 * An empty interface; it extends neither Settings nor IdItem.
 */
package jetbrains.jetpass.api.settings;

public interface Locale {
}
