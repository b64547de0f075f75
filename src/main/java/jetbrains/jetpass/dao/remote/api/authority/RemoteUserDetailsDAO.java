/*
 * Adapts the UserDetailClient REST client to the UserDetailsDAO interface through the base class's
 * fetch, create, update and delete hooks. getDetails picks one user's details by filtering all
 * items on the owning user's id. A map from DTO class to item accessor lets getItemAccessor choose
 * an accessor by a DTO's runtime class. RemoteUserDAO.addUserDetails borrows toJSON and
 * getDefaultPartial from this DAO.
 */
package jetbrains.jetpass.dao.remote.api.authority;

import java.util.HashMap;
import java.util.Map;

import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.details.UserDetails;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.client.accounts.Partial;
import jetbrains.jetpass.client.accounts.UserDetailClient;
import jetbrains.jetpass.dao.api.authority.UserDetailsDAO;
import jetbrains.jetpass.dao.remote.api.RemoteItemAccessor;
import jetbrains.jetpass.dao.remote.api.RemoteMutableDAO;
import jetbrains.jetpass.rest.dto.DetailsJSON;
import jetbrains.jetpass.sequence.Sequence;
import jetbrains.jetpass.sequence.impl.EmptySequence;
import jetbrains.jetpass.sequence.impl.FilterFunction;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

import org.jetbrains.annotations.Nullable;

public class RemoteUserDetailsDAO extends RemoteMutableDAO<UserDetails, DetailsJSON, Partial.Details> implements UserDetailsDAO {
  private UserDetailClient myClient;
  /**
   * Keyed by exact runtime class. It starts empty, and nothing in this class adds entries, so
   * callers fill it through getDetailsRemoteItemAccessor.
   */
  private Map<Class<? extends DetailsJSON>, RemoteItemAccessor> myDetailsRemoteItemAccessor;

  public RemoteUserDetailsDAO() {
    // By default only each detail's id is requested.
    super(Partial.details(Partial.Details.ID));
    setDetailsRemoteItemAccessor(new HashMap<Class<? extends DetailsJSON>, RemoteItemAccessor>());
  }

  public UserDetailClient getClient() {
    return myClient;
  }

  public void setClient(UserDetailClient value) {
    myClient = value;
  }

  protected Page<DetailsJSON> fetchPage(BaseFilter filter, FieldPartial<Partial.Details> partial) {
    return (Page) getClient().getUserDetailPage(filter, partial);
  }

  protected DetailsJSON fetchItem(String id, FieldPartial<Partial.Details> partial) {
    return getClient().getUserDetail(id, partial);
  }

  @Override
  protected FieldPartial<Partial.Details> createPartial(String fieldName) {
    return Partial.details(new Partial.Details(fieldName));
  }

  protected DetailsJSON doCreate(DetailsJSON json, FieldPartial<Partial.Details> partial) {
    return getClient().createUserDetail(json, partial);
  }

  protected void doUpdate(String id, DetailsJSON change) {
    getClient().updateUserDetail(id, change);
  }

  protected void doDelete(String id, @Nullable String successor) {
    // The successor argument is ignored; details are deleted by id alone.
    getClient().deleteUserDetail(id);
  }

  protected DetailsJSON toJSON(UserDetails item) {
    // A DetailsJSON is reused as is; any other UserDetails is copied into a new DetailsJSON.
    return (item instanceof DetailsJSON ? (DetailsJSON) item : new DetailsJSON(item));
  }

  public UserDetails resolveUserDetails(UserDetails prototype) {
    // Returns the prototype unchanged.
    return prototype;
  }

  public void revoke(UserDetails id) {
  }

  public Sequence<UserDetails> getDetails(final User user) {
    // A null user, or a user without an id, gives an empty sequence instead of scanning all items.
    if (user == null || user.getId() == null) {
      return (Sequence) EmptySequence.getInstance();
    }
    return getAllItems().where(new FilterFunction<UserDetails>() {
      @Override
      public boolean matches(UserDetails it) {
        // Each detail's getUser() is dereferenced here, and ids are compared with the null-safe
        // equal below.
        return equal(user.getId(), it.getUser().getId());
      }
    });
  }

  public Map<Class<? extends DetailsJSON>, RemoteItemAccessor> getDetailsRemoteItemAccessor() {
    return myDetailsRemoteItemAccessor;
  }

  private void setDetailsRemoteItemAccessor(Map<Class<? extends DetailsJSON>, RemoteItemAccessor> value) {
    myDetailsRemoteItemAccessor = value;
  }

  public RemoteItemAccessor<UserDetails, DetailsJSON> getItemAccessor(DetailsJSON dto) {
    // HashMap lookup by exact class: a DTO subclass without its own entry yields null.
    return getDetailsRemoteItemAccessor().get(dto.getClass());
  }

  /**
   * Null-safe equality: two nulls are equal, and null never equals a non-null value.
   */
  private static boolean equal(Object left, Object right) {
    return (left != null ? left.equals(right) : left == right);
  }
}
