/*
 * Single-method callback that maps an item to another item of the same type.
 */
package jetbrains.jetpass.dao.remote.api;

public interface RemoteValueWrapper<T> {
  T wrap(T item);
}
