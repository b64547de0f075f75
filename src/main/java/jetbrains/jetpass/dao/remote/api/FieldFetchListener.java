/*
 * Callback taking the DAO, item id and field name that a lazy field fetch concerns.
 */
package jetbrains.jetpass.dao.remote.api;

public interface FieldFetchListener {
  void fetchRequested(RemoteDAO dao, String itemId, String fieldName);
}
