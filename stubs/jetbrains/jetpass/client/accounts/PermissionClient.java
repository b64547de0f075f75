// Stand-in for the accounts server's client library: the client of the permissions.
package jetbrains.jetpass.client.accounts;

import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.rest.dto.PermissionJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

public class PermissionClient extends ItemClient<PermissionJSON> {

  public PermissionClient(AccountsServer server, String author) {
    super(server, author, PermissionJSON.class);
  }

  public Page<PermissionJSON> getPermissionPage(BaseFilter filter, FieldPartial<?> partial) {
    // The partial is ignored and whole permissions return; the Hub client sends it as the fields
    // parameter.
    return page(filter);
  }

  public PermissionJSON getPermission(String id, FieldPartial<?> partial) {
    return get(id);
  }

  public PermissionJSON createPermission(PermissionJSON json, FieldPartial<?> partial) {
    return create(json);
  }

  public void updatePermission(String id, PermissionJSON change) {
    update(id, change);
  }

  public void deletePermission(String id) {
    delete(id, null);
  }
}
