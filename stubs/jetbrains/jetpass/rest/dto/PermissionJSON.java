// Stand-in for the accounts server's client library: the DTO of a permission of a service.
package jetbrains.jetpass.rest.dto;

import jetbrains.jetpass.api.security.Permission;

public class PermissionJSON extends NamedJSON implements Permission {
  private String myKey;
  private ServiceJSON myService;
  private Boolean myGlobal;

  public PermissionJSON() {
  }

  public PermissionJSON(Permission item) {
    copyFrom(item);
  }

  public String getKey() {
    return myKey;
  }

  public void setKey(String value) {
    myKey = value;
  }

  public ServiceJSON getService() {
    return myService;
  }

  public void setService(ServiceJSON value) {
    myService = value;
  }

  public Boolean isGlobal() {
    return myGlobal;
  }

  public void setGlobal(Boolean value) {
    myGlobal = value;
  }
}
