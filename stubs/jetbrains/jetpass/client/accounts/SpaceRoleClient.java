// Stand-in for the accounts server's client library: the client of the space roles.
package jetbrains.jetpass.client.accounts;

import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.rest.dto.SpaceRoleJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

/**
 * Each partial argument is ignored, unlike the library, where it selects fields.
 */
public class SpaceRoleClient extends ItemClient<SpaceRoleJSON> {

  public SpaceRoleClient(AccountsServer server, String author) {
    super(server, author, SpaceRoleJSON.class);
  }

  public Page<SpaceRoleJSON> getSpaceRolePage(BaseFilter filter, FieldPartial<?> partial) {
    return page(filter);
  }

  public SpaceRoleJSON getSpaceRole(String id, FieldPartial<?> partial) {
    return get(id);
  }
}
