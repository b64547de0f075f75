// Stand-in for the accounts server's client library: the client of the projects.
package jetbrains.jetpass.client.accounts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jetbrains.jetpass.api.authority.AuthorityHolder;
import jetbrains.jetpass.api.security.ProjectRole;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.rest.dto.BaseJSON;
import jetbrains.jetpass.rest.dto.ItemJSON;
import jetbrains.jetpass.rest.dto.ProjectJSON;
import jetbrains.jetpass.rest.dto.ProjectRoleJSON;
import jetbrains.jetpass.rest.dto.RoleJSON;
import jetbrains.jetpass.rest.dto.TeamJSON;
import jetbrains.jetpass.rest.dto.UserGroupJSON;
import jetbrains.jetpass.rest.dto.UserJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

public class ProjectClient extends ItemClient<ProjectJSON> {

  public ProjectClient(AccountsServer server, String author) {
    super(server, author, ProjectJSON.class);
  }

  public static BaseFilter<BaseFilter> filter() {
    return new BaseFilter<BaseFilter>();
  }

  /**
   * As in the other clients of this stub, the partial is ignored and whole projects come back,
   * unlike the library's client, which asks the server for only the named fields.
   */
  public Page<ProjectJSON> getProjectPage(BaseFilter filter, FieldPartial<?> partial) {
    return page(filter);
  }

  public ProjectJSON getProject(String id, FieldPartial<?> partial) {
    return get(id);
  }

  public ProjectJSON createProject(ProjectJSON json, FieldPartial<?> partial) {
    return create(json);
  }

  public void updateProject(String id, ProjectJSON change) {
    update(id, change);
  }

  public void deleteProject(String id, String successor) {
    delete(id, successor);
  }

  public ResourceLinkClient getResourcesClient(String id) {
    return new ResourceLinkClient(myServer, myAuthor, ProjectJSON.class, id);
  }

  public ProjectJSON global(FieldPartial<?> partial) {
    return get(myServer.getGlobalProjectId());
  }

  public ProjectJSON merge(String key, String name, String description, Boolean archived, ProjectJSON[] projects, FieldPartial<?> partial) {
    synchronized (myServer) {
      ProjectJSON merged = myServer.merge(myAuthor, ProjectJSON.class, projects);
      ProjectJSON change = new ProjectJSON();
      change.setKey(key);
      change.setName(name);
      change.setDescription(description);
      change.setArchived(archived);
      update(merged.getId(), change);
      return get(merged.getId());
    }
  }

  public TeamClient getTeamsClient(String id) {
    return new TeamClient(myServer, myAuthor, id);
  }

  /**
   * A team of a project is one role held in it, with the users and groups that hold it there.
   */
  public static class TeamClient extends BaseClient {
    private final String myProjectId;

    private TeamClient(AccountsServer server, String author, String projectId) {
      super(server, author);
      myProjectId = projectId;
    }

    public Page<TeamJSON> getTeamPage(Filter filter, FieldPartial<?> partial) {
      return AccountsServer.pageOf(new ArrayList<TeamJSON>(teams().values()), filter);
    }

    public TeamJSON getTeam(String roleId, FieldPartial<?> partial) {
      TeamJSON team = teams().get(roleId);
      if (team == null) {
        throw AccountsServer.error(404, "No team of role " + roleId + " in project " + myProjectId);
      }
      return team;
    }

    /**
     * Gives the team's role in the project to the team's users and groups.
     */
    public TeamJSON addTeam(TeamJSON team, FieldPartial<?> partial) {
      synchronized (myServer) {
        String roleId = myServer.master(RoleJSON.class, team.getRole().getId()).getId();
        Map<String, TeamJSON> teams = teams();
        for (ItemJSON holder : holders(team)) {
          TeamJSON current = teams.get(roleId);
          if (current == null || AccountsServer.indexOf(holder instanceof UserJSON ? current.getUsers() : current.getGroups(), holder.getId()) < 0) {
            ProjectRoleJSON projectRole = new ProjectRoleJSON();
            projectRole.setRole(BaseJSON.reference(RoleJSON.class, roleId));
            projectRole.setProject(BaseJSON.reference(ProjectJSON.class, myProjectId));
            new RolesClient(myServer, myAuthor, holder.getClass(), holder.getId()).addProjectRole(projectRole, null);
          }
        }
        return getTeam(roleId, partial);
      }
    }

    private List<ItemJSON> holders(TeamJSON team) {
      List<ItemJSON> holders = new ArrayList<ItemJSON>();
      for (UserJSON user : team.getUsers() == null ? new ArrayList<UserJSON>() : team.getUsers()) {
        holders.add(myServer.master(UserJSON.class, user.getId()));
      }
      for (UserGroupJSON group : team.getGroups() == null ? new ArrayList<UserGroupJSON>() : team.getGroups()) {
        holders.add(myServer.master(UserGroupJSON.class, group.getId()));
      }
      return holders;
    }

    private Map<String, TeamJSON> teams() {
      synchronized (myServer) {
        String projectId = myServer.master(ProjectJSON.class, myProjectId).getId();
        Map<String, TeamJSON> teams = new LinkedHashMap<String, TeamJSON>();
        List<ItemJSON> holders = new ArrayList<ItemJSON>(myServer.all(UserJSON.class));
        holders.addAll(myServer.all(UserGroupJSON.class));
        for (ItemJSON holder : holders) {
          for (ProjectRole held : ((AuthorityHolder) holder).getProjectRoles()) {
            ProjectRoleJSON projectRole = myServer.get(ProjectRoleJSON.class, held.getId());
            if (projectRole != null && projectRole.getProject().getId().equals(projectId)) {
              TeamJSON team = teams.get(projectRole.getRole().getId());
              if (team == null) {
                team = new TeamJSON();
                team.setRole(BaseJSON.reference(RoleJSON.class, projectRole.getRole().getId()));
                team.setUsers(new ArrayList<UserJSON>());
                team.setGroups(new ArrayList<UserGroupJSON>());
                teams.put(projectRole.getRole().getId(), team);
              }
              List<ItemJSON> members = (List<ItemJSON>) (List<?>) (holder instanceof UserJSON ? team.getUsers() : team.getGroups());
              if (AccountsServer.indexOf(members, holder.getId()) < 0) {
                members.add(BaseJSON.reference(holder.getClass(), holder.getId()));
              }
            }
          }
        }
        return teams;
      }
    }

    public static class Filter extends BaseFilter<Filter> {
    }

    public static Filter filter() {
      return new Filter();
    }
  }
}
