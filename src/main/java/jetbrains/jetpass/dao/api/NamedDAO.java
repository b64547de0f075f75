/*
 * Adds name lookups: a Sequence for a name, or a single item.
 */
package jetbrains.jetpass.dao.api;

import jetbrains.jetpass.api.NamedItem;
import jetbrains.jetpass.sequence.Sequence;

public interface NamedDAO<I extends NamedItem> extends DAO<I> {
  Sequence<I> getByName(String name);

  I getFirstByName(String name);
}
