// Stand-in for the accounts server's client library: the client of the key stores.
package jetbrains.jetpass.client.accounts;

import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.rest.dto.KeyStoreJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

public class KeyStoreClient extends ItemClient<KeyStoreJSON> {

  public KeyStoreClient(AccountsServer server, String author) {
    super(server, author, KeyStoreJSON.class);
  }

  /**
   * Ignores the partial and returns whole items; the real client requests only the named fields.
   */
  public Page<KeyStoreJSON> getKeyStorePage(BaseFilter filter, FieldPartial<?> partial) {
    return page(filter);
  }

  public KeyStoreJSON getKeyStore(String id, FieldPartial<?> partial) {
    return get(id);
  }

  public KeyStoreJSON createKeyStore(KeyStoreJSON json, FieldPartial<?> partial) {
    return create(json);
  }

  public void updateKeyStore(String id, KeyStoreJSON change) {
    update(id, change);
  }

  public void deleteKeyStore(String id) {
    delete(id, null);
  }
}
