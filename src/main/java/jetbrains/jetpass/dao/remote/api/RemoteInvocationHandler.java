/*
 * Backs a dynamic proxy for one remote item, running each call against the DTO. First it takes
 * newer state from the data store when the store's version has moved on. It then requests a remote
 * fetch for getters of fields not yet loaded, and wraps the result when the accessor supplies a
 * wrapper.
 */
package jetbrains.jetpass.dao.remote.api;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jetbrains.jetpass.api.IdItem;

public class RemoteInvocationHandler<I extends IdItem, J extends I> implements InvocationHandler {

  /**
   * Bit i is set once the field with index i has been loaded; being a long, it covers indices 0 to
   * 63.
   */
  private long loadedFieldsBitSet;
  private RemoteItemAccessor<I, J> accessor;
  private long version;
  private J dto;

  public RemoteInvocationHandler(RemoteItemAccessor<I, J> factory, J dto) {
    this.dto = dto;
    this.accessor = factory;
    this.version = factory.getDataStore().getVersion();
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

    RemoteItemStore<I, J> store = accessor.getDataStore();

    // update - because remote store MIGHT have newer data
    if(store.getVersion() > version) {
      // Takes the DTO, loaded bits and version of the handler now held in the store, so a proxy
      // created earlier sees an item that was refetched or refilled.
      RemoteItemData<I, J> data = store.getData(dto.getId());
      if(data == null) {
        throw new IllegalStateException("Entity was removed!");
      }

      // get data
      RemoteInvocationHandler<I, J> handler = data.getHandler();
      dto = handler.dto;
      loadedFieldsBitSet = handler.loadedFieldsBitSet;
      version = handler.version;
    }

    final int fieldGetterIndex = accessor.getFieldGetterIndex(method);
    if(fieldGetterIndex >= 0) {
      if (!isFieldSet(fieldGetterIndex)) {
        // make a remote request to fetch the value of the field (or itemData)
        accessor.requestFieldValue(dto, method);
      }
    }

    RemoteValueWrapper wrapper = accessor.getValueWrapper(method);


    Object returned = method.invoke(dto, args);

    if(wrapper != null) {
      returned = wrapper.wrap(returned);
    }
    return returned;
  }

  private boolean isFieldSet(int fieldIndex) {
    // Example: with bits 0b101 and index 2, (5 >> 2) & 1 = 1, so field 2 counts as loaded.
    return (loadedFieldsBitSet >> (fieldIndex) & 1) == 1;
  }

  public void resetField(String fieldName) {
    Integer fieldIndex = accessor.getFieldIndex(fieldName);
    if(fieldIndex != null) {
      loadedFieldsBitSet &= ~(1L << fieldIndex);
    }
  }

  public void setFieldValue(int fieldIndex, Method setterMethod, Object value) throws InvocationTargetException, IllegalAccessException {
    loadedFieldsBitSet |= (1L << fieldIndex);
    setterMethod.invoke(dto, value);
  }
}
