package jetbrains.jetpass.dao.api.permissionCache;

import jetbrains.jetpass.api.authority.AuthorityHolder;
import jetbrains.jetpass.dao.api.DAO;

/**
 * Names one authority holder to the permission cache: the DAO that holds it, its id, and whether
 * grants through its groups and their parent groups count. Equal queries share their grants.
 */
public class PermissionQuery {
  private final DAO<? extends AuthorityHolder> holderDAO;
  private final String holderId;
  private final boolean withGroups;

  public PermissionQuery(DAO<? extends AuthorityHolder> holderDAO, String holderId, boolean withGroups) {
    this.holderDAO = holderDAO;
    this.holderId = holderId;
    this.withGroups = withGroups;
  }

  public AuthorityHolder getHolder() {
    return holderId == null || holderId.length() == 0 ? null : holderDAO.get(holderId);
  }

  public boolean isWithGroups() {
    return withGroups;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof PermissionQuery)) {
      return false;
    }
    PermissionQuery query = (PermissionQuery) other;
    return holderDAO == query.holderDAO && withGroups == query.withGroups
        && (holderId == null ? query.holderId == null : holderId.equals(query.holderId));
  }

  @Override
  public int hashCode() {
    return 31 * (31 * System.identityHashCode(holderDAO) + (holderId == null ? 0 : holderId.hashCode())) + (withGroups ? 1 : 0);
  }
}
