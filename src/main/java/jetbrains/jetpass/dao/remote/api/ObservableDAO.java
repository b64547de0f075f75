/*
 * Gives access to the listeners attached to a DAO whose items are IdItems.
 */
package jetbrains.jetpass.dao.remote.api;

import java.util.List;

import jetbrains.jetpass.api.IdItem;
import jetbrains.jetpass.dao.api.Listener;

public interface ObservableDAO<I extends IdItem> {

  List<Listener<I>> getListeners();
}
