// Stand-in for the accounts server's client library: the client of the user details.
package jetbrains.jetpass.client.accounts;

import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.rest.dto.AuthmoduleJSON;
import jetbrains.jetpass.rest.dto.DetailsJSON;
import jetbrains.jetpass.rest.dto.UserGroupJSON;
import jetbrains.jetpass.rest.dto.UserJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

/**
 * Works on the in-memory server. Each partial argument is ignored here, though in the library it
 * picks the returned fields. createUserDetail passes it along, but nothing reads it.
 */
public class UserDetailClient extends ItemClient<DetailsJSON> {

  public UserDetailClient(AccountsServer server, String author) {
    super(server, author, DetailsJSON.class);
  }

  public Page<DetailsJSON> getUserDetailPage(BaseFilter filter, FieldPartial<?> partial) {
    return page(filter);
  }

  public DetailsJSON getUserDetail(String id, FieldPartial<?> partial) {
    return get(id);
  }

  /**
   * The user of the details joins the auto-join groups of their auth module.
   */
  public DetailsJSON createUserDetail(DetailsJSON json, FieldPartial<?> partial) {
    synchronized (myServer) {
      DetailsJSON created = create(json);
      if (created.getUser() != null && created.getAuthModule() != null) {
        AuthmoduleJSON module = myServer.master(AuthmoduleJSON.class, created.getAuthModule().getId());
        for (UserGroupJSON group : module.getAutoJoinGroups()) {
          if (!myServer.isMember(myServer.<UserJSON>master(UserJSON.class, created.getUser().getId()), group.getId())) {
            myServer.join(myAuthor, created.getUser().getId(), group.getId(), true);
          }
        }
      }
      return created;
    }
  }

  public void updateUserDetail(String id, DetailsJSON change) {
    update(id, change);
  }

  public void deleteUserDetail(String id) {
    delete(id, null);
  }
}
