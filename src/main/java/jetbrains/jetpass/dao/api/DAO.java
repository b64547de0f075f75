package jetbrains.jetpass.dao.api;

import jetbrains.jetpass.api.IdItem;
import jetbrains.jetpass.sequence.Sequence;

public interface DAO<I extends IdItem> {
  /**
   * The item with this id or alias id; null for an empty or unknown id.
   */
  I get(String id);

  I getNotNull(String id) throws ItemNotFoundException;

  Sequence<I> getAllItems();

  long getVersion();
}
