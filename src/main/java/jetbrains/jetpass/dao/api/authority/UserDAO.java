/*
 * User DAO on top of the role-holder operations. invite returns a User for an email address, and
 * getGuest takes no arguments. User details and SSH keys are attached by user id, with keys
 * removed by fingerprint instead of by id. merge takes the users to combine and the login, name,
 * email, jabber and banned values of the result.
 */
package jetbrains.jetpass.dao.api.authority;

import jetbrains.jetpass.api.authority.Profile;
import jetbrains.jetpass.api.authority.SshPublicKey;
import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.details.UserDetails;
import jetbrains.jetpass.api.authority.profile.DefaultAvatar;
import jetbrains.jetpass.dao.api.DataAccessException;

public interface UserDAO extends AuthorityHolderDAO<User> {
  User invite(String email) throws DataAccessException;

  User getGuest();

  UserDetails addUserDetails(String userId, UserDetails userDetails) throws DataAccessException;

  void removeUserDetails(String userId, String userDetailsId) throws DataAccessException;

  User merge(Iterable<User> users, String login, String name, String email, String jabber, Boolean banned) throws DataAccessException;

  Profile verifyContact(String userId, Profile profile) throws DataAccessException;

  DefaultAvatar getDefaultAvatar();

  SshPublicKey addSshPublicKey(String userId, SshPublicKey sshPublicKey) throws DataAccessException;

  void removeSshPublicKey(String userId, String fingerPrint) throws DataAccessException;
}
