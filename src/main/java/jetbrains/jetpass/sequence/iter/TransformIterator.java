package jetbrains.jetpass.sequence.iter;

import java.util.Iterator;

/**
 * Gives each element of the wrapped iterator through transform, one at a time.
 */
public abstract class TransformIterator<S, T> extends ImmutableIterator<T> {
  private final Iterator<? extends S> source;

  public TransformIterator(Iterator<? extends S> source) {
    this.source = source;
  }

  @Override
  public boolean hasNext() {
    return source.hasNext();
  }

  @Override
  public T next() {
    return transform(source.next());
  }

  protected abstract T transform(S element);
}
