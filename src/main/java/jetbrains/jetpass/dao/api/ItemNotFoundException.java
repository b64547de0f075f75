/*
 * Access failure whose message reads "<type> with id <id> not found".
 */
package jetbrains.jetpass.dao.api;

public class ItemNotFoundException extends DataAccessException {

  public ItemNotFoundException(String itemType, String id) {
    super(itemType + " with id " + id + " not found");
  }
}
