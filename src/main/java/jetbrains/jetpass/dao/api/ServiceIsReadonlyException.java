/*
 * Access failure whose fixed message tells the caller to retry later.
 */
package jetbrains.jetpass.dao.api;

public class ServiceIsReadonlyException extends DataAccessException {

  public ServiceIsReadonlyException() {
    super("Service is read-only, try again later");
  }
}
