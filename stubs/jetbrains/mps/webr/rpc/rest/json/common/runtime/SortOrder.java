// Stand-in for the REST runtime of the accounts server's client library: the direction of an order.
package jetbrains.mps.webr.rpc.rest.json.common.runtime;

public enum SortOrder {
  DEFAULT,
  ASCENDING,
  DESCENDING
}
