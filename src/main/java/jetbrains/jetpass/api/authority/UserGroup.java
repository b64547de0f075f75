package jetbrains.jetpass.api.authority;

public interface UserGroup extends AuthorityHolder {
  UserGroup getParent();

  /**
   * Members of the group and of its subgroups.
   */
  Iterable<? extends User> getUsers();

  Integer getUserCount();
}
