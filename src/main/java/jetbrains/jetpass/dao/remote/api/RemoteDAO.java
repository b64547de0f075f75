/*
 * Keeps a local cache of remote items of one type and serves DAO reads from it. On a miss, a
 * single item is fetched with the default field partial and stored. getAllItems reads the store
 * once a full sync has run and uses a RemoteSequence otherwise. sync pages through the whole
 * remote collection into a fresh store and swaps it in, while newEvent applies create, update and
 * remove events for single items. Fields outside the partial are loaded one at a time through
 * requestFieldValue.
 */
package jetbrains.jetpass.dao.remote.api;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import jetbrains.jetpass.api.IdItem;
import jetbrains.jetpass.api.event.Event;
import jetbrains.jetpass.client.BaseField;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.dao.api.DAO;
import jetbrains.jetpass.dao.api.DataAccessException;
import jetbrains.jetpass.dao.api.DataWriteException;
import jetbrains.jetpass.dao.api.ItemNotFoundException;
import jetbrains.jetpass.dao.api.NotUniqueFieldException;
import jetbrains.jetpass.dao.api.SecurityViolationException;
import jetbrains.jetpass.dao.api.ServiceIsReadonlyException;
import jetbrains.jetpass.rest.dto.ErrorJSON;
import jetbrains.jetpass.sequence.Sequence;
import jetbrains.jetpass.sequence.impl.TransformFunction;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RemoteDAO<I extends IdItem, J extends I, F extends BaseField> implements RemoteItemStore<I, J>, DAO<I> {

  /**
   * Value lastSync holds before the first completed sync; isSynced compares against it.
   */
  private static final long NEVER_SYNCED = -1;

  protected static Log log = LogFactory.getLog(RemoteDAO.class);

  protected FieldPartial<F> minimalPartial;
  /**
   * Default field partial; setDefaultPartial keeps minimalPartial inside it by taking a union.
   */
  protected FieldPartial<F> _partial;

  protected final RemoteDataStore<I, J> store = new RemoteDataStore<I, J>();

  /**
   * Holds the start time of the last completed sync and also serves as the lock that serialises
   * sync calls.
   */
  private final AtomicLong lastSync = new AtomicLong(NEVER_SYNCED);

  protected RemoteItemAccessor<I, J> itemAccessor;

  private RemoteAPI myRemoteAPI;


  public RemoteDAO(FieldPartial<F> minimalPartial) {
    this.minimalPartial = minimalPartial;
    _partial = minimalPartial;
  }

  @Override
  @Nullable
  public I get(final String id) {
    // A null or empty id gives null here instead of the IllegalArgumentException that getData
    // would throw.
    if(id == null || id.length() == 0) return null;

    RemoteItemData<I, J> data = getData(id);
    if(data == null) {
      // A miss costs one remote fetch; if the server returns nothing or no accessor fits, put
      // gives null and so does get.
      data = put(requestRemoteItem(id, _partial));
    }
    return data == null ? null: data.getItem();
  }

  @Nullable
  protected RemoteItemData<I, J> put(@Nullable J item) {
    return putRemoteItem(store, item, _partial);
  }

  @Override
  @Nullable
  public RemoteItemData<I, J> getData(String id) {
    ConstraintsUtil.checkNotEmptyId(id);
    return store.getData(id);
  }

  @NotNull
  public I getNotNull(String id) throws ItemNotFoundException {
    I item = get(id);
    if (item == null) {
      // The exception names the accessor's item type, so itemAccessor must be set by this point.
      throw new ItemNotFoundException(itemAccessor.getItemType().getSimpleName(), id);
    }
    return item;
  }

  public Sequence<I> getAllItems() {
    // Until a sync has completed, the store may hold only items fetched singly, so it is not used
    // as the full list.
    if(isSynced()) {
      Sequence<RemoteItemData<I, J>> allData = store.getAllData();
      return allData.select(new TransformFunction<RemoteItemData<I, J>, I>() {
        @Override
        public I transform(RemoteItemData<I, J> element) {
          return element.getItem();
        }
      });
    } else {
      return new RemoteSequence<I, J>((RemoteDAO<I, J, BaseField>) this);
    }
  }

  @Override
  public long getVersion() {
    return store.getVersion();
  }

  @Override
  public final void sync() {
    synchronized (lastSync) {
      if(log.isInfoEnabled()) {
        log.info(String.format("Start %s sync", getClass().getSimpleName()));
      }

      // The time is taken before doSync, so lastSync records when the fetch began, not when it
      // ended.
      long syncTime = System.currentTimeMillis();
      doSync(syncTime);
      lastSync.set(syncTime);

      if(log.isInfoEnabled()) {
        log.info(String.format("Finished %s sync", getClass().getSimpleName()));
      }
    }
  }

  protected void doSync(final long syncStartTime) {

    // Items are collected in a separate store, and merge replaces the live contents in one locked
    // step. Readers therefore never see a half-filled store, and items gone from the server drop
    // out.
    RemoteDataStore<I,J> newStore = new RemoteDataStore<I, J>();

    // Read once so that every page uses the same partial, even if setDefaultPartial runs during
    // the sync.
    final FieldPartial<F> partial = _partial;

    for(Iterator<J> iter = createIterator(filter(), partial); iter.hasNext();) {
      final J dto = iter.next();
      onNewItem(dto);
      putRemoteItem(newStore, dto, partial);
    }

    store.merge(newStore);
  }

  public final boolean isSynced() {
    return lastSync.get() > NEVER_SYNCED;
  }

  /**
   * Hook called for each item during a sync, before it is stored; it does nothing by default.
   */
  protected void onNewItem(J dto) {
  }

  @Nullable
  protected RemoteItemData<I, J> initData(@Nullable J dto, FieldPartial<F> partial) {
    if(dto == null){
      if(log.isDebugEnabled()) {
        log.debug("Tried to init empty data", new Throwable());
      }
      return null;
    }

    RemoteItemAccessor<I, J> itemAccessor = getItemAccessor(dto);
    if(itemAccessor == null) {
      if(log.isWarnEnabled()) {
        log.warn("Couldn't find ItemAccessor for item: " + dto.getId() + " (very likely client is outdated)");
      }
      return null;
    }

    final RemoteItemData<I, J> itemData = itemAccessor.newRemoteItemData();
    // Only the fields named in the partial are copied into the new item data; the others are
    // filled later through requestFieldValue.
    for (String fieldName : partial.getFieldNameSet()) {
      itemAccessor.setFieldValue(itemData, fieldName, dto);
    }
    return itemData;
  }

  @Override
  public void newEvent(Event event) {
    Event.Type eventType = Event.Type.fromString(event.getType());
    String itemId = event.getTargetId();
    switch (eventType) {
      case CREATE:
      // Create and update both refetch the whole item with the default partial and replace the
      // stored entry.
      case UPDATE: {
        put(requestRemoteItem(itemId, _partial));
        break;
      }
      case REMOVE: {
        removeRemoteItem(store, itemId);
        break;
      }
      default: {
        throw new IllegalArgumentException("Unknown event type: " + eventType.getName());
      }
    }
  }

  @SuppressWarnings({"unchecked"})
  protected Iterator<J> createIterator(final BaseFilter filter, final FieldPartial<F> partial) {
    // For each page, skip and top are applied to the captured filter through its chained calls
    // before fetchPage is called.
    return new PageIterator<J>() {
      @Override
      protected Page<J> fetch(int skip, int top) {
        return fetchPage(filter.skip(skip).top(top), partial);
      }
    };
  }

  protected void removeRemoteItem(RemoteDataStore<I, J> store, String itemId) {
    store.removeData(itemId);
  }

  @Nullable
  protected RemoteItemData<I, J> putRemoteItem(RemoteDataStore<I, J> store, @Nullable final J data, FieldPartial<F> partial) {
    RemoteItemData<I, J> itemData = null;
    if(data != null) {
      itemData = initData(data, partial);
      if(itemData != null) {
        // The same item data is stored under the main id and under every alias id. An item with
        // aliases a and b therefore gives three keys that all point to one object.
        store.putData(data.getId(), itemData);
        Iterable<String> aliasIds = data.getAliasIds();
        if(aliasIds != null) {
          for (String aliasId : aliasIds) {
            store.putData(aliasId, itemData);
          }
        }
      }
    }
    else {
      if(log.isDebugEnabled()) {
        log.debug("Tried to put empty data", new Throwable());
      }
    }
    return itemData;
  }

  @NotNull
  protected abstract FieldPartial<F> createPartial(String fieldName);

  protected abstract Page<J> fetchPage(BaseFilter filter, FieldPartial<F> partial);
  
  protected abstract J fetchItem(String id, FieldPartial<F> partial);

  protected BaseFilter filter() {
    return new DefaultFilter();
  }

  @Override
  public void requestFieldValue(String itemId, String fieldName) {
    // A field can be filled in only for an item already in the store, and listeners are notified
    // before the remote request.
    RemoteItemData<I, J> data = store.getData(itemId);
    if (data != null) {
      String fetchInfo = "Fetch item field \"" + fieldName + "\" of item [" + itemId + "]";
      if (log.isInfoEnabled()) {
        log.info(fetchInfo);
      }
      getRemoteAPI().fireFieldFetchRequested(this, itemId, fieldName);
      // The request asks only for this one field's partial, and the value is written into the
      // existing item data rather than replacing it.
      J dto = requestRemoteItem(itemId, createPartial(fieldName));
      if (dto == null) {
        throw new IllegalStateException("Item was removed. Failed: " + fetchInfo);
      }
      getItemAccessor(dto).setFieldValue(data, fieldName, dto);
    } else {
      throw new IllegalStateException("Can't ensure unknown item");
    }
  }

  @Nullable
  private J requestRemoteItem(final String id, final FieldPartial<F> partial) {
    // A null result is logged at info level and passed on; callers decide whether it is an error.
    J dto = fetchItem(id, partial);
    if(dto == null) {
      StringBuilder error = new StringBuilder("Failed to load fields [");
      error.append(partial.toString());
      error.append("] of item [").append(id).append("]");

      if(log.isInfoEnabled()) {
        log.info(error.toString());
      }
    }
    return dto;
  }

  @SuppressWarnings({"UnusedDeclaration"})
  @Nullable
  public RemoteItemAccessor<I, J> getItemAccessor(J dto) {
    return itemAccessor;
  }

  protected final DataAccessException wrapClientException(final WebApplicationException ex, final String id) {
    Response response = ex.getResponse();
    final int status = response.getStatus();

    String message = ex.getMessage();

    ErrorJSON error = null;
    try {
      // When the body decodes as ErrorJSON, its error_description replaces the exception message;
      // a decoding failure only logs and keeps the original message.
      error = response.readEntity(ErrorJSON.class);
      message = error.getError_description();
    } catch(RuntimeException re) {
      if(log.isWarnEnabled()) {
        log.warn("Failed to decode ErrorJSON", re);
      }
    }

    // A 409 becomes NotUniqueFieldException on field "id", and a 503 becomes
    // ServiceIsReadonlyException only with that exact message. Any status not matched becomes a
    // plain DataAccessException.
    if(status == Response.Status.NOT_FOUND.getStatusCode()) {
      return new ItemNotFoundException(itemAccessor.getItemType().getSimpleName(), id);
    } else if(status == Response.Status.BAD_REQUEST.getStatusCode()) {
      String devMessage = null;
      if(error != null) {
        devMessage = error.getError_developer_message();
      }

      // For a 400, the developer message is used when it is present and non-empty.
      return new DataWriteException(devMessage == null || devMessage.length() <= 0 ? message : devMessage, ex);
    } else if(status == Response.Status.CONFLICT.getStatusCode()) {
      return new NotUniqueFieldException(itemAccessor.getItemType().getSimpleName(), "id");
    } else if(status == Response.Status.FORBIDDEN.getStatusCode()) {
      return new SecurityViolationException(message, ex);
    } else if(status == Response.Status.SERVICE_UNAVAILABLE.getStatusCode()
        && "Service is read-only, try again later".equals(message)) {
      return new ServiceIsReadonlyException();
    } else {
      return new DataAccessException(message, ex);
    }
  }

  public FieldPartial<F> getDefaultPartial() {
    return _partial;
  }

  public void setDefaultPartial(FieldPartial<F> value) {
    // TODO preload all fields needed by DAOs
    this._partial = this.minimalPartial.union(value);
  }

  public RemoteAPI getRemoteAPI() {
    return myRemoteAPI;
  }

  public void setRemoteAPI(RemoteAPI value) {
    this.myRemoteAPI = value;
  }

  private static class DefaultFilter extends BaseFilter<BaseFilter> {
  }

}
