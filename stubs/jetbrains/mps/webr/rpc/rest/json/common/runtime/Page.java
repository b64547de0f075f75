// Stand-in for the REST runtime of the accounts server's client library: one page of a collection.
package jetbrains.mps.webr.rpc.rest.json.common.runtime;

import java.util.List;

public class Page<T> {
  private List<T> myItems;
  private String myNext;

  public Page(List<T> items, String next) {
    myItems = items;
    myNext = next;
  }

  public List<T> getItems() {
    return myItems;
  }

  /**
   * Non-empty while more items follow this page.
   */
  public String getNext() {
    return myNext;
  }
}
