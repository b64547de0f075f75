// Stand-in for the accounts server's client library: the DTO of a resource of a service.
package jetbrains.jetpass.rest.dto;

import jetbrains.jetpass.api.security.Resource;

public class ResourceJSON extends NamedJSON implements Resource {
  private String myKey;
  private ServiceJSON myService;

  public ResourceJSON() {
  }

  public ResourceJSON(Resource item) {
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
}
