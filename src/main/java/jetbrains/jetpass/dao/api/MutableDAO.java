/*
 * Adds writes to DAO: create returns the created item, update and delete work by id, and listeners
 * hear added, updated and removed events.
 */
package jetbrains.jetpass.dao.api;

import jetbrains.jetpass.api.IdItem;

public interface MutableDAO<I extends IdItem> extends DAO<I> {
  I create(I item) throws DataAccessException;

  void update(String id, I item) throws DataAccessException;

  void delete(String id) throws DataAccessException;

  void delete(String id, String successor) throws DataAccessException;

  void addListener(Listener<I> listener);

  void removeListener(Listener<I> listener);
}
