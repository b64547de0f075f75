package jetbrains.jetpass.dao.remote.api;

import jetbrains.jetpass.api.IdItem;
import jetbrains.jetpass.api.event.Event;

/**
 * Store of remote items, serving as local item cache.
 */
public interface RemoteItemStore<I extends IdItem, J extends I> {
  long getVersion();

  RemoteItemData<I, J> getData(String id);

  I get(String id);

  void newEvent(Event event);

  void requestFieldValue(String id, String fieldName);

  void sync();
}
