package jetbrains.jetpass.dao.remote.api;

import jetbrains.jetpass.api.IdItem;

/**
 * Contains dto and holds reference to invocation handler,
 * which can be used to invoke setter on generated item.
 */
public class RemoteItemData<I extends IdItem, J extends I> {
  private I item;
  private RemoteInvocationHandler<I, J> handler;

  public RemoteItemData(I item, RemoteInvocationHandler<I, J> handler) {
    this.item = item;
    this.handler = handler;
  }

  public I getItem() {
    return item;
  }

  RemoteInvocationHandler<I, J> getHandler() {
    return handler;
  }

  public void resetField(String name) {
    handler.resetField(name);
  }
}
