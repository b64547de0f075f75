/*
 * Adapts the UserClient REST client to the UserDAO interface. The base class's fetch, create,
 * update and delete hooks each forward to one client call, and toJSON turns domain users into the
 * DTOs those calls take. Methods that change data on the server, such as invite, merge, details
 * and SSH keys, call the client, then getRemoteAPI().syncNow(), and only then read the result back
 * through get or the details DAO. setClient must be called before any of this, because every
 * remote method dereferences getClient(). On user create or remove events, the root group's cached
 * user fields are reset before the event goes to the base class.
 */
package jetbrains.jetpass.dao.remote.api.authority;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.WebApplicationException;

import jetbrains.jetpass.api.authority.Profile;
import jetbrains.jetpass.api.authority.SshPublicKey;
import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.api.authority.details.UserDetails;
import jetbrains.jetpass.api.authority.profile.DefaultAvatar;
import jetbrains.jetpass.api.event.Event;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.client.accounts.Partial;
import jetbrains.jetpass.client.accounts.UserClient;
import jetbrains.jetpass.dao.api.DataAccessException;
import jetbrains.jetpass.dao.api.authority.UserDAO;
import jetbrains.jetpass.dao.api.permissionCache.PermissionQuery;
import jetbrains.jetpass.dao.remote.api.RemoteAuthHolderNamedMutableDAO;
import jetbrains.jetpass.dao.remote.api.RemoteDataStore;
import jetbrains.jetpass.rest.dto.DefaultavatarJSON;
import jetbrains.jetpass.rest.dto.DetailsJSON;
import jetbrains.jetpass.rest.dto.ProfileJSON;
import jetbrains.jetpass.rest.dto.ProjectRoleJSON;
import jetbrains.jetpass.rest.dto.SpaceRoleJSON;
import jetbrains.jetpass.rest.dto.SshPublicKeyJSON;
import jetbrains.jetpass.rest.dto.UserJSON;
import jetbrains.jetpass.sequence.impl.IterableSequence;
import jetbrains.jetpass.sequence.impl.TransformFunction;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteUserDAO extends RemoteAuthHolderNamedMutableDAO<User, UserJSON, Partial.User> implements UserDAO {
  /**
   * Injected through setClient; stays null until then, and every remote operation here reads it
   * through getClient().
   */
  private UserClient myClient;
  /**
   * One empty DTO made per DAO instance and handed out by getDefaultAvatar; nothing in this class
   * fills it in.
   */
  private DefaultavatarJSON defaultAvatar = new DefaultavatarJSON();

  public RemoteUserDAO() {
    // Default fields requested for each user: id, alias ids, the ids of its groups and project
    // roles, and the profile.
    super(Partial.user(Partial.User.ID, Partial.User.ALIAS_IDS,
      Partial.User.GROUPS(Partial.UserGroup.ID),
      Partial.User.PROJECT_ROLES(Partial.ProjectRole.ID),
      Partial.User.PROFILE()));
  }

  public UserClient getClient() {
    return myClient;
  }

  public void setClient(UserClient value) {
    myClient = value;
  }

  protected Page<UserJSON> fetchPage(BaseFilter filter, FieldPartial<Partial.User> partial) {
    // The raw Page cast is unchecked; it adapts whatever page type the client returns to
    // Page<UserJSON>.
    return (Page) getClient().getUserPage(filter, partial);
  }

  protected UserJSON fetchItem(String id, FieldPartial<Partial.User> partial) {
    return getClient().getUser(id, partial);
  }

  @Override
  protected FieldPartial<Partial.User> createPartial(String fieldName) {
    // Builds a partial that asks for one named field, so a single field can be loaded by name.
    return Partial.user(new Partial.User(fieldName));
  }

  protected UserJSON doCreate(UserJSON json, FieldPartial<Partial.User> partial) {
    return getClient().createUser(json, partial);
  }

  protected void doUpdate(String id, UserJSON change) {
    getClient().updateUser(id, change);
  }

  protected void doDelete(String id, @Nullable String successor) {
    getClient().deleteUser(id, successor);
  }

  protected void removeRemoteItem(RemoteDataStore<User, UserJSON> store, String itemId) {
  }

  protected UserJSON toJSON(User item) {
    // An item that is already a UserJSON is sent as is; any other User is copied into a new
    // UserJSON first.
    return (item instanceof UserJSON ? (UserJSON) item : new UserJSON(item));
  }

  /**
   * Builds a DTO that carries only an id, enough to name an existing user in a request body;
   * RemoteUserGroupDAO.addUser uses it this way.
   */
  protected UserJSON toJSON(String userId) {
    UserJSON user = new UserJSON();
    user.setId(userId);
    return user;
  }

  public User invite(String email) throws DataAccessException {
    List<String> emailList = new ArrayList<String>();
    emailList.add(email);

    // The single address is wrapped in a one-element list for the batch call, and only the first
    // returned user is used. If the server returns an empty list, the method returns null.
    List<UserJSON> invited = getClient().invite(emailList, null, _partial);
    User user = null;
    if (!invited.isEmpty()) {
      UserJSON json = invited.get(0);
      // Syncing first means get looks up the new id after the sync rather than before it.
      getRemoteAPI().syncNow();
      user = get(json.getId());
    }
    return user;
  }

  @Deprecated
  protected SpaceRoleJSON doCreateRole(String id, SpaceRoleJSON roleJSON, FieldPartial<Partial.SpaceRole> partial) {
    // Space roles go through the roles sub-client of the user with this id, and project roles go
    // through the project-roles sub-client.
    return getClient().getRolesClient(id).addRole(roleJSON, partial);
  }

  protected ProjectRoleJSON doCreateRole(String id, ProjectRoleJSON roleJSON, FieldPartial<Partial.ProjectRole> partial) {
    return getClient().getProjectrolesClient(id).addProjectRole(roleJSON, partial);
  }

  protected void doDeleteRole(String id, String roleId) {
    getClient().getRolesClient(id).removeRole(roleId);
  }

  public User getGuest() {
    // The server is asked for the guest account with the default partial, and the returned id is
    // then resolved through get.
    UserJSON guest = getClient().guest(_partial);
    return get(guest.getId());
  }

  public UserDetails addUserDetails(String userId, UserDetails userDetails) throws DataAccessException {
    // The user is looked up before the remote call is made.
    getNotNull(userId);
    RemoteUserDetailsDAO dao = getRemoteAPI().getUserDetailsDAO();
    // The details DAO supplies both the DTO conversion and its default partial, which is id only.
    // The created detail is read back through that DAO after the sync.
    DetailsJSON created = getClient().getUserdetailsClient(userId)
      .addUserDetail(dao.toJSON(userDetails), dao.getDefaultPartial());
    getRemoteAPI().syncNow();
    return dao.get(created.getId());
  }

  public User merge(Iterable<User> users,
                    String login, String name,
                    String email, String jabber, Boolean banned) throws DataAccessException {
    try {
      // Each user is converted with this DAO's toJSON, so UserJSON instances pass through
      // unchanged and other users are copied.
      List<UserJSON> list = new IterableSequence(users).select(new TransformFunction<User, UserJSON>() {
        @Override
        public UserJSON transform(User it) {
          return RemoteUserDAO.this.toJSON(it);
        }
      }).toListSequence().toList();
      // Only the merged user's id is requested; the full user is then loaded through get after the
      // sync.
      String mergedId = getClient().merge(login, name, email, jabber, banned, list.toArray(new UserJSON[list.size()]), Partial.user(Partial.User.ID))
        .getId();
      getRemoteAPI().syncNow();
      return get(mergedId);
    } catch (WebApplicationException ex) {
      // A null id is passed because a merge has no single target user.
      throw wrapClientException(ex, null);
    }
  }

  public PermissionQuery getPermissionQuery(String authHolderId) {
    return getRemoteAPI().getPermissionCache().user(authHolderId, true);
  }

  public void removeUserDetails(String userId, String userDetailsId) throws DataAccessException {
    getNotNull(userId);
    getClient().getUserdetailsClient(userId).removeUserDetail(userDetailsId);
    getRemoteAPI().syncNow();
  }

  public Profile verifyContact(String userId, Profile profile) throws DataAccessException {
    getNotNull(userId);
    try {
      // The server's answer is returned directly, with no sync and no read-back through get.
      return getClient().verifyContact(userId, new ProfileJSON(profile), null);
    } catch (WebApplicationException ex) {
      throw wrapClientException(ex, userId);
    }
  }

  @NotNull
  public DefaultAvatar getDefaultAvatar() {
    return defaultAvatar;
  }

  public SshPublicKey addSshPublicKey(String userId, SshPublicKey sshPublicKey) throws DataAccessException {
    getNotNull(userId);
    try {
      // Only data and openSshKey are copied into the request. The response carries just the
      // fingerprint, and that response DTO is what the caller receives.
      SshPublicKeyJSON json = new SshPublicKeyJSON();
      json.setData(sshPublicKey.getData());
      json.setOpenSshKey(sshPublicKey.getOpenSshKey());
      json = getClient().getSshpublickeysClient(userId).addSshPublicKey(json, Partial.sshPublicKey(Partial.SshPublicKey.FINGER_PRINT));
      getRemoteAPI().syncNow();
      return json;
    } catch (WebApplicationException ex) {
      throw wrapClientException(ex, userId);
    }
  }

  public void removeSshPublicKey(String userId, String fingerPrint) throws DataAccessException {
    getNotNull(userId);
    try {
      getClient().getSshpublickeysClient(userId).removeSshPublicKey(fingerPrint);
    } catch (WebApplicationException ex) {
      throw wrapClientException(ex, userId);
    }
    // syncNow sits after the try block, so it runs only when the removal did not throw.
    getRemoteAPI().syncNow();
  }

  @Override
  public void newEvent(Event event) {
    Event.Type eventType = Event.Type.fromString(event.getType());
    // Creating or removing a user changes the root group's membership, so that group's cached user
    // list and user count are reset before the base class handles the event.
    if (eventType == Event.Type.CREATE || eventType == Event.Type.REMOVE) {
      UserGroup rootUserGroup = getRemoteAPI().getUserGroupDAO().getRootUserGroup();
      getRemoteAPI().getUserGroupDAO().refreshGroupUsers(rootUserGroup.getId());
    }
    super.newEvent(event);
  }
}
