// Stand-in for the accounts server's client library: the client of the event feed.
package jetbrains.jetpass.client.accounts;

import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.rest.dto.EventJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

public class EventClient extends ItemClient<EventJSON> {

  public EventClient(AccountsServer server, String author) {
    super(server, author, EventJSON.class);
  }

  public Page<EventJSON> getEventPage(BaseFilter filter, FieldPartial<?> partial) {
    return page(filter);
  }

  public EventJSON getEvent(String id, FieldPartial<?> partial) {
    return get(id);
  }
}
