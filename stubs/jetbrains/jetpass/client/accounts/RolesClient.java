// Stand-in for the accounts server's client library: the project roles and space roles of a user, group or service.
package jetbrains.jetpass.client.accounts;

import jetbrains.jetpass.api.IdItem;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.rest.dto.BaseJSON;
import jetbrains.jetpass.rest.dto.ItemJSON;
import jetbrains.jetpass.rest.dto.ProjectJSON;
import jetbrains.jetpass.rest.dto.ProjectRoleJSON;
import jetbrains.jetpass.rest.dto.RoleJSON;
import jetbrains.jetpass.rest.dto.SpaceJSON;
import jetbrains.jetpass.rest.dto.SpaceRoleJSON;

/**
 * Works on the in-memory server rather than a remote one. Every partial argument is ignored here,
 * though in the library it picks the fields of the answer, so answers are not cut down to the
 * requested fields.
 */
public class RolesClient extends BaseClient {
  private final Class<?> myHolderKind;
  private final String myHolderId;

  public RolesClient(AccountsServer server, String author, Class<?> holderKind, String holderId) {
    super(server, author);
    myHolderKind = holderKind;
    myHolderId = holderId;
  }

  public ProjectRoleJSON addProjectRole(ProjectRoleJSON projectRole, FieldPartial<?> partial) {
    return give(projectRole, "projectRoles", projectRole.getRole(), projectRole.getProject(), ProjectJSON.class);
  }

  @Deprecated
  public SpaceRoleJSON addRole(SpaceRoleJSON spaceRole, FieldPartial<?> partial) {
    return give(spaceRole, "roles", spaceRole.getRole(), spaceRole.getSpace(), SpaceJSON.class);
  }

  /**
   * Takes away the project role or space role with this id.
   */
  public void removeRole(String roleId) {
    synchronized (myServer) {
      ItemJSON holder = myServer.master(myHolderKind, myHolderId);
      for (String field : new String[]{"projectRoles", "roles"}) {
        for (IdItem held : (Iterable<IdItem>) BaseJSON.read(holder, field)) {
          if (held.getId().equals(roleId)) {
            myServer.remove(myAuthor, myServer.master(field.equals("roles") ? SpaceRoleJSON.class : ProjectRoleJSON.class, roleId));
            return;
          }
        }
      }
      throw AccountsServer.error(404, "Role " + roleId + " is not held by " + myHolderId);
    }
  }

  private <J extends ItemJSON> J give(J heldRole, String field, RoleJSON role, ItemJSON target, Class<?> targetKind) {
    synchronized (myServer) {
      myServer.master(myHolderKind, myHolderId);
      if (role == null || target == null) {
        throw AccountsServer.error(400, "Role and target are required");
      }
      myServer.master(RoleJSON.class, role.getId());
      myServer.master(targetKind, target.getId());
      J created = myServer.create(myAuthor, heldRole);
      myServer.link(myAuthor, myHolderKind, myHolderId, field, heldRole.getClass(), created.getId(), true);
      return created;
    }
  }
}
