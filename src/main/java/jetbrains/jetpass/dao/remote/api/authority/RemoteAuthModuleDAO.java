/*
 * Remote-backed DAO for authentication modules that forwards CRUD hooks, credential resolution and
 * auto-join group changes to an AuthModuleClient set through setClient. Both auto-join methods
 * convert their arguments to ids and share changeAutoJoingGroups, which checks that both items
 * exist, calls the per-module sub-client and then syncs the remote API. getByUrl searches every
 * loaded module for an external one whose server URL matches. Item accessors are kept in a map
 * keyed by DTO class; the map is created empty, and entries can only be added through the map the
 * getter returns.
 */
package jetbrains.jetpass.dao.remote.api.authority;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.WebApplicationException;

import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.api.authority.details.UserDetails;
import jetbrains.jetpass.api.authority.module.AuthModule;
import jetbrains.jetpass.auth.module.rest.client.api.ExternalAuthModule;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.client.accounts.AuthModuleClient;
import jetbrains.jetpass.client.accounts.Partial;
import jetbrains.jetpass.dao.api.DataAccessException;
import jetbrains.jetpass.dao.api.ItemNotFoundException;
import jetbrains.jetpass.dao.api.authority.AuthModuleDAO;
import jetbrains.jetpass.dao.remote.api.ConstraintsUtil;
import jetbrains.jetpass.dao.remote.api.RemoteItemAccessor;
import jetbrains.jetpass.dao.remote.api.RemoteNamedMutableDAO;
import jetbrains.jetpass.rest.dto.AuthmoduleJSON;
import jetbrains.jetpass.rest.dto.CredentialsJSON;
import jetbrains.jetpass.sequence.Sequence;
import jetbrains.jetpass.sequence.impl.FilterFunction;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteAuthModuleDAO extends RemoteNamedMutableDAO<AuthModule, AuthmoduleJSON, Partial.Authmodule> implements AuthModuleDAO {

  public RemoteAuthModuleDAO() {
    // The default partial holds only id and alias ids.
    super(Partial.authmodule(new Partial.Authmodule[]{Partial.Authmodule.ID, Partial.Authmodule.ALIAS_IDS}));
    // getItemAccessor returns null for any DTO class without an entry in this map.
    setAuthModuleItemAccessor(new HashMap<Class<? extends AuthmoduleJSON>, RemoteItemAccessor>());
  }

  protected Page<AuthmoduleJSON> fetchPage(BaseFilter filter, FieldPartial<Partial.Authmodule> partial) {
    return (Page) getClient().getAuthModulePage(filter, partial);
  }

  public UserDetails resolve(AuthModule module, String username, String password) throws DataAccessException {
    try {
      // Username and password go into a CredentialsJSON that is sent to the module's resolve
      // endpoint with no partial; failures are wrapped with the module id.
      CredentialsJSON creds = new CredentialsJSON();
      creds.setUsername(username);
      creds.setPassword(password);
      return getClient().resolve(module.getId(), creds, null);
    } catch (WebApplicationException ex) {
      throw wrapClientException(ex, module.getId());
    }
  }

  protected AuthmoduleJSON fetchItem(String id, FieldPartial<Partial.Authmodule> partial) {
    return getClient().getAuthModule(id, partial);
  }

  protected FieldPartial<Partial.Authmodule> createPartial(String fieldName) {
    return Partial.authmodule(new Partial.Authmodule[]{new Partial.Authmodule(fieldName)});
  }

  protected AuthmoduleJSON doCreate(AuthmoduleJSON json, FieldPartial<Partial.Authmodule> partial) {
    return getClient().createAuthModule(json, partial);
  }

  protected void doUpdate(String id, AuthmoduleJSON change) {
    getClient().updateAuthModule(id, change);
  }

  protected void doDelete(String id, @Nullable String successor) {
    getClient().deleteAuthModule(id);
  }

  protected AuthmoduleJSON toJSON(AuthModule item) {
    return (item instanceof AuthmoduleJSON) ? ((AuthmoduleJSON) item) : new AuthmoduleJSON(item);
  }

  public RemoteItemAccessor<AuthModule, AuthmoduleJSON> getItemAccessor(AuthmoduleJSON dto) {
    // Lookup uses the exact runtime class, so an entry stored under a superclass does not match a
    // subclass DTO.
    return getAuthModuleItemAccessor().get(dto.getClass());
  }

  public void removeAutoJoinGroup(AuthModule module, UserGroup userGroup) throws DataAccessException {
    // Null arguments become null ids and are passed on to the existence checks in
    // changeAutoJoingGroups.
    changeAutoJoingGroups(module != null ? module.getId() : null, userGroup != null ? userGroup.getId() : null, false);
  }

  public void addAutoJoinGroup(AuthModule module, UserGroup userGroup) throws DataAccessException {
    changeAutoJoingGroups(module != null ? module.getId() : null, userGroup != null ? userGroup.getId() : null, true);
  }

  public Sequence<AuthModule> getByType(String typeName) {
    throw new UnsupportedOperationException();
  }

  public AuthModule getByUrl(final String url) {
    ConstraintsUtil.checkNotEmpty(url, "Url");
    // Linear scan over all items. Modules that are not ExternalAuthModule are skipped, the URL is
    // compared with null-safe equality, and the first match wins.
    return getAllItems().where(new FilterFunction<AuthModule>() {
      @Override
      public boolean matches(AuthModule it) {
        return it instanceof ExternalAuthModule && equal(url, ((ExternalAuthModule) it).getServerUrl());
      }
    }).first();
  }

  public void changeAutoJoingGroups(String authModuleId, String userGroupId, boolean add) throws ItemNotFoundException {
    // The group is checked before the module, so a missing group is reported even when the module
    // is also missing.
    getRemoteAPI().getUserGroupDAO().getNotNull(userGroupId);
    getNotNull(authModuleId);
    AuthModuleClient.AutoJoinGroupClient autoJoinGroupClient = getClient().getAutojoingroupsClient(authModuleId);
    if (add) {
      // Adding sends the group as JSON with the user group DAO's default partial; removing needs
      // only the group id.
      autoJoinGroupClient.addAutoJoinGroup(getRemoteAPI().getUserGroupDAO().toJSON(userGroupId), getRemoteAPI().getUserGroupDAO().getDefaultPartial());
    } else {
      autoJoinGroupClient.removeAutoJoinGroup(userGroupId);
    }
    // Reached only when the add or remove call returns normally.
    getRemoteAPI().syncNow();
  }

  @NotNull
  public User login(@NotNull String username, @NotNull String password) throws DataAccessException {
    // Delegates with a null client service id.
    return login(username, password, null);
  }

  @NotNull
  public User login(String username, String password, String clientServiceId) throws DataAccessException {
    throw new UnsupportedOperationException();
  }

  private AuthModuleClient myClient;
  /**
   * Maps a DTO class to the accessor used for modules of that class.
   */
  private Map<Class<? extends AuthmoduleJSON>, RemoteItemAccessor> myAuthModuleItemAccessor;

  public AuthModuleClient getClient() {
    return myClient;
  }

  public void setClient(AuthModuleClient value) {
    myClient = value;
  }

  public Map<Class<? extends AuthmoduleJSON>, RemoteItemAccessor> getAuthModuleItemAccessor() {
    return myAuthModuleItemAccessor;
  }

  private void setAuthModuleItemAccessor(Map<Class<? extends AuthmoduleJSON>, RemoteItemAccessor> value) {
    myAuthModuleItemAccessor = value;
  }

  private static boolean equal(Object left, Object right) {
    // Null-safe equality: two nulls are equal, and null never equals a non-null value.
    return (left != null ? left.equals(right) : left == right);
  }
}
