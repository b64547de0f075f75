package jetbrains.jetpass.dao.api;

import jetbrains.jetpass.api.IdItem;
import jetbrains.jetpass.api.event.Event;

/**
 * Told of the events that a sync brings for the items of one DAO.
 */
public interface Listener<I extends IdItem> {
  void added(Event event);

  void updated(Event event);

  void removed(Event event);
}
