/*
 * Deprecated remote DAO for space roles. It extends RemoteDAO rather than the mutable base and
 * supplies the fetch hooks and JSON conversion, with no create, update or delete hooks. Every
 * client call goes to the SpaceRoleClient that was set through setClient.
 */
package jetbrains.jetpass.dao.remote.api.security;

import jetbrains.jetpass.api.security.SpaceRole;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.client.accounts.Partial;
import jetbrains.jetpass.client.accounts.SpaceRoleClient;
import jetbrains.jetpass.dao.api.security.SpaceRoleDAO;
import jetbrains.jetpass.dao.remote.api.RemoteDAO;
import jetbrains.jetpass.rest.dto.SpaceRoleJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

@Deprecated
public class RemoteSpaceRoleDAO extends RemoteDAO<SpaceRole, SpaceRoleJSON, Partial.SpaceRole> implements SpaceRoleDAO {
  private SpaceRoleClient myClient;

  @Deprecated
  public RemoteSpaceRoleDAO() {
    // The default partial holds the space role id plus only the ids of its role and of its space.
    super(Partial.spaceRole(Partial.SpaceRole.ID, Partial.SpaceRole.ROLE(Partial.Role.ID), Partial.SpaceRole.SPACE(Partial.Space.ID)));
  }

  protected Page<SpaceRoleJSON> fetchPage(BaseFilter filter, FieldPartial<Partial.SpaceRole> partial) {
    // The raw Page cast returns the client's page as a Page of SpaceRoleJSON without checking the
    // element type.
    return (Page) getClient().getSpaceRolePage(filter, partial);
  }

  protected SpaceRoleJSON fetchItem(String id, FieldPartial<Partial.SpaceRole> partial) {
    return getClient().getSpaceRole(id, partial);
  }

  protected FieldPartial<Partial.SpaceRole> createPartial(String fieldName) {
    return Partial.spaceRole(new Partial.SpaceRole(fieldName));
  }

  protected SpaceRoleJSON toJSON(SpaceRole item) {
    // Reuses the item when it already is a SpaceRoleJSON; otherwise it builds a new one from it.
    return item instanceof SpaceRoleJSON ? (SpaceRoleJSON)item : new SpaceRoleJSON(item);
  }

  public SpaceRoleClient getClient() {
    return myClient;
  }

  public void setClient(SpaceRoleClient value) {
    myClient = value;
  }
}
