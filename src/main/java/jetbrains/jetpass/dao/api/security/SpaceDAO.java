/*
 * Marked deprecated: stores spaces as named, changeable items, lists them with or without archived
 * ones, links resources to a space and gives back the global space.
 */
package jetbrains.jetpass.dao.api.security;

import jetbrains.jetpass.api.security.Space;
import jetbrains.jetpass.dao.api.DataAccessException;
import jetbrains.jetpass.dao.api.MutableDAO;
import jetbrains.jetpass.dao.api.NamedDAO;
import jetbrains.jetpass.sequence.Sequence;

@Deprecated
public interface SpaceDAO extends NamedDAO<Space>, MutableDAO<Space> {
  Sequence<Space> getAllItems(boolean withArchived);

  void addResource(String spaceId, String resourceId) throws DataAccessException;

  void removeResource(String spaceId, String resourceId) throws DataAccessException;

  Space getGlobal();
}
