/*
 * Adds name lookup to a mutable remote DAO by filtering all items on the client side with exact
 * equals comparison of names.
 */
package jetbrains.jetpass.dao.remote.api;

import jetbrains.jetpass.api.NamedItem;
import jetbrains.jetpass.client.BaseField;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.dao.api.NamedDAO;
import jetbrains.jetpass.sequence.Sequence;
import jetbrains.jetpass.sequence.impl.FilterFunction;

import org.jetbrains.annotations.Nullable;

public abstract class RemoteNamedMutableDAO<I extends NamedItem, J extends I , F extends BaseField> extends RemoteMutableDAO<I, J, F> implements NamedDAO<I> {

  public RemoteNamedMutableDAO(FieldPartial<F> minimalPartial) {
    super(minimalPartial);
  }

  @Nullable
  public Sequence<I> getByName(final String name) {
    ConstraintsUtil.checkNotEmpty(name, "Name");
    return getAllItems().where(new FilterFunction<I>() {
      @Override
      public boolean matches(I it) {
        return areEqual(name, it.getName());
      }
    });
  }

  @Nullable
  public I getFirstByName(String name) {
    return getByName(name).first();
  }

  /**
   * Null-safe equality: a null a matches only a null b, so items with a null name match only a
   * null search name.
   */
  private static boolean areEqual(Object a, Object b) {
    return a != null ? a.equals(b) : a == b;
  }


}
