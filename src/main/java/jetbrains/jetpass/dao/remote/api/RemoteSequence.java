/*
 * Wraps a DAO filter as a sequence. Every iteration opens a new remote iterator for the filter
 * with the DAO's partial, and each fetched DTO passes through dao.put, so callers receive the
 * store-backed proxy item. query and orderBy return new sequences built from a fresh DAO filter
 * rather than changing this one.
 */
package jetbrains.jetpass.dao.remote.api;

import java.util.Iterator;

import jetbrains.jetpass.api.IdItem;
import jetbrains.jetpass.client.BaseField;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.sequence.Sequence;
import jetbrains.jetpass.sequence.impl.IterableSequence;
import jetbrains.jetpass.sequence.iter.TransformIterator;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.OrderBy;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.SortOrder;

import org.jetbrains.annotations.NotNull;

public class RemoteSequence<I extends IdItem, J extends I> extends IterableSequence<I> {
  private RemoteDAO<I, J, ?> dao;
  private BaseFilter filter;

  public RemoteSequence(@NotNull final RemoteDAO<I, J, BaseField> dao, @NotNull final BaseFilter filter) {
    super(new Iterable<I>() {
      @Override
      public Iterator<I> iterator(){
        return new TransformIterator<J, I>(dao.createIterator(filter, dao._partial)) {
          @Override
          protected I transform(J item) {
            return dao.put(item).getItem();
          }
        };
      }
    });

    this.dao = dao;
    this.filter = filter;
  }

  public RemoteSequence(@NotNull RemoteDAO<I, J, BaseField> dao) {
    this(dao, dao.filter());
  }

  public Sequence<I> query(String query) {
    // A new query replaces the current one rather than combining with it, while the current
    // ordering is kept.
    return new RemoteSequence<I, J>((RemoteDAO<I, J, BaseField>) dao, dao.filter().query(query).orderBy(filter.getOrderBy()));
  }

  @Override
  public Sequence<I> orderBy(String fieldName, Boolean ascending) {
    // null gives DEFAULT, true gives ASCENDING and false gives DESCENDING. The existing query is
    // kept and any previous ordering is replaced.
    SortOrder order = ascending == null ? SortOrder.DEFAULT : ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING;
    return new RemoteSequence<I, J>((RemoteDAO<I, J, BaseField>) dao, dao.filter().query(filter.getQuery()).orderBy(new OrderBy(fieldName, order)));
  }
}
