/*
 * Sequence that keeps its list, so toList hands that same list back without copying. fromIterable
 * wraps lists directly and copies other iterables.
 */
package jetbrains.jetpass.sequence.impl;

import java.util.List;

/**
 * Sequence backed by a list.
 */
public class ListSequence<T> extends IterableSequence<T> {
  private final List<T> list;

  public ListSequence(List<T> list) {
    super(list);
    this.list = list;
  }

  public List<T> toList() {
    return list;
  }

  public static <T> ListSequence<T> fromIterable(Iterable<T> iterable) {
    return iterable instanceof List ? new ListSequence<T>((List<T>) iterable) : new IterableSequence<T>(iterable).toListSequence();
  }
}
