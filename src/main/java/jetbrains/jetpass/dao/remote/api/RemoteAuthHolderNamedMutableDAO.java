/*
 * Adds role management and permission checks to a remote DAO of authority holders. A role change
 * first checks the holder with getNotNull, then passes the HTTP call to an abstract doCreateRole
 * or doDeleteRole. A WebApplicationException from that call becomes a DataAccessException through
 * wrapClientException, and syncNow is called on the RemoteAPI afterwards. Permission checks build
 * a PermissionQuery in the subclass and hand it to the RemoteAPI's permission cache, so these
 * methods make no request of their own.
 */
package jetbrains.jetpass.dao.remote.api;

import javax.ws.rs.WebApplicationException;

import jetbrains.jetpass.api.authority.AuthorityHolder;
import jetbrains.jetpass.api.security.Permission;
import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.ProjectRole;
import jetbrains.jetpass.api.security.Resource;
import jetbrains.jetpass.api.security.Space;
import jetbrains.jetpass.api.security.SpaceRole;
import jetbrains.jetpass.client.BaseField;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.client.accounts.Partial;
import jetbrains.jetpass.dao.api.DataAccessException;
import jetbrains.jetpass.dao.api.authority.AuthorityHolderDAO;
import jetbrains.jetpass.dao.api.permissionCache.PermissionQuery;
import jetbrains.jetpass.dao.remote.api.security.RemoteProjectRoleDAO;
import jetbrains.jetpass.dao.remote.api.security.RemoteSpaceRoleDAO;
import jetbrains.jetpass.rest.dto.ProjectRoleJSON;
import jetbrains.jetpass.rest.dto.SpaceRoleJSON;

import org.jetbrains.annotations.Nullable;

public abstract class RemoteAuthHolderNamedMutableDAO<I extends AuthorityHolder, J extends I, F extends BaseField> extends RemoteNamedMutableDAO<I, J, F> implements AuthorityHolderDAO<I> {

  /**
   * The create request asks only for the role ID, because the full role is read afterwards through
   * the role DAO.
   */
  @Deprecated private FieldPartial<Partial.SpaceRole> spaceRolePartial = Partial.spaceRole(Partial.SpaceRole.ID);
  private FieldPartial<Partial.ProjectRole> projectRolePartial = Partial.projectRole(Partial.ProjectRole.ID);

  public RemoteAuthHolderNamedMutableDAO(FieldPartial<F> minimalPartial) {
    super(minimalPartial);
  }

  @Deprecated
  public SpaceRole addRole(String authorityHolderId, SpaceRole spaceRole) throws DataAccessException {
    // An unknown holder throws ItemNotFoundException before any request is sent.
    getNotNull(authorityHolderId);

    RemoteSpaceRoleDAO spaceRoleDAO = getRemoteAPI().getSpaceRoleDAO();
    SpaceRoleJSON added;
    try {
      added = doCreateRole(authorityHolderId, toJSON(spaceRole), spaceRolePartial);
    } catch(WebApplicationException ex) {
      // The status is mapped here: for example, a 404 becomes ItemNotFoundException for this DAO's
      // item type with the holder id, and a 400 becomes a DataWriteException.
      throw wrapClientException(ex, authorityHolderId);
    }

    getRemoteAPI().syncNow();
    return spaceRoleDAO.get(added.getId());
  }

  public ProjectRole addRole(final String authorityHolderId, final ProjectRole projectRole) throws DataAccessException {
    getNotNull(authorityHolderId);

    RemoteProjectRoleDAO projectRoleDAO = getRemoteAPI().getProjectRoleDAO();
    ProjectRoleJSON added;
    try {
      added = doCreateRole(authorityHolderId, toJSON(projectRole), projectRolePartial);
    } catch(WebApplicationException ex) {
      throw wrapClientException(ex, authorityHolderId);
    }

    // The returned role is looked up by the created id in the project role DAO after syncNow, not
    // taken from the ID-only create response.
    getRemoteAPI().syncNow();
    return projectRoleDAO.get(added.getId());
  }

  public void removeRole(final String authorityHolderId, final String projectRoleId) throws DataAccessException {
    getNotNull(authorityHolderId);

    // Resolving the role first makes an unknown role id fail with ItemNotFoundException before the
    // delete request; only its id is used after that.
    final ProjectRole role = getRemoteAPI().getProjectRoleDAO().getNotNull(projectRoleId);
    try {
      doDeleteRole(authorityHolderId, role.getId());
    } catch(WebApplicationException ex) {
      throw wrapClientException(ex, authorityHolderId);
    }

    getRemoteAPI().syncNow();
  }

  @Override
  public boolean hasPermission(String authorityHolderId, @Nullable Permission permission, @Nullable Resource resource) {
    // The resource, space and project overloads differ only in which permission cache overload
    // receives the subclass's query.
    return getRemoteAPI().getPermissionCache().hasPermission(getPermissionQuery(authorityHolderId), permission, resource);
  }

  public boolean hasPermission(String authorityHolderId, @Nullable Permission permission, @Nullable Space space) {
    return getRemoteAPI().getPermissionCache().hasPermission(getPermissionQuery(authorityHolderId), permission, space);
  }

  @Override
  public boolean hasPermission(String authorityHolderId, @Nullable Permission permission, @Nullable Project project) {
    return getRemoteAPI().getPermissionCache().hasPermission(getPermissionQuery(authorityHolderId), permission, project);
  }

  /**
   * Subclasses build the query that identifies the holder to the permission cache.
   */
  public abstract PermissionQuery getPermissionQuery(String authorityHolderId);

  @Deprecated
  protected abstract SpaceRoleJSON doCreateRole(String authorityHolderId, SpaceRoleJSON spaceRole, FieldPartial<Partial.SpaceRole> partial);

  protected abstract ProjectRoleJSON doCreateRole(final String authorityHolderId, final ProjectRoleJSON projectRole, final FieldPartial<Partial.ProjectRole> projectRolePartial);

  protected abstract void doDeleteRole(final String authorityHolderId, final String projectRoleId);

  @Deprecated
  protected SpaceRoleJSON toJSON(SpaceRole spaceRole) {
    // An existing SpaceRoleJSON is passed on as it is, and any other SpaceRole is copied into a
    // new one.
    return spaceRole instanceof SpaceRoleJSON ? (SpaceRoleJSON) spaceRole : new SpaceRoleJSON(spaceRole);
  }

  protected ProjectRoleJSON toJSON(ProjectRole projectRole) {
    return projectRole instanceof ProjectRoleJSON ? (ProjectRoleJSON) projectRole : new ProjectRoleJSON(projectRole);
  }
}
