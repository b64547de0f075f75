package jetbrains.jetpass.dao.api;

/**
 * A failed read or write of the remote data.
 */
public class DataAccessException extends RuntimeException {

  public DataAccessException(String message) {
    super(message);
  }

  public DataAccessException(String message, Throwable cause) {
    super(message, cause);
  }
}
