/*
 * Gives read-only remote access to project roles, which tie a role to a project. Pages and single
 * items come from the project role client given to setClient. Each is fetched with its id and the
 * ids of its role and project, or with one named field through createPartial.
 */
package jetbrains.jetpass.dao.remote.api.security;

import jetbrains.jetpass.api.security.ProjectRole;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.client.accounts.Partial;
import jetbrains.jetpass.client.accounts.ProjectRoleClient;
import jetbrains.jetpass.dao.api.security.ProjectRoleDAO;
import jetbrains.jetpass.dao.remote.api.RemoteDAO;
import jetbrains.jetpass.rest.dto.ProjectRoleJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

public class RemoteProjectRoleDAO extends RemoteDAO<ProjectRole, ProjectRoleJSON, Partial.ProjectRole> implements ProjectRoleDAO {
    private ProjectRoleClient myClient;

    public RemoteProjectRoleDAO() {
        super(Partial.projectRole(new Partial.ProjectRole[]{Partial.ProjectRole.ID, Partial.ProjectRole.ROLE(new Partial.Role[]{Partial.Role.ID}), Partial.ProjectRole.PROJECT(new Partial.Project[]{Partial.Project.ID})}));
    }

    @Override
    protected Page<ProjectRoleJSON> fetchPage(BaseFilter filter, FieldPartial<Partial.ProjectRole> partial) {
        // The raw Page cast adapts the client's page type to the generic signature the base class
        // expects.
        return (Page) getClient().getProjectRolePage(filter, partial);
    }

    @Override
    protected ProjectRoleJSON fetchItem(String id, FieldPartial<Partial.ProjectRole> partial) {
        return getClient().getProjectRole(id, partial);
    }

    @Override
    protected FieldPartial<Partial.ProjectRole> createPartial(String fieldName) {
        return Partial.projectRole(new Partial.ProjectRole[]{new Partial.ProjectRole(fieldName)});
    }

    public ProjectRoleClient getClient() {
        return this.myClient;
    }

    public void setClient(ProjectRoleClient value) {
        this.myClient = value;
    }
}
