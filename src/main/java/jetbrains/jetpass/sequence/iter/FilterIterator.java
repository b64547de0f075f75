/*
 * Lazily filters an iterator. hasNext reads ahead until it finds a match and holds it, and next
 * hands the held element out, so calling hasNext twice consumes nothing extra.
 */
package jetbrains.jetpass.sequence.iter;

import java.util.Iterator;
import java.util.NoSuchElementException;

import jetbrains.jetpass.sequence.impl.FilterFunction;

/**
 * Gives the elements of the wrapped iterator that match the filter, reading one ahead.
 */
public class FilterIterator<T> extends ImmutableIterator<T> {
  private final Iterator<? extends T> source;
  private final FilterFunction<? super T> filter;
  private boolean hasNext;
  private T next;

  public FilterIterator(Iterator<? extends T> source, FilterFunction<? super T> filter) {
    this.source = source;
    this.filter = filter;
  }

  @Override
  public boolean hasNext() {
    // The flag stops the loop once a match is held, so repeated hasNext calls don't skip elements.
    while (!hasNext && source.hasNext()) {
      T element = source.next();
      if (filter.matches(element)) {
        next = element;
        hasNext = true;
      }
    }
    return hasNext;
  }

  @Override
  public T next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    // Clearing the flag makes the next hasNext read on to the following match.
    hasNext = false;
    return next;
  }
}
