/*
 * Deprecated remote data-access object for spaces. It keeps RemoteNamedMutableDAO's client hooks
 * and adds archive filtering, resource membership and a cached global space. The filter() override
 * asks the client for archived spaces too, and getAllItems() drops archived ones unless
 * getAllItems(true) is called. The id of the global space is cached in a volatile field. doSync
 * clears it before the base sync, so the next getGlobal call asks the server again.
 */
package jetbrains.jetpass.dao.remote.api.security;

import jetbrains.jetpass.api.security.Space;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.client.accounts.Partial;
import jetbrains.jetpass.client.accounts.SpaceClient;
import jetbrains.jetpass.dao.api.DataAccessException;
import jetbrains.jetpass.dao.api.security.SpaceDAO;
import jetbrains.jetpass.dao.remote.api.RemoteNamedMutableDAO;
import jetbrains.jetpass.rest.dto.SpaceJSON;
import jetbrains.jetpass.sequence.Sequence;
import jetbrains.jetpass.sequence.impl.FilterFunction;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

import org.jetbrains.annotations.Nullable;

@Deprecated
public class RemoteSpaceDAO extends RemoteNamedMutableDAO<Space, SpaceJSON, Partial.Space> implements SpaceDAO {

  /**
   * Cached id of the global space; null means it has not been fetched yet or was cleared by the
   * last sync.
   */
  private volatile String globalSpaceId = null;

  private SpaceClient myClient;

  @Deprecated
  public RemoteSpaceDAO() {
    super(Partial.space(Partial.Space.ID, Partial.Space.NAME));
  }

  protected Page<SpaceJSON> fetchPage(BaseFilter filter, FieldPartial<Partial.Space> partial) {
    return (Page) getClient().getSpacePage(filter, partial);
  }

  @Override
  public Sequence<Space> getAllItems() {
    return getAllItems(false);
  }

  public Sequence<Space> getAllItems(boolean withArchived) {
    // The archived check is applied here to the loaded items; with withArchived true the full
    // sequence is returned unchanged.
    final Sequence<Space> all = super.getAllItems();
    return withArchived ? all : all.where(new FilterFunction<Space>() {
      public boolean matches(Space it) {
        return !it.isArchived();
      }
    });
  }

  protected BaseFilter filter() {
    return (BaseFilter) SpaceClient.filter().archived(true);
  }

  protected SpaceJSON fetchItem(String id, FieldPartial<Partial.Space> partial) {
    return getClient().getSpace(id, partial);
  }

  protected FieldPartial<Partial.Space> createPartial(String fieldName) {
    return Partial.space(new Partial.Space(fieldName));
  }

  protected SpaceJSON doCreate(SpaceJSON json, FieldPartial<Partial.Space> partial) {
    return getClient().createSpace(json, partial);
  }

  protected void doUpdate(String id, SpaceJSON change) {
    getClient().updateSpace(id, change);
  }

  protected void doDelete(String id, @Nullable String successor) {
    getClient().deleteSpace(id, successor);
  }

  public void removeResource(String spaceId, String resourceId) throws DataAccessException {
    // Both the space and the resource are looked up before the removal call, and the local data is
    // synced afterwards.
    getNotNull(spaceId);
    getRemoteAPI().getResourceDAO().getNotNull(resourceId);
    getClient().getResourcesClient(spaceId).removeResource(resourceId);
    getRemoteAPI().syncNow();
  }

  public void addResource(String spaceId, String resourceId) throws DataAccessException {
    getNotNull(spaceId);
    RemoteResourceDAO resourceDAO = getRemoteAPI().getResourceDAO();
    // Only the space is looked up here; the resource goes as an id-only reference from the
    // resource DAO.
    getClient().getResourcesClient(spaceId).addResource(resourceDAO.toJSON(resourceId), resourceDAO.getDefaultPartial());
    getRemoteAPI().syncNow();
  }

  @Override
  protected void doSync(long syncStartTime) {
    // Clearing the id first makes the next getGlobal fetch it again after the data is reloaded.
    globalSpaceId = null;
    super.doSync(syncStartTime);
  }

  public Space getGlobal() {
    // Reads the volatile field once into a local. When it is null, concurrent callers may each
    // fetch and store the id.
    String id = globalSpaceId;
    if (id == null) {
      globalSpaceId = id = getClient().global(_partial).getId();
    }

    // The space itself comes from get, so only its id is cached.
    return get(id);
  }

  protected SpaceJSON toJSON(Space item) {
    return item instanceof SpaceJSON ? (SpaceJSON)item : new SpaceJSON(item);
  }
  
  public SpaceClient getClient() {
    return myClient;
  }

  public void setClient(SpaceClient value) {
    myClient = value;
  }
}
