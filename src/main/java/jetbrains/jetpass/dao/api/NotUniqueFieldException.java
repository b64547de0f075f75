/*
 * Write failure; message reads "Field <field> of <type> must be unique".
 */
package jetbrains.jetpass.dao.api;

public class NotUniqueFieldException extends DataWriteException {

  public NotUniqueFieldException(String itemType, String fieldName) {
    super("Field " + fieldName + " of " + itemType + " must be unique");
  }
}
