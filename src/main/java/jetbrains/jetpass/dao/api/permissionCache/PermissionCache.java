/*
 * Each check turns a query into a set of string keys, then looks one key up. The set is built from
 * the role grants of the holder and, when the query asks for groups, of its groups and their
 * parent groups. init fills sets for every user, group and service, and getGrants fills the rest
 * on demand. The generation counter lets setDirty and cancel abort an init in progress.
 */
package jetbrains.jetpass.dao.api.permissionCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import jetbrains.jetpass.api.IdItem;
import jetbrains.jetpass.api.Service;
import jetbrains.jetpass.api.authority.AuthorityHolder;
import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.api.security.Permission;
import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.ProjectRole;
import jetbrains.jetpass.api.security.Resource;
import jetbrains.jetpass.api.security.Role;
import jetbrains.jetpass.api.security.Space;
import jetbrains.jetpass.api.security.SpaceRole;
import jetbrains.jetpass.dao.api.authority.UserDAO;
import jetbrains.jetpass.dao.api.authority.UserGroupDAO;
import jetbrains.jetpass.dao.api.security.PermissionDAO;
import jetbrains.jetpass.dao.api.security.ProjectDAO;
import jetbrains.jetpass.dao.api.security.ResourceDAO;
import jetbrains.jetpass.dao.api.ServiceDAO;


/**
 * Answers permission checks from the roles that users, groups and services hold. The grants of a
 * holder are worked out once per query and kept until setDirty.
 */
public class PermissionCache {

  /**
   * Keys read "project:<projectId>:<permissionId>" or "space:<spaceId>:<permissionId>". Volatile
   * because setDirty swaps in a fresh map that readers must see.
   */
  private volatile Map<PermissionQuery, Set<String>> grants = new ConcurrentHashMap<PermissionQuery, Set<String>>();

  /**
   * Advanced by setDirty and cancel; an init that sees it move stops and keeps nothing.
   */
  private final AtomicLong generation = new AtomicLong();

  /**
   * Set through the setters; the user, group, service, project and resource DAOs must be set
   * before queries or init.
   */
  private ProjectDAO myProjectDAO;
  private UserGroupDAO myGroupDAO;
  private UserDAO myUserDAO;
  private ServiceDAO myServiceDAO;
  private ResourceDAO myResourceDAO;
  private PermissionDAO myPermissionDAO;

  /**
   * Queries with the same DAO, id and flag are equal, so they share one cache entry.
   */
  public PermissionQuery user(String userId, boolean withGroups) {
    return new PermissionQuery(myUserDAO, userId, withGroups);
  }

  public PermissionQuery group(String groupId, boolean withGroups) {
    return new PermissionQuery(myGroupDAO, groupId, withGroups);
  }

  public PermissionQuery service(String serviceId, boolean withGroups) {
    return new PermissionQuery(myServiceDAO, serviceId, withGroups);
  }

  /**
   * Granted in the project or in the global project; a global permission only in the latter.
   */
  public boolean hasPermission(PermissionQuery query, Permission permission, Project project) {
    if (permission == null || project == null) {
      return false;
    }
    Set<String> granted = getGrants(query);
    // Null means an empty or unknown holder id; nulls are not cached, so the lookup repeats.
    if (granted == null) {
      return false;
    }
    // A grant in the global project covers every project, global permission or not.
    if (granted.contains(projectKey(myProjectDAO.getGlobal().getId(), permission.getId()))) {
      return true;
    }
    // A null isGlobal counts as false. Example: a grant of P in project A stores "project:A:P", so
    // A passes and B fails; if P is global, A fails unless the global key is present.
    return !Boolean.TRUE.equals(permission.isGlobal()) && granted.contains(projectKey(project.getId(), permission.getId()));
  }

  /**
   * Granted in the global project or in a project whose resources hold the resource.
   */
  public boolean hasPermission(PermissionQuery query, Permission permission, Resource resource) {
    if (permission == null || resource == null) {
      return false;
    }
    // The first hit returns; a resource in no project passes only through the global project.
    if (hasPermission(query, permission, myProjectDAO.getGlobal())) {
      return true;
    }
    for (Project project : myResourceDAO.getProjects(resource.getId())) {
      if (hasPermission(query, permission, project)) {
        return true;
      }
    }
    return false;
  }

  @Deprecated
  public boolean hasPermission(PermissionQuery query, Permission permission, Space space) {
    if (permission == null || space == null) {
      return false;
    }
    Set<String> granted = getGrants(query);
    // Exact space key only, with no global fallback.
    return granted != null && granted.contains(spaceKey(space.getId(), permission.getId()));
  }

  public void setDirty() {
    // Moved before the swap so an init in progress drops its results instead of filling the new
    // map with grants from before the change.
    generation.incrementAndGet();
    grants = new ConcurrentHashMap<PermissionQuery, Set<String>>();
  }

  public void cancel() {
    generation.incrementAndGet();
  }

  /**
   * Works out the grants of every user, group and service.
   */
  public void init() {
    long started = generation.get();
    Map<PermissionQuery, Set<String>> built = new HashMap<PermissionQuery, Set<String>>();
    List<PermissionQuery> queries = new ArrayList<PermissionQuery>();
    // All holders get withGroups true; queries without groups are still filled lazily.
    for (User user : myUserDAO.getAllItems()) {
      queries.add(user(user.getId(), true));
    }
    for (UserGroup group : myGroupDAO.getAllItems()) {
      queries.add(group(group.getId(), true));
    }
    for (Service service : myServiceDAO.getAllItems()) {
      queries.add(service(service.getId(), true));
    }
    for (PermissionQuery query : queries) {
      if (generation.get() != started) {
        return;
      }
      Set<String> granted = computeGrants(query);
      // A holder removed since listing yields null and is skipped.
      if (granted != null) {
        built.put(query, granted);
      }
    }
    if (generation.get() == started) {
      // Merged into the current map, so entries cached lazily meanwhile stay.
      grants.putAll(built);
    }
  }

  private Set<String> getGrants(PermissionQuery query) {
    Set<String> granted = grants.get(query);
    if (granted == null) {
      // Two threads missing together both compute; the later put wins.
      granted = computeGrants(query);
      if (granted != null) {
        grants.put(query, granted);
      }
    }
    return granted;
  }

  private Set<String> computeGrants(PermissionQuery query) {
    AuthorityHolder holder = query.getHolder();
    if (holder == null) {
      return null;
    }
    List<AuthorityHolder> holders = new ArrayList<AuthorityHolder>();
    holders.add(holder);
    // A user adds each group with its parent chain, and a group adds its own parent chain. A
    // service, or any query without groups, counts only its own roles.
    if (query.isWithGroups()) {
      if (holder instanceof User) {
        for (UserGroup group : ((User) holder).getGroups()) {
          addWithParents(holders, group);
        }
      } else if (holder instanceof UserGroup) {
        // The group is already listed, so a parent chain that loops back to it ends there.
        addWithParents(holders, ((UserGroup) holder).getParent());
      }
    }
    Set<String> granted = new HashSet<String>();
    for (AuthorityHolder each : holders) {
      for (ProjectRole projectRole : each.getProjectRoles()) {
        addPermissions(granted, projectRole.getRole(), projectRole.getProject(), true);
      }
      for (SpaceRole spaceRole : each.getRoles()) {
        addPermissions(granted, spaceRole.getRole(), spaceRole.getSpace(), false);
      }
    }
    return granted;
  }

  private static void addWithParents(List<AuthorityHolder> holders, UserGroup group) {
    // Stops at null or at an already listed group, avoiding duplicates and endless loops. Example:
    // a user in A and B, both under Root, lists A, Root, B.
    for (UserGroup current = group; current != null && !contains(holders, current.getId()); current = current.getParent()) {
      holders.add(current);
    }
  }

  private static boolean contains(List<AuthorityHolder> holders, String id) {
    for (AuthorityHolder holder : holders) {
      if (holder.getId().equals(id)) {
        return true;
      }
    }
    return false;
  }

  private static void addPermissions(Set<String> granted, Role role, IdItem target, boolean project) {
    // Null roles, targets and permissions are skipped.
    if (role == null || target == null) {
      return;
    }
    for (Permission permission : role.getPermissions()) {
      if (permission != null) {
        granted.add(project ? projectKey(target.getId(), permission.getId()) : spaceKey(target.getId(), permission.getId()));
      }
    }
  }

  private static String projectKey(String projectId, String permissionId) {
    // Example: project p1 and permission read give "project:p1:read"; the prefixes keep a project
    // and a space with the same id apart.
    return "project:" + projectId + ":" + permissionId;
  }

  private static String spaceKey(String spaceId, String permissionId) {
    return "space:" + spaceId + ":" + permissionId;
  }

  public void setProjectDAO(ProjectDAO projectDAO) {
    myProjectDAO = projectDAO;
  }

  public void setGroupDAO(UserGroupDAO groupDAO) {
    myGroupDAO = groupDAO;
  }

  public void setUserDAO(UserDAO userDAO) {
    myUserDAO = userDAO;
  }

  public void setServiceDAO(ServiceDAO serviceDAO) {
    myServiceDAO = serviceDAO;
  }

  public void setResourceDAO(ResourceDAO resourceDAO) {
    myResourceDAO = resourceDAO;
  }

  public void setPermissionDAO(PermissionDAO permissionDAO) {
    myPermissionDAO = permissionDAO;
  }
}
