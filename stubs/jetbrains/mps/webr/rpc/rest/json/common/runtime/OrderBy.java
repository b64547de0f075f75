// Stand-in for the REST runtime of the accounts server's client library: the field a page is ordered by.
package jetbrains.mps.webr.rpc.rest.json.common.runtime;

public class OrderBy {
  private final String myField;
  private final SortOrder myOrder;

  public OrderBy(String field, SortOrder order) {
    myField = field;
    myOrder = order;
  }

  public String getField() {
    return myField;
  }

  public SortOrder getOrder() {
    return myOrder;
  }
}
