// Stand-in for the accounts server's client library: the client of the resources.
package jetbrains.jetpass.client.accounts;

import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.rest.dto.ResourceJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

public class ResourceClient extends ItemClient<ResourceJSON> {

  public ResourceClient(AccountsServer server, String author) {
    super(server, author, ResourceJSON.class);
  }

  public Page<ResourceJSON> getResourcePage(BaseFilter filter, FieldPartial<?> partial) {
    // The partial is ignored; the Hub client requests only its fields.
    return page(filter);
  }

  public ResourceJSON getResource(String id, FieldPartial<?> partial) {
    return get(id);
  }

  public ResourceJSON createResource(ResourceJSON json, FieldPartial<?> partial) {
    return create(json);
  }

  public void updateResource(String id, ResourceJSON change) {
    update(id, change);
  }

  public void deleteResource(String id) {
    delete(id, null);
  }
}
