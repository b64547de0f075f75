package jetbrains.jetpass.dao.api;

/**
 * A write that the server refused as invalid.
 */
public class DataWriteException extends DataAccessException {

  public DataWriteException(String message) {
    super(message);
  }

  public DataWriteException(String message, Throwable cause) {
    super(message, cause);
  }
}
