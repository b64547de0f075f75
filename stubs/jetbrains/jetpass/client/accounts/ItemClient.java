// Stand-in for the accounts server's client library: base of the clients of one item collection.
package jetbrains.jetpass.client.accounts;

import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.rest.dto.ItemJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

public abstract class ItemClient<J extends ItemJSON> extends BaseClient {
  protected final Class<J> myKind;

  protected ItemClient(AccountsServer server, String author, Class<J> kind) {
    super(server, author);
    myKind = kind;
  }

  protected Page<J> page(BaseFilter filter) {
    return myServer.page(myKind, filter);
  }

  protected J get(String id) {
    return myServer.get(myKind, id);
  }

  protected J create(J json) {
    return myServer.create(myAuthor, json);
  }

  protected void update(String id, J change) {
    myServer.update(myAuthor, myKind, id, change);
  }

  protected void delete(String id, String successor) {
    myServer.delete(myAuthor, myKind, id, successor);
  }
}
