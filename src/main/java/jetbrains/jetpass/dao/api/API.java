/*
 * Gives access to one DAO per kind of item on the accounts server, seventeen in all. EventDAO,
 * ProjectRoleDAO and MetricsDAO only read: they offer lookup, listing and version but no writes.
 * Users, groups and services share AuthorityHolderDAO, so each of their DAOs can add and remove
 * roles and answer hasPermission.
 */
package jetbrains.jetpass.dao.api;

import jetbrains.jetpass.dao.api.authority.AuthModuleDAO;
import jetbrains.jetpass.dao.api.authority.UserDAO;
import jetbrains.jetpass.dao.api.authority.UserDetailsDAO;
import jetbrains.jetpass.dao.api.authority.UserGroupDAO;
import jetbrains.jetpass.dao.api.event.EventDAO;
import jetbrains.jetpass.dao.api.metrics.MetricsDAO;
import jetbrains.jetpass.dao.api.security.PermissionDAO;
import jetbrains.jetpass.dao.api.security.ProjectDAO;
import jetbrains.jetpass.dao.api.security.ProjectRoleDAO;
import jetbrains.jetpass.dao.api.security.ResourceDAO;
import jetbrains.jetpass.dao.api.security.RoleDAO;
import jetbrains.jetpass.dao.api.security.SpaceDAO;
import jetbrains.jetpass.dao.api.security.SpaceRoleDAO;
import jetbrains.jetpass.dao.api.settings.SettingsDAO;
import jetbrains.jetpass.dao.api.ssl.CertificateDAO;
import jetbrains.jetpass.dao.api.ssl.KeyStoreDAO;

/**
 * The DAOs over the items of an accounts server.
 */
public interface API {
  EventDAO getEventDAO();

  ServiceDAO getServiceDAO();

  ResourceDAO getResourceDAO();

  SpaceRoleDAO getSpaceRoleDAO();

  ProjectRoleDAO getProjectRoleDAO();

  PermissionDAO getPermissionDAO();

  RoleDAO getRoleDAO();

  UserDAO getUserDAO();

  SpaceDAO getSpaceDAO();

  ProjectDAO getProjectDAO();

  UserGroupDAO getUserGroupDAO();

  /**
   * UserDetailsDAO is mutable and also lists the details of a given user.
   */
  UserDetailsDAO getUserDetailsDAO();

  SettingsDAO getSettingsDAO();

  AuthModuleDAO getAuthModuleDAO();

  KeyStoreDAO getKeyStoreDAO();

  CertificateDAO getCertificateDAO();

  MetricsDAO getMetricsDAO();
}
