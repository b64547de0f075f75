package jetbrains.jetpass.api;

/**
 * A service as the header of the accounts server lists it.
 */
public interface HeaderItem {
  String getId();

  String getName();

  String getHomeUrl();

  String getIconUrl();
}
