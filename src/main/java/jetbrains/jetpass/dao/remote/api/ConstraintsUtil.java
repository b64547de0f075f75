/*
 * Argument checks that throw IllegalArgumentException for a null or zero-length string and
 * otherwise hand the same value back, so they can wrap an argument inline.
 */
package jetbrains.jetpass.dao.remote.api;

public class ConstraintsUtil {

  public static String checkNotEmpty(String value, final String argName) {
    if (isEmpty(value)) {
      throw new IllegalArgumentException(argName + " is required");
    }

    return value;
  }

  /**
   * Same check with the fixed message "Id is required"; RemoteDAO.getData calls it before every
   * store lookup.
   */
  public static String checkNotEmptyId(final String value) {
    if (isEmpty(value)) {
      throw new IllegalArgumentException("Id is required");
    }
    return value;
  }

  public static boolean isEmpty(String str) {
    return str == null || str.length() == 0;
  }
}
