/*
 * Mutable DAO of user details that also lists the details of a given User object.
 */
package jetbrains.jetpass.dao.api.authority;

import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.details.UserDetails;
import jetbrains.jetpass.dao.api.MutableDAO;
import jetbrains.jetpass.sequence.Sequence;

public interface UserDetailsDAO extends MutableDAO<UserDetails> {
  Sequence<UserDetails> getDetails(User user);
}
