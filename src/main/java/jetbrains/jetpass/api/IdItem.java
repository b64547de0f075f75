package jetbrains.jetpass.api;

/**
 * An item that a DAO stores, found by its id or by one of the alias ids it took over in a merge.
 */
public interface IdItem {
  String getId();

  Iterable<String> getAliasIds();
}
