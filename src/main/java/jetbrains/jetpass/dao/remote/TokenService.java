/*
 * Validates OAuth access tokens through the RemoteAPI client and answers whether a token's owner
 * holds a permission on a resource or project. hasPermission resolves the token to a user id or a
 * service client id. An empty token can resolve to the guest user's id when the guest flag is set.
 * buildQuery picks a matching permission query, and DAOPermissionQuery resolves ids into entities
 * through the RemoteAPI DAOs.
 */
package jetbrains.jetpass.dao.remote;

import com.intellij.hub.auth.InvalidTokenException;
import com.intellij.hub.auth.oauth2.token.AccessToken;

import jetbrains.jetpass.api.security.Resource;
import jetbrains.jetpass.dao.api.authority.AuthorityHolderDAO;
import jetbrains.jetpass.dao.remote.api.RemoteAPI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TokenService {

  private final boolean treatEmptyTokenAsGuest;

  private final RemoteAPI api;

  public TokenService(boolean treatEmptyTokenAsGuest, @NotNull RemoteAPI api) {
    this.treatEmptyTokenAsGuest = treatEmptyTokenAsGuest;
    this.api = api;
  }

  @Nullable
  public AccessToken checkToken(@Nullable String token) throws InvalidTokenException {
    // Validation is delegated to the OAuth request validator of the RemoteAPI's client. Rejected
    // tokens surface as InvalidTokenException.
    return api.getClient().getOAuthRequestValidator().getAccessToken(token);
  }

  public boolean hasPermission(@Nullable String token, String permissionId, String resourceOrProjectId) {
    String userId = null;
    String serviceId = null;
    // Null and "" are treated alike. The guest fallback applies only when the flag is on; with it
    // off, an empty token goes through checkToken like any other.
    if((token == null || token.length() == 0) && treatEmptyTokenAsGuest) {
      userId = api.getUserDAO().getGuest().getId();
    } else {
      try {
        AccessToken t = checkToken(token);
        // Both the user and the client id are kept, and buildQuery prefers the user id when it is
        // non-null.
        userId = t.getUser();
        serviceId = t.getClient();
      } catch (InvalidTokenException ex) {
        // A rejected token yields false instead of propagating the exception.
        return false;
      }
    }
    return buildQuery(userId, serviceId).hasPermission(permissionId, resourceOrProjectId);
  }

  /**
   * The user id wins over the service id. With neither present, the answer is false without any
   * DAO lookup.
   */
  @NotNull
  private PermissionQuery buildQuery(@Nullable String userId, @Nullable String serviceId) {
    if(userId != null) {
      return new DAOPermissionQuery(userId, api.getUserDAO());
    } else if(serviceId != null) {
      return new DAOPermissionQuery(serviceId, api.getServiceDAO());
    } else {
      return new FalsePermissionQuery();
    }
  }

  private interface PermissionQuery {

    boolean hasPermission(String permissionId, String resourceOrProjectId);

  }

  private class DAOPermissionQuery implements PermissionQuery {

    private final String authHolderId;

    private final AuthorityHolderDAO dao;

    private DAOPermissionQuery(String authHolderId, AuthorityHolderDAO dao) {
      this.authHolderId = authHolderId;
      this.dao = dao;
    }

    @Override
    public boolean hasPermission(String permissionId, String resourceOrProjectId) {
      // The id is first looked up as a resource. Only when no resource matches is it looked up as
      // a project, with the permission resolved by id in both branches.
      Resource resource = api.getResourceDAO().get(resourceOrProjectId);
      if(resource != null) {
        return dao.hasPermission(authHolderId, api.getPermissionDAO().get(permissionId), resource);
      } else {
        return dao.hasPermission(authHolderId, api.getPermissionDAO().get(permissionId), api.getProjectDAO().get(resourceOrProjectId));
      }
    }

  }

  private class FalsePermissionQuery implements PermissionQuery {

    @Override
    public boolean hasPermission(String permissionId, String resourceOrProjectId) {
      return false;
    }

  }

}
