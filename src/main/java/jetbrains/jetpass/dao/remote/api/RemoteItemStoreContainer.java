package jetbrains.jetpass.dao.remote.api;

import jetbrains.jetpass.api.IdItem;

/**
 * Provides RemoteItemStore instances by item type or item name.
 */
public interface RemoteItemStoreContainer {
  <I extends IdItem> RemoteItemStore<I, ? extends I> getRemoteDataStore(Class<I> itemType);
  <I extends IdItem> RemoteItemStore<I, ? extends I> getRemoteDataStore(String itemName);
}
