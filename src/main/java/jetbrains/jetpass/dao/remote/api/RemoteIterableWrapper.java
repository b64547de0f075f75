/*
 * Passes every element of an iterable through an element wrapper and returns a sequence of the
 * results, null results included.
 */
package jetbrains.jetpass.dao.remote.api;

import jetbrains.jetpass.api.IdItem;
import jetbrains.jetpass.sequence.impl.IterableSequence;
import jetbrains.jetpass.sequence.impl.TransformFunction;

public class RemoteIterableWrapper<I extends IdItem> implements RemoteValueWrapper<Iterable<I>> {
  private RemoteValueWrapper<I> wrapper;

  public RemoteIterableWrapper(RemoteValueWrapper<I> wrapper) {
    this.wrapper = wrapper;
  }

  @Override
  public Iterable<I> wrap(Iterable<I> value) {
    return new IterableSequence<I>(value).select(new TransformFunction<I, I> () {
      @Override
      public I transform(I item) {
        return wrapper.wrap(item);
      }
    });
  }
}
