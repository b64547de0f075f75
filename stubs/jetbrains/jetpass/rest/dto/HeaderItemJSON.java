// Stand-in for the accounts server's client library: the DTO of a service as the header lists it.
package jetbrains.jetpass.rest.dto;

import jetbrains.jetpass.api.HeaderItem;

public class HeaderItemJSON extends BaseJSON implements HeaderItem {
  private String myId;
  private String myName;
  private String myHomeUrl;
  private String myIconUrl;

  public String getId() {
    return myId;
  }

  public void setId(String value) {
    myId = value;
  }

  public String getName() {
    return myName;
  }

  public void setName(String value) {
    myName = value;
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
}
