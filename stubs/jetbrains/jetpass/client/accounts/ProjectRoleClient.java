// Stand-in for the accounts server's client library: the client of the project roles.
package jetbrains.jetpass.client.accounts;

import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.rest.dto.ProjectRoleJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

public class ProjectRoleClient extends ItemClient<ProjectRoleJSON> {

  public ProjectRoleClient(AccountsServer server, String author) {
    super(server, author, ProjectRoleJSON.class);
  }

  public Page<ProjectRoleJSON> getProjectRolePage(BaseFilter filter, FieldPartial<?> partial) {
    // The partial is ignored; the Hub client requests only its fields.
    return page(filter);
  }

  public ProjectRoleJSON getProjectRole(String id, FieldPartial<?> partial) {
    return get(id);
  }
}
