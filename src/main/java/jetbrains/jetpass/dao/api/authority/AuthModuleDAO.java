/*
 * Named, mutable DAO of auth modules. resolve takes one module with a username and password and
 * yields user details. Auto-join groups are added and removed by passing module and group objects
 * rather than ids, and getByUrl finds a module by URL.
 */
package jetbrains.jetpass.dao.api.authority;

import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.api.authority.details.UserDetails;
import jetbrains.jetpass.api.authority.module.AuthModule;
import jetbrains.jetpass.dao.api.DataAccessException;
import jetbrains.jetpass.dao.api.MutableDAO;
import jetbrains.jetpass.dao.api.NamedDAO;

public interface AuthModuleDAO extends NamedDAO<AuthModule>, MutableDAO<AuthModule> {
  /**
   * The user details of the module that the credentials match.
   */
  UserDetails resolve(AuthModule module, String username, String password) throws DataAccessException;

  void addAutoJoinGroup(AuthModule module, UserGroup userGroup) throws DataAccessException;

  void removeAutoJoinGroup(AuthModule module, UserGroup userGroup) throws DataAccessException;

  AuthModule getByUrl(String url);
}
