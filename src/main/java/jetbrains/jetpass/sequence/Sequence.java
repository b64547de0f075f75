package jetbrains.jetpass.sequence;

import jetbrains.jetpass.sequence.impl.FilterFunction;
import jetbrains.jetpass.sequence.impl.ListSequence;
import jetbrains.jetpass.sequence.impl.TransformFunction;

/**
 * A lazily evaluated series of elements: select and where give new sequences that read this one
 * only when iterated.
 */
public interface Sequence<T> extends Iterable<T> {

  <R> Sequence<R> select(TransformFunction<? super T, R> function);

  Sequence<T> where(FilterFunction<? super T> filter);

  /**
   * The first element, or null for an empty sequence.
   */
  T first();

  boolean isNotEmpty();

  /**
   * Sorts by the value of the named field, read through its getter; a null ascending keeps the
   * default (ascending) order.
   */
  Sequence<T> orderBy(String fieldName, Boolean ascending);

  ListSequence<T> toListSequence();
}
