/*
 * Group DAO on top of the role-holder operations: subgroup links and memberships change by pairs
 * of ids, getRootUserGroup takes no arguments, and merge combines groups into one with the given
 * fields.
 */
package jetbrains.jetpass.dao.api.authority;

import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.dao.api.DataAccessException;

public interface UserGroupDAO extends AuthorityHolderDAO<UserGroup> {
  void addSubgroup(String parentId, String childId) throws DataAccessException;

  void removeSubgroup(String parentId, String childId) throws DataAccessException;

  void addUser(String groupId, String userId) throws DataAccessException;

  void removeUser(String groupId, String userId) throws DataAccessException;

  UserGroup getRootUserGroup();

  UserGroup merge(Iterable<UserGroup> groups, String name, String description, Boolean autoJoin, String projectId, String parentGroupId);
}
