package jetbrains.jetpass.sequence.iter;

import java.util.Iterator;

/**
 * Iterator that does not support remove.
 */
public abstract class ImmutableIterator<T> implements Iterator<T> {

  @Override
  public void remove() {
    throw new UnsupportedOperationException("Sequence iterators are read-only");
  }
}
