/*
 * Marked deprecated: plain DAO access to space roles.
 */
package jetbrains.jetpass.dao.api.security;

import jetbrains.jetpass.api.security.SpaceRole;
import jetbrains.jetpass.dao.api.DAO;

@Deprecated
public interface SpaceRoleDAO extends DAO<SpaceRole> {
}
