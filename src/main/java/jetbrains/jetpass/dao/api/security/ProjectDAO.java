/*
 * Named, mutable DAO of projects. getAllItems can include archived projects, and resources are
 * linked and unlinked by id pairs. merge combines projects with the given fields, and teams are
 * read per project or per project and role.
 */
package jetbrains.jetpass.dao.api.security;

import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.Team;
import jetbrains.jetpass.dao.api.DataAccessException;
import jetbrains.jetpass.dao.api.MutableDAO;
import jetbrains.jetpass.dao.api.NamedDAO;
import jetbrains.jetpass.sequence.Sequence;

public interface ProjectDAO extends NamedDAO<Project>, MutableDAO<Project> {
  Sequence<Project> getAllItems(boolean withArchived);

  void addResource(String projectId, String resourceId) throws DataAccessException;

  void removeResource(String projectId, String resourceId) throws DataAccessException;

  /**
   * PermissionCache reads this project's id on each project check; a grant here counts for every
   * project and resource.
   */
  Project getGlobal();

  Project merge(Iterable<Project> projects, String key, String name, String description, Boolean archived) throws DataAccessException;

  Sequence<Team> getTeams(String projectId) throws DataAccessException;

  Team getTeam(String projectId, String roleId) throws DataAccessException;

  Team addTeam(String projectId, Team team) throws DataAccessException;
}
