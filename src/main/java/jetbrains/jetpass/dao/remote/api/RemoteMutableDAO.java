/*
 * Implements create, update and delete against the server by converting items to JSON and calling
 * the abstract do* hooks. WebApplicationException is turned into DataAccessException through
 * wrapClientException, and syncNow then runs so the local store reflects the change. It also keeps
 * the listener list for ObservableDAO.
 */
package jetbrains.jetpass.dao.remote.api;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.WebApplicationException;

import jetbrains.jetpass.api.IdItem;
import jetbrains.jetpass.client.BaseField;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.dao.api.DataAccessException;
import jetbrains.jetpass.dao.api.Listener;
import jetbrains.jetpass.dao.api.MutableDAO;

import org.jetbrains.annotations.Nullable;

/**
 * Mutable DAO, which communicates with REST server gateway.
 */
public abstract class RemoteMutableDAO<I extends IdItem, J extends I, F extends BaseField> extends RemoteDAO<I, J, F> implements MutableDAO<I>, ObservableDAO<I> {
  /**
   * Registration order is kept, and adding a listener twice registers it twice, while
   * removeListener drops only the first occurrence. getListeners hands out this live list.
   */
  private List<Listener<I>> eventListeners = new ArrayList<Listener<I>>(0);

  public RemoteMutableDAO(FieldPartial<F> minimalPartial) {
    super(minimalPartial);
  }

  public I create(I item) throws DataAccessException {
    J json;
    
    try {
      json = doCreate(toJSON(item), _partial);
    } catch (WebApplicationException ex) {
      // No id exists yet, so none is passed to the exception wrapper.
      throw wrapClientException(ex, null);
    }

    // Syncing first lets get return the created item from the local store by the id the server
    // assigned.
    getRemoteAPI().syncNow();
    return get(json.getId());
  }

  public void update(String id, I item) throws DataAccessException {
    J json = toJSON(item);

    try {
      doUpdate(id, json);
    } catch (WebApplicationException ex) {
      throw wrapClientException(ex, id);
    }

    getRemoteAPI().syncNow();
  }


  public final void delete(String id) throws DataAccessException {
    delete(id, null);
  }

  public final void delete(String id, @Nullable String successor) throws DataAccessException {
    get(id);

    try {
      doDelete(id, successor);
    } catch (WebApplicationException ex) {
      throw wrapClientException(ex, id);
    }

    getRemoteAPI().syncNow();
  }

  public void addListener(Listener<I> listener) {
    eventListeners.add(listener);
  }

  public void removeListener(Listener<I> listener) {
    eventListeners.remove(listener);
  }

  @Override
  public List<Listener<I>> getListeners() {
    return eventListeners;
  }

  protected abstract J doCreate(J json, FieldPartial<F> minimalPartial);
  protected abstract void doUpdate(String id, J json);
  protected abstract void doDelete(String id, @Nullable String successor);
  protected abstract J toJSON(I item);
}
