package jetbrains.jetpass.sequence.impl;

import java.util.Iterator;

import jetbrains.jetpass.sequence.iter.TransformIterator;

/**
 * Sequence that gives each element of its source through a transform function when iterated.
 */
public class TransformSequence<S, T> extends IterableSequence<T> {

  public TransformSequence(final Iterable<? extends S> source, final TransformFunction<? super S, T> function) {
    super(new Iterable<T>() {
      @Override
      public Iterator<T> iterator() {
        return new TransformIterator<S, T>(source.iterator()) {
          @Override
          protected T transform(S element) {
            return function.transform(element);
          }
        };
      }
    });
  }
}
