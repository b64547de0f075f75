// Stand-in for the accounts server's client library: the resources of a project or space.
package jetbrains.jetpass.client.accounts;

import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.rest.dto.ResourceJSON;

public class ResourceLinkClient extends LinkClient {

  public ResourceLinkClient(AccountsServer server, String author, Class<?> ownerKind, String ownerId) {
    super(server, author, ownerKind, ownerId, "resources", ResourceJSON.class);
  }

  public void addResource(ResourceJSON resource, FieldPartial<?> partial) {
    link(resource.getId(), true);
  }

  public void removeResource(String resourceId) {
    link(resourceId, false);
  }
}
