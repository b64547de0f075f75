// Stand-in for the accounts server's client library: the client of the spaces.
package jetbrains.jetpass.client.accounts;

import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.rest.dto.SpaceJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

/**
 * Works on the in-memory server. The partial arguments are ignored, unlike the library, where they
 * pick the returned fields.
 */
@Deprecated
public class SpaceClient extends ItemClient<SpaceJSON> {

  public SpaceClient(AccountsServer server, String author) {
    super(server, author, SpaceJSON.class);
  }

  public static BaseFilter<BaseFilter> filter() {
    return new BaseFilter<BaseFilter>();
  }

  public Page<SpaceJSON> getSpacePage(BaseFilter filter, FieldPartial<?> partial) {
    return page(filter);
  }

  public SpaceJSON getSpace(String id, FieldPartial<?> partial) {
    return get(id);
  }

  public SpaceJSON createSpace(SpaceJSON json, FieldPartial<?> partial) {
    return create(json);
  }

  public void updateSpace(String id, SpaceJSON change) {
    update(id, change);
  }

  public void deleteSpace(String id, String successor) {
    delete(id, successor);
  }

  public ResourceLinkClient getResourcesClient(String id) {
    return new ResourceLinkClient(myServer, myAuthor, SpaceJSON.class, id);
  }

  public SpaceJSON global(FieldPartial<?> partial) {
    return get(myServer.getGlobalSpaceId());
  }
}
