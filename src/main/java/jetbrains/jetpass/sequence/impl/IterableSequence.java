/*
 * Implements the sequence operations over any Iterable. where and select wrap the source in new
 * sequences that pull from a fresh source iterator on each iteration, while orderBy and
 * toListSequence copy the elements into a new list. orderBy reads each sort key through a public
 * getter found by reflection.
 */
package jetbrains.jetpass.sequence.impl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import jetbrains.jetpass.sequence.Sequence;
import jetbrains.jetpass.sequence.iter.FilterIterator;

/**
 * Sequence over an Iterable; a null Iterable is read as empty.
 */
public class IterableSequence<T> implements Sequence<T> {
  /**
   * Up to 18 digits always fits in a long, so a matching value can be parsed with Long.valueOf
   * without overflow.
   */
  private static final Pattern NUMBER = Pattern.compile("-?\\d{1,18}");
  private final Iterable<? extends T> iterable;

  public IterableSequence(Iterable<? extends T> iterable) {
    this.iterable = iterable == null ? Collections.<T>emptyList() : iterable;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Iterator<T> iterator() {
    return (Iterator<T>) iterable.iterator();
  }

  @Override
  public <R> Sequence<R> select(TransformFunction<? super T, R> function) {
    return new TransformSequence<T, R>(this, function);
  }

  @Override
  public Sequence<T> where(final FilterFunction<? super T> filter) {
    return new IterableSequence<T>(new Iterable<T>() {
      @Override
      public Iterator<T> iterator() {
        // Each iteration of the filtered sequence starts a new iteration of this one, so the
        // filter runs again every time.
        return new FilterIterator<T>(IterableSequence.this.iterator(), filter);
      }
    });
  }

  @Override
  public T first() {
    Iterator<T> iterator = iterator();
    return iterator.hasNext() ? iterator.next() : null;
  }

  @Override
  public boolean isNotEmpty() {
    return iterator().hasNext();
  }

  @Override
  public Sequence<T> orderBy(final String fieldName, final Boolean ascending) {
    // toListSequence builds a new ArrayList, so sorting never reorders the source.
    List<T> list = toListSequence().toList();
    Collections.sort(list, new Comparator<T>() {
      @Override
      @SuppressWarnings("unchecked")
      public int compare(T left, T right) {
        Comparable leftValue = (Comparable) fieldValue(left, fieldName);
        Comparable rightValue = (Comparable) fieldValue(right, fieldName);
        // Nulls sort first when ascending. Two values that both look like whole numbers compare as
        // longs, so "9" comes before "10", though string order would put "10" first.
        int result = leftValue == null ? (rightValue == null ? 0 : -1) : rightValue == null ? 1
            : NUMBER.matcher(leftValue.toString()).matches() && NUMBER.matcher(rightValue.toString()).matches()
            ? Long.valueOf(leftValue.toString()).compareTo(Long.valueOf(rightValue.toString())) : leftValue.compareTo(rightValue);
        // Only Boolean.FALSE reverses the order; null and TRUE both give ascending.
        return Boolean.FALSE.equals(ascending) ? -result : result;
      }
    });
    return new ListSequence<T>(list);
  }

  @Override
  public ListSequence<T> toListSequence() {
    List<T> list = new ArrayList<T>();
    for (T element : this) {
      list.add(element);
    }
    return new ListSequence<T>(list);
  }

  private static Object fieldValue(Object element, String fieldName) {
    if (element == null) {
      return null;
    }
    // For field "name" the lookup accepts a public no-argument getName or isName and uses the
    // first one found. An empty field name fails at charAt.
    String suffix = Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
    for (Method method : element.getClass().getMethods()) {
      if (method.getParameterTypes().length == 0 && (method.getName().equals("get" + suffix) || method.getName().equals("is" + suffix))) {
        try {
          return method.invoke(element);
        } catch (Exception e) {
          throw new IllegalStateException("Can't read field " + fieldName, e);
        }
      }
    }
    throw new IllegalArgumentException("Unknown field " + fieldName);
  }
}
