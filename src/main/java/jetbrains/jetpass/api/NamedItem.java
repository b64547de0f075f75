/*
 * An id item that also carries a name, used by NamedDAO lookups.
 */
package jetbrains.jetpass.api;

public interface NamedItem extends IdItem {
  String getName();
}
