/*
 * Swaps a referenced item for the store's cached instance with the same id; a null item or a
 * missing store yields null.
 */
package jetbrains.jetpass.dao.remote.api;

import jetbrains.jetpass.api.IdItem;

public class RemoteItemWrapper<I extends IdItem> implements RemoteValueWrapper<I> {
  private RemoteItemStore<I, ?> store;

  public RemoteItemWrapper(RemoteItemStore<I, ?> store) {
    this.store = store;
  }

  @Override
  public I wrap(I value) {
    if (value == null) {
      return null;
    }

    if (store == null) {
      return null;
    }

    return store.get(value.getId());
  }
}
