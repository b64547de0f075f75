// Stand-in for the accounts server's client library: paging, query and order of a page request.
package jetbrains.jetpass.client;

import jetbrains.mps.webr.rpc.rest.json.common.runtime.OrderBy;

public class BaseFilter<T extends BaseFilter> {
  private int mySkip;
  private int myTop = 100;
  private boolean myTopAll;
  private String myQuery;
  private OrderBy myOrderBy;
  private boolean myArchived;

  public T skip(int skip) {
    mySkip = skip;
    return self();
  }

  public T top(int top) {
    myTop = top;
    return self();
  }

  public T topAll() {
    myTopAll = true;
    return self();
  }

  public T query(String query) {
    myQuery = query;
    return self();
  }

  public T orderBy(OrderBy orderBy) {
    myOrderBy = orderBy;
    return self();
  }

  /**
   * Whether archived items are listed too.
   */
  public T archived(boolean archived) {
    myArchived = archived;
    return self();
  }

  public int getSkip() {
    return mySkip;
  }

  public int getTop() {
    return myTopAll ? Integer.MAX_VALUE : myTop;
  }

  public String getQuery() {
    return myQuery;
  }

  public OrderBy getOrderBy() {
    return myOrderBy;
  }

  public boolean isArchived() {
    return myArchived;
  }

  @SuppressWarnings("unchecked")
  private T self() {
    return (T) this;
  }
}
