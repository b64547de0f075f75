// Stand-in for the accounts server's client library: base of the DTOs of stored items.
package jetbrains.jetpass.rest.dto;

import java.util.List;

public abstract class ItemJSON extends BaseJSON {
  private String myId;
  private List<String> myAliasIds;

  public String getId() {
    return myId;
  }

  public void setId(String value) {
    myId = value;
  }

  public List<String> getAliasIds() {
    return myAliasIds;
  }

  public void setAliasIds(List<String> value) {
    myAliasIds = value;
  }
}
