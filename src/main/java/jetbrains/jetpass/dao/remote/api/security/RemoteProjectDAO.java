/*
 * Gives remote data access to projects, including archived state, resources, teams and merging.
 * Reads go through the inherited item sequence: every remote filter includes archived projects,
 * and getAllItems hides them unless asked not to. Calls that change related data on the server
 * (resources, merging, adding teams) then call the remote API's syncNow, so results are looked up
 * after the local store catches up. The global project's id is cached and cleared at the start of
 * each sync. Teams are fetched on demand, not stored, and their members are resolved lazily
 * through the role, user and group DAOs.
 */
package jetbrains.jetpass.dao.remote.api.security;

import java.util.List;

import javax.ws.rs.WebApplicationException;

import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.Role;
import jetbrains.jetpass.api.security.Team;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.client.accounts.Partial;
import jetbrains.jetpass.client.accounts.ProjectClient;
import jetbrains.jetpass.dao.api.DataAccessException;
import jetbrains.jetpass.dao.api.security.ProjectDAO;
import jetbrains.jetpass.dao.remote.api.RemoteNamedMutableDAO;
import jetbrains.jetpass.rest.dto.ProjectJSON;
import jetbrains.jetpass.rest.dto.TeamJSON;
import jetbrains.jetpass.rest.dto.UserGroupJSON;
import jetbrains.jetpass.rest.dto.UserJSON;
import jetbrains.jetpass.sequence.Sequence;
import jetbrains.jetpass.sequence.impl.EmptySequence;
import jetbrains.jetpass.sequence.impl.FilterFunction;
import jetbrains.jetpass.sequence.impl.IterableSequence;
import jetbrains.jetpass.sequence.impl.ListSequence;
import jetbrains.jetpass.sequence.impl.TransformFunction;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

import org.jetbrains.annotations.Nullable;

public class RemoteProjectDAO extends RemoteNamedMutableDAO<Project, ProjectJSON, Partial.Project> implements ProjectDAO {
    /**
     * Cached id of the global project; null means it must be fetched again. It is volatile so a
     * reset in doSync is seen by threads calling getGlobal.
     */
    private volatile String globalProjectId = null;
    private ProjectClient myClient;

    public RemoteProjectDAO() {
        super(Partial.project(new Partial.Project[]{Partial.Project.ID, Partial.Project.ALIAS_IDS, Partial.Project.NAME}));
    }

    @Override
    protected Page<ProjectJSON> fetchPage(BaseFilter filter, FieldPartial<Partial.Project> partial) {
        return (Page) getClient().getProjectPage(filter, partial);
    }

    @Override
    public Sequence<Project> getAllItems() {
        // The plain item sequence leaves out archived projects.
        return getAllItems(false);
    }

    public Sequence<Project> getAllItems(boolean withArchived) {
        Sequence<Project> all = super.getAllItems();
        return withArchived ? all : all.where(new FilterFunction<Project>() {
            public boolean matches(Project it) {
                return !(it.isArchived());
            }
        });
    }

    @Override
    protected BaseFilter filter() {
        // Every query built through filter() carries archived(true), so the inherited sequence can
        // hold archived projects and getAllItems(boolean) decides whether to show them.
        return (BaseFilter) ProjectClient.filter().archived(true);
    }

    @Override
    protected ProjectJSON fetchItem(String id, FieldPartial<Partial.Project> partial) {
        return getClient().getProject(id, partial);
    }

    @Override
    protected FieldPartial<Partial.Project> createPartial(String fieldName) {
        return Partial.project(new Partial.Project[]{new Partial.Project(fieldName)});
    }

    @Override
    protected ProjectJSON doCreate(ProjectJSON json, FieldPartial<Partial.Project> partial) {
        return getClient().createProject(json, partial);
    }

    @Override
    protected void doUpdate(String id, ProjectJSON change) {
        getClient().updateProject(id, change);
    }

    @Override
    protected void doDelete(String id, @Nullable String successor) {
        getClient().deleteProject(id, successor);
    }

    public void removeResource(String projectId, String resourceId) throws DataAccessException {
        // Both the project and the resource are looked up with getNotNull before the server call.
        getNotNull(projectId);
        getRemoteAPI().getResourceDAO().getNotNull(resourceId);

        getClient().getResourcesClient(projectId).removeResource(resourceId);

        // Resyncs so the local view of the project's resources matches the server.
        getRemoteAPI().syncNow();
    }

    public void addResource(String projectId, String resourceId) throws DataAccessException {
        getNotNull(projectId);

        RemoteResourceDAO resourceDAO = getRemoteAPI().getResourceDAO();
        // The resource is sent as an id-only reference built by the resource DAO, together with
        // that DAO's default partial.
        getClient().getResourcesClient(projectId).addResource(resourceDAO.toJSON(resourceId), resourceDAO.getDefaultPartial());

        getRemoteAPI().syncNow();
    }

    @Override
    protected void doSync(long syncStartTime) {
        // The cache is cleared before the base sync, so getGlobal fetches the id again afterwards.
        globalProjectId = null;
        super.doSync(syncStartTime);
    }

    public Project getGlobal() {
        String id = globalProjectId;
        if (id == null) {
            // Only the id from the server's answer is kept; the project itself is resolved through
            // get(id).
            globalProjectId = id = getClient().global(_partial).getId();
        }
        return get(id);
    }

    public Project merge(Iterable<Project> projects, String key, String name, String description, Boolean archived) throws DataAccessException {
        try {
            // Each project is converted with toJSON, which reuses it when it already is a
            // ProjectJSON.
            List<ProjectJSON> list = new IterableSequence(projects).select(new TransformFunction<Project, ProjectJSON>() {
                public ProjectJSON transform(Project it) {
                    return toJSON(it);
                }
            }).toListSequence().toList();
            // Only the merged project's id is requested; the sync that follows runs before
            // get(mergedId) resolves it.
            String mergedId = getClient().merge(key, name, description, archived, list.toArray(new ProjectJSON[list.size()]), Partial.project(new Partial.Project[]{Partial.Project.ID})).getId();
            getRemoteAPI().syncNow();
            return get(mergedId);
        } catch (WebApplicationException ex) {
            // A WebApplicationException from the client is rethrown as wrapped by
            // wrapClientException.
            throw wrapClientException(ex, null);
        }
    }

    public Sequence<Team> getTeams(String projectId) throws DataAccessException {
        try {
            ProjectClient.TeamClient teamsClient = getClient().getTeamsClient(projectId);
            // Uses the topAll filter and the id-only team fields. A null item list yields an empty
            // sequence instead.
            List<TeamJSON> teams = teamsClient.getTeamPage((ProjectClient.TeamClient.Filter) ProjectClient.TeamClient.filter().topAll(), getTeamFeilds()).getItems();
            if (teams != null) {
                return ListSequence.fromIterable(teams).select(new TransformFunction<TeamJSON, Team>() {
                    public Team transform(TeamJSON team) {
                        return fromJSON(team);
                    }
                });
            } else {
                return (Sequence) EmptySequence.getInstance();
            }
        } catch (WebApplicationException e) {
            throw wrapClientException(e, null);
        }
    }

    public Team getTeam(String projectId, String roleId) throws DataAccessException {
        try {
            ProjectClient.TeamClient teamsClient = getClient().getTeamsClient(projectId);
            return fromJSON(teamsClient.getTeam(roleId, getTeamFeilds()));
        } catch (WebApplicationException e) {
            throw wrapClientException(e, null);
        }
    }

    public Team addTeam(String projectId, final Team team) throws DataAccessException {
        try {
            ProjectClient.TeamClient teamsClient = getClient().getTeamsClient(projectId);
            // The team is copied into a TeamJSON for the request, and a sync runs after the server
            // adds it.
            Team result = fromJSON(teamsClient.addTeam(new TeamJSON(team), getTeamFeilds()));
            getRemoteAPI().syncNow();
            return result;
        } catch (WebApplicationException e) {
            throw wrapClientException(e, null);
        }
    }

    /**
     * Requests only the ids of the team's role, users and groups; fromJSON resolves the full
     * objects from these ids.
     */
    private Partial<Partial.Team> getTeamFeilds() {
        return Partial.team(new Partial.Team[]{Partial.Team.ROLE(new Partial.Role[]{Partial.Role.ID}), Partial.Team.USERS(new Partial.User[]{Partial.User.ID}), Partial.Team.GROUPS(new Partial.UserGroup[]{Partial.UserGroup.ID})});
    }

    /**
     * Wraps the JSON in a Team view that looks up its role, users and groups through their DAOs on
     * each call, not once when the view is built.
     */
    private Team fromJSON(final TeamJSON team) {
        return new Team() {
            public Role getRole() {
                return getRemoteAPI().getRoleDAO().get(team.getRole().getId());
            }

            public Iterable<User> getUsers() {
                return ListSequence.fromIterable(team.getUsers()).select(new TransformFunction<UserJSON, User>() {
                    public User transform(UserJSON json) {
                        return getRemoteAPI().getUserDAO().get(json.getId());
                    }
                });
            }

            public Iterable<UserGroup> getGroups() {
                return ListSequence.fromIterable(team.getGroups()).select(new TransformFunction<UserGroupJSON, UserGroup>() {
                    public UserGroup transform(UserGroupJSON json) {
                        return getRemoteAPI().getUserGroupDAO().get(json.getId());
                    }
                });
            }
        };
    }

    @Override
    protected ProjectJSON toJSON(Project item) {
        return (item instanceof ProjectJSON ? ((ProjectJSON) item) : new ProjectJSON(item));
    }

    public ProjectClient getClient() {
        return this.myClient;
    }

    public void setClient(ProjectClient value) {
        this.myClient = value;
    }
}
