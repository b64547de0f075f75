/*
 * Unchecked access failure built from a message and a cause.
 */
package jetbrains.jetpass.dao.api;

public class SecurityViolationException extends DataAccessException {

  public SecurityViolationException(String message, Throwable cause) {
    super(message, cause);
  }
}
