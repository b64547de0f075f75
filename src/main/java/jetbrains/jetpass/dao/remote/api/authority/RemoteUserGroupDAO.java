/*
 * Adapts the UserGroupClient REST client to the UserGroupDAO interface. Membership and hierarchy
 * changes go through the subgroups and users sub-clients; syncNow follows only a call that did not
 * throw. Cached member lists are kept current by refreshGroupUsers, which resets a cached group's
 * users and user-count fields. On update events, newEvent applies that reset to every ancestor of
 * the updated group. RemoteUserDAO calls refreshGroupUsers for the root group when users are
 * created or removed.
 */
package jetbrains.jetpass.dao.remote.api.authority;

import java.util.List;

import javax.ws.rs.WebApplicationException;

import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.api.event.Event;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.client.accounts.Partial;
import jetbrains.jetpass.client.accounts.UserGroupClient;
import jetbrains.jetpass.dao.api.DataAccessException;
import jetbrains.jetpass.dao.api.authority.UserGroupDAO;
import jetbrains.jetpass.dao.api.permissionCache.PermissionQuery;
import jetbrains.jetpass.dao.remote.api.RemoteAuthHolderNamedMutableDAO;
import jetbrains.jetpass.dao.remote.api.RemoteItemData;
import jetbrains.jetpass.rest.dto.ProjectRoleJSON;
import jetbrains.jetpass.rest.dto.SpaceRoleJSON;
import jetbrains.jetpass.rest.dto.UserGroupJSON;
import jetbrains.jetpass.sequence.impl.IterableSequence;
import jetbrains.jetpass.sequence.impl.TransformFunction;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

import org.jetbrains.annotations.Nullable;

public class RemoteUserGroupDAO extends RemoteAuthHolderNamedMutableDAO<UserGroup, UserGroupJSON, Partial.UserGroup> implements UserGroupDAO {
  private UserGroupClient myClient;

  public RemoteUserGroupDAO() {
    // Default fields requested for each group: id, alias ids, the parent's id and project role
    // ids. Member lists are not part of this default set.
    super(Partial.userGroup(Partial.UserGroup.ID, Partial.UserGroup.ALIAS_IDS,
      Partial.UserGroup.PARENT(Partial.UserGroup.ID),
      Partial.UserGroup.PROJECT_ROLES(Partial.ProjectRole.ID)));
  }

  public UserGroupClient getClient() {
    return myClient;
  }

  public void setClient(UserGroupClient value) {
    myClient = value;
  }

  protected Page<UserGroupJSON> fetchPage(BaseFilter filter, FieldPartial<Partial.UserGroup> partial) {
    // The raw Page cast is unchecked; it adapts the client's page to Page<UserGroupJSON>.
    return (Page) getClient().getUserGroupPage(filter, partial);
  }

  protected UserGroupJSON fetchItem(String id, FieldPartial<Partial.UserGroup> partial) {
    return getClient().getUserGroup(id, partial);
  }

  @Override
  protected FieldPartial<Partial.UserGroup> createPartial(String fieldName) {
    return Partial.userGroup(new Partial.UserGroup(fieldName));
  }

  protected UserGroupJSON doCreate(UserGroupJSON json, FieldPartial<Partial.UserGroup> partial) {
    return getClient().createUserGroup(json, partial);
  }

  protected void doUpdate(String id, UserGroupJSON change) {
    getClient().updateUserGroup(id, change);
  }

  protected void doDelete(String id, @Nullable String successor) {
    getClient().deleteUserGroup(id, successor);
  }

  protected UserGroupJSON toJSON(UserGroup item) {
    return (item instanceof UserGroupJSON ? (UserGroupJSON) item : new UserGroupJSON(item));
  }

  /**
   * Public, so that addSubgroup can name an existing group by id in a request body.
   */
  public UserGroupJSON toJSON(String groupId) {
    UserGroupJSON group = new UserGroupJSON();
    group.setId(groupId);
    return group;
  }

  @Deprecated
  protected SpaceRoleJSON doCreateRole(String id, SpaceRoleJSON roleJSON, FieldPartial<Partial.SpaceRole> partial) {
    return getClient().getRolesClient(id).addRole(roleJSON, partial);
  }

  protected ProjectRoleJSON doCreateRole(String id, ProjectRoleJSON roleJSON, FieldPartial<Partial.ProjectRole> partial) {
    return getClient().getProjectrolesClient(id).addProjectRole(roleJSON, partial);
  }

  protected void doDeleteRole(String id, String roleId) {
    getClient().getRolesClient(id).removeRole(roleId);
  }

  public void removeSubgroup(String parentId, String childId) throws DataAccessException {
    // Both groups are looked up before the remote call. A client exception is wrapped with the
    // parent's id.
    getNotNull(parentId);
    getNotNull(childId);
    try {
      getClient().getSubgroupsClient(parentId).removeSubgroup(childId);

    } catch (WebApplicationException ex) {
      throw wrapClientException(ex, parentId);
    }
    getRemoteAPI().syncNow();
  }

  public void addSubgroup(String parentId, String childId) throws DataAccessException {
    getNotNull(parentId);
    getNotNull(childId);
    try {
      // The child is sent as an id-only stub, and the default partial shapes the response.
      getClient().getSubgroupsClient(parentId).addSubgroup(getRemoteAPI().getUserGroupDAO().toJSON(childId), _partial);

    } catch (WebApplicationException ex) {
      throw wrapClientException(ex, parentId);
    }
    getRemoteAPI().syncNow();
  }

  public void removeUser(String groupId, String userId) throws DataAccessException {
    // Only the user is looked up first; the group id goes to the client unchecked.
    getRemoteAPI().getUserDAO().getNotNull(userId);
    try {
      getClient().getUsersClient(groupId).removeUser(userId);

    } catch (WebApplicationException ex) {
      throw wrapClientException(ex, groupId);
    }
    getRemoteAPI().syncNow();
  }

  public void addUser(String groupId, String userId) throws DataAccessException {
    RemoteUserDAO userDAO = getRemoteAPI().getUserDAO();
    userDAO.getNotNull(userId);
    try {
      // The user is sent as an id-only stub built by the user DAO, with no partial for the
      // response.
      getClient().getUsersClient(groupId).addUser(userDAO.toJSON(userId), null);
    } catch (WebApplicationException ex) {
      throw wrapClientException(ex, groupId);
    }
    getRemoteAPI().syncNow();
  }

  public UserGroup getRootUserGroup() {
    // Only the root group's id is requested, and the full group is then resolved through get.
    UserGroupJSON rootGroup = getClient().root(Partial.userGroup(Partial.UserGroup.ID));
    return get(rootGroup.getId());
  }

  public UserGroup merge(Iterable<UserGroup> groups, String name,
                         String description, Boolean authJoin, String projectUUID, String parentGroupUUID) {
    try {
      List<UserGroupJSON> list = new IterableSequence(groups).select(new TransformFunction<UserGroup, UserGroupJSON>() {
        @Override
        public UserGroupJSON transform(UserGroup it) {
          return RemoteUserGroupDAO.this.toJSON(it);
        }
      }).toListSequence().toList();
      // Each group is converted with this DAO's toJSON. The server merges them under the given
      // attributes and returns only the merged id, which is read back through get after the sync.
      // Client exceptions are wrapped with a null id, since there is no single target.
      String mergedId = getClient().merge(name, description, authJoin, projectUUID, parentGroupUUID, list.toArray(new UserGroupJSON[list.size()]), Partial.userGroup(Partial.UserGroup.ID)).getId();
      getRemoteAPI().syncNow();
      return get(mergedId);
    } catch (WebApplicationException ex) {
      throw wrapClientException(ex, null);
    }
  }

  public PermissionQuery getPermissionQuery(String authHolderId) {
    return getRemoteAPI().getPermissionCache().group(authHolderId, true);
  }

  public void refreshGroupUsers(String groupId) {
    RemoteItemData<UserGroup, UserGroupJSON> data = getData(groupId);
    // A group that is not held locally has no cached fields to reset.
    if (data == null) return;
    // Both fields are reset by name, so the member list and its count go stale together.
    data.resetField(Partial.UserGroup.USERS().getName());
    data.resetField(Partial.UserGroup.USER_COUNT.getName());
  }

  @Override
  public void newEvent(Event event) {
    Event.Type eventType = Event.Type.fromString(event.getType());
    String itemId = event.getTargetId();
    // A change to a group can change the members its ancestors report, so each ancestor's user
    // fields are reset; the updated group's own fields are left alone.
    if (eventType == Event.Type.UPDATE) {
      // Walks up the parents: for C under B under A, it resets B, then A, and stops when A has no
      // parent or when a group is not held locally.
      do {
        RemoteItemData<UserGroup, UserGroupJSON> data = getData(itemId);
        if (data == null) break;
        UserGroup parent = data.getItem().getParent();
        if (parent == null) break;
        String parentId = parent.getId();
        getRemoteAPI().getUserGroupDAO().refreshGroupUsers(parentId);
        itemId = parentId;
      } while (itemId != null);
    }
    super.newEvent(event);
  }
}
