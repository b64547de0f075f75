package jetbrains.jetpass.api.event;

/**
 * One changed field of an updated item.
 */
public interface Change {
  String getFieldName();
}
