// Stand-in for the accounts server's client library: the DTO of a service.
package jetbrains.jetpass.rest.dto;

import java.util.List;

import jetbrains.jetpass.api.Service;

public class ServiceJSON extends AuthorityHolderJSON implements Service {
  private String mySecret;
  private List<RoleJSON> myDefaultRoles;
  private String myHomeUrl;
  private String myIconUrl;
  private List<UserGroupJSON> myHeaderVisibleGroups;

  public ServiceJSON() {
  }

  public ServiceJSON(Service item) {
    copyFrom(item);
  }

  public String getSecret() {
    return mySecret;
  }

  public void setSecret(String value) {
    mySecret = value;
  }

  public List<RoleJSON> getDefaultRoles() {
    return myDefaultRoles;
  }

  public void setDefaultRoles(List<RoleJSON> value) {
    myDefaultRoles = value;
  }

  public String getHomeUrl() {
    return myHomeUrl;
  }

  public void setHomeUrl(String value) {
    myHomeUrl = value;
  }

  public String getIconUrl() {
    return myIconUrl;
  }

  public void setIconUrl(String value) {
    myIconUrl = value;
  }

  public List<UserGroupJSON> getHeaderVisibleGroups() {
    return myHeaderVisibleGroups;
  }

  public void setHeaderVisibleGroups(List<UserGroupJSON> value) {
    myHeaderVisibleGroups = value;
  }
}
