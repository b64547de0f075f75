/*
 * One shared, always empty sequence over an empty list. The unchecked cast lets that single
 * instance serve every element type.
 */
package jetbrains.jetpass.sequence.impl;

import java.util.Collections;

/**
 * The sequence without elements.
 */
public class EmptySequence<T> extends ListSequence<T> {
  private static final EmptySequence<Object> INSTANCE = new EmptySequence<Object>();

  private EmptySequence() {
    super(Collections.<T>emptyList());
  }

  @SuppressWarnings("unchecked")
  public static <T> EmptySequence<T> getInstance() {
    return (EmptySequence<T>) INSTANCE;
  }
}
