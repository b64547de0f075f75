/*
 * Walks a remote collection lazily, one page at a time: subclasses implement fetch(skip, top), and
 * hasNext pulls another page only when the current one is used up and the previous page had a
 * non-empty next link. With the default size of 100, the fetches are fetch(0, 100), fetch(100,
 * 100), fetch(200, 100).
 */
package jetbrains.jetpass.dao.remote.api;

import java.util.Iterator;
import java.util.NoSuchElementException;

import jetbrains.jetpass.sequence.iter.ImmutableIterator;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

@SuppressWarnings({"HardCodedStringLiteral"})
public abstract class PageIterator<J> extends ImmutableIterator<J> {

  private static final int DEFAULT_PAGE_SIZE = 100;

  private int page = 0;
  private int pageSize;
  private Iterator<J> pageIterator;
  private boolean hasNextPage = true;

  public PageIterator() {
    this(DEFAULT_PAGE_SIZE);
  }

  public PageIterator(int pageSize) {
    // A size of zero or below becomes 1, so skip still advances between pages.
    this.pageSize = Math.max(pageSize, 1);
  }

  @Override
  public boolean hasNext() {
    if(pageIterator == null) {
      move();
    }
    boolean hasNext = pageIterator.hasNext();

    // At most one further page is fetched per call, and its first element decides the answer.
    if(!hasNext) {
      // TODO Do we really need `next` property here?
      if (hasNextPage) {
        move();
        hasNext = pageIterator.hasNext();
      } else {
        hasNext = false;
      }

    }
    return hasNext;
  }

  @Override
  public J next() {
    if(!hasNext()) {
      throw new NoSuchElementException();
    }

    return pageIterator.next();
  }

  protected abstract Page<J> fetch(int skip, int top);

  private void move() {
    // skip is computed before page is incremented, so the first fetch starts at 0.
    Page<J> remotePage = fetch(page * pageSize, pageSize);

    page++;
    // TODO Do we really need `next` property here?
    hasNextPage = isNotEmpty(remotePage.getNext());
    pageIterator = remotePage.getItems().iterator();
  }

  public static boolean isNotEmpty(String str) {
    return str != null && str.length() > 0;
  }
}
