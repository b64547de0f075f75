// Stand-in for the accounts server's client library: the client of the user groups.
package jetbrains.jetpass.client.accounts;

import java.util.Arrays;
import java.util.Collections;

import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.rest.dto.BaseJSON;
import jetbrains.jetpass.rest.dto.ProjectJSON;
import jetbrains.jetpass.rest.dto.UserGroupJSON;
import jetbrains.jetpass.rest.dto.UserJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

/**
 * Works on the in-memory server. Every partial argument is ignored here, though in the library it
 * selects which fields come back. This holds for root, merge and the subgroup and user clients as
 * well, so answers are never trimmed to the requested fields.
 */
public class UserGroupClient extends ItemClient<UserGroupJSON> {

  public UserGroupClient(AccountsServer server, String author) {
    super(server, author, UserGroupJSON.class);
  }

  public Page<UserGroupJSON> getUserGroupPage(BaseFilter filter, FieldPartial<?> partial) {
    return page(filter);
  }

  public UserGroupJSON getUserGroup(String id, FieldPartial<?> partial) {
    return get(id);
  }

  public UserGroupJSON createUserGroup(UserGroupJSON json, FieldPartial<?> partial) {
    return create(json);
  }

  public void updateUserGroup(String id, UserGroupJSON change) {
    update(id, change);
  }

  public void deleteUserGroup(String id, String successor) {
    delete(id, successor);
  }

  public RolesClient getRolesClient(String id) {
    return new RolesClient(myServer, myAuthor, UserGroupJSON.class, id);
  }

  public RolesClient getProjectrolesClient(String id) {
    return getRolesClient(id);
  }

  /**
   * The group that every user is a member of.
   */
  public UserGroupJSON root(FieldPartial<?> partial) {
    return get(myServer.getRootGroupId());
  }

  public UserGroupJSON merge(String name, String description, Boolean autoJoin, String projectId, String parentGroupId, UserGroupJSON[] groups, FieldPartial<?> partial) {
    synchronized (myServer) {
      UserGroupJSON merged = myServer.merge(myAuthor, UserGroupJSON.class, groups);
      UserGroupJSON change = new UserGroupJSON();
      change.setName(name);
      change.setDescription(description);
      change.setAutoJoin(autoJoin);
      change.setProject(projectId == null ? null : BaseJSON.reference(ProjectJSON.class, myServer.master(ProjectJSON.class, projectId).getId()));
      update(merged.getId(), change);
      if (parentGroupId != null) {
        getSubgroupsClient(parentGroupId).addSubgroup(merged, partial);
      }
      return get(merged.getId());
    }
  }

  public SubgroupsClient getSubgroupsClient(String id) {
    return new SubgroupsClient(id);
  }

  public UsersClient getUsersClient(String id) {
    return new UsersClient(id);
  }

  public class SubgroupsClient {
    private final String myParentId;

    private SubgroupsClient(String parentId) {
      myParentId = parentId;
    }

    public void addSubgroup(UserGroupJSON child, FieldPartial<?> partial) {
      synchronized (myServer) {
        UserGroupJSON parent = myServer.master(UserGroupJSON.class, myParentId);
        setParent(myServer.<UserGroupJSON>master(UserGroupJSON.class, child.getId()), BaseJSON.reference(UserGroupJSON.class, parent.getId()), parent);
      }
    }

    public void removeSubgroup(String childId) {
      synchronized (myServer) {
        UserGroupJSON parent = myServer.master(UserGroupJSON.class, myParentId);
        UserGroupJSON child = myServer.master(UserGroupJSON.class, childId);
        if (child.getParent() == null || !child.getParent().getId().equals(parent.getId())) {
          throw AccountsServer.error(404, "Group " + childId + " is not a subgroup of " + myParentId);
        }
        setParent(child, null, parent);
      }
    }

    /**
     * The former parent, when another, changes too.
     */
    private void setParent(UserGroupJSON child, UserGroupJSON reference, UserGroupJSON parent) {
      UserGroupJSON former = child.getParent();
      child.setParent(reference);
      myServer.changed(myAuthor, child, Collections.singletonList("parent"));
      myServer.changed(myAuthor, parent, Arrays.asList("subgroups", "users"));
      if (former != null && !former.getId().equals(parent.getId())) {
        myServer.changed(myAuthor, myServer.master(UserGroupJSON.class, former.getId()), Arrays.asList("subgroups", "users"));
      }
    }
  }

  public class UsersClient {
    private final String myGroupId;

    private UsersClient(String groupId) {
      myGroupId = groupId;
    }

    public void addUser(UserJSON user, FieldPartial<?> partial) {
      myServer.join(myAuthor, user.getId(), myGroupId, true);
    }

    public void removeUser(String userId) {
      myServer.join(myAuthor, userId, myGroupId, false);
    }
  }
}
