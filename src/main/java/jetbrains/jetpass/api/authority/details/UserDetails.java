package jetbrains.jetpass.api.authority.details;

import jetbrains.jetpass.api.IdItem;
import jetbrains.jetpass.api.authority.User;

/**
 * What an auth module knows of a user.
 */
public interface UserDetails extends IdItem {
  User getUser();
}
