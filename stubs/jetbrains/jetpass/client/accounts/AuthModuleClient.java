// Stand-in for the accounts server's client library: the client of the auth modules.
package jetbrains.jetpass.client.accounts;

import jetbrains.jetpass.auth.module.core.rest.client.json.LoginuserdetailsJSON;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.rest.dto.AuthmoduleJSON;
import jetbrains.jetpass.rest.dto.CredentialsJSON;
import jetbrains.jetpass.rest.dto.DetailsJSON;
import jetbrains.jetpass.rest.dto.UserGroupJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

public class AuthModuleClient extends ItemClient<AuthmoduleJSON> {

  public AuthModuleClient(AccountsServer server, String author) {
    super(server, author, AuthmoduleJSON.class);
  }

  /**
   * The partial is ignored in this stub and the whole item comes back, whereas the library's
   * client sends it as the request's fields parameter so the server returns only the named fields.
   */
  public Page<AuthmoduleJSON> getAuthModulePage(BaseFilter filter, FieldPartial<?> partial) {
    return page(filter);
  }

  public AuthmoduleJSON getAuthModule(String id, FieldPartial<?> partial) {
    return get(id);
  }

  public AuthmoduleJSON createAuthModule(AuthmoduleJSON json, FieldPartial<?> partial) {
    return create(json);
  }

  public void updateAuthModule(String id, AuthmoduleJSON change) {
    update(id, change);
  }

  public void deleteAuthModule(String id) {
    delete(id, null);
  }

  /**
   * The login details of the module whose login and password match the credentials; 403 otherwise.
   */
  public DetailsJSON resolve(String moduleId, CredentialsJSON credentials, FieldPartial<?> partial) {
    synchronized (myServer) {
      String id = myServer.master(AuthmoduleJSON.class, moduleId).getId();
      for (DetailsJSON details : myServer.all(DetailsJSON.class)) {
        if (details instanceof LoginuserdetailsJSON && details.getAuthModule() != null && id.equals(details.getAuthModule().getId())
            && credentials.getUsername() != null && credentials.getUsername().equals(((LoginuserdetailsJSON) details).getLogin())
            && credentials.getPassword() != null && credentials.getPassword().equals(((LoginuserdetailsJSON) details).getPassword())) {
          return myServer.get(DetailsJSON.class, details.getId());
        }
      }
      throw AccountsServer.error(403, "Wrong login or password");
    }
  }

  public AutoJoinGroupClient getAutojoingroupsClient(String id) {
    return new AutoJoinGroupClient(myServer, myAuthor, id);
  }

  /**
   * Groups that a user joins on getting user details of the module.
   */
  public static class AutoJoinGroupClient extends LinkClient {

    private AutoJoinGroupClient(AccountsServer server, String author, String moduleId) {
      super(server, author, AuthmoduleJSON.class, moduleId, "autoJoinGroups", UserGroupJSON.class);
    }

    public void addAutoJoinGroup(UserGroupJSON group, FieldPartial<?> partial) {
      link(group.getId(), true);
    }

    public void removeAutoJoinGroup(String groupId) {
      link(groupId, false);
    }
  }
}
