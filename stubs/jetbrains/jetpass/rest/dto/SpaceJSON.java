// Stand-in for the accounts server's client library: the DTO of a space.
package jetbrains.jetpass.rest.dto;

import java.util.List;

import jetbrains.jetpass.api.security.Space;

public class SpaceJSON extends NamedJSON implements Space {
  private Boolean myArchived;
  private List<ResourceJSON> myResources;

  public SpaceJSON() {
  }

  public SpaceJSON(Space item) {
    copyFrom(item);
  }

  public Boolean isArchived() {
    return myArchived;
  }

  public void setArchived(Boolean value) {
    myArchived = value;
  }

  public List<ResourceJSON> getResources() {
    return myResources;
  }

  public void setResources(List<ResourceJSON> value) {
    myResources = value;
  }
}
