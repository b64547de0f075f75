/*
 * Predicate that where uses to decide which elements to keep.
 */
package jetbrains.jetpass.sequence.impl;

public interface FilterFunction<T> {
  boolean matches(T element);
}
