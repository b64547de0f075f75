// Stand-in for the accounts server's client library: the DTO of a project.
package jetbrains.jetpass.rest.dto;

import java.util.List;

import jetbrains.jetpass.api.security.Project;

public class ProjectJSON extends NamedJSON implements Project {
  private Boolean myArchived;
  private List<ResourceJSON> myResources;
  private String myKey;
  private String myDescription;

  public ProjectJSON() {
  }

  public ProjectJSON(Project item) {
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

  public String getKey() {
    return myKey;
  }

  public void setKey(String value) {
    myKey = value;
  }

  public String getDescription() {
    return myDescription;
  }

  public void setDescription(String value) {
    myDescription = value;
  }
}
