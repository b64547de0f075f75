/*
 * A role holder that belongs to groups and carries a profile.
 */
package jetbrains.jetpass.api.authority;

public interface User extends AuthorityHolder {
  Iterable<? extends UserGroup> getGroups();

  Profile getProfile();
}
