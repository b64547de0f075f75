/*
 * Maps one element to another; select applies it lazily to each element.
 */
package jetbrains.jetpass.sequence.impl;

public interface TransformFunction<S, T> {
  T transform(S element);
}
