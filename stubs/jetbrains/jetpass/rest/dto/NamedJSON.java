// Stand-in for the accounts server's client library: base of the DTOs of named items.
package jetbrains.jetpass.rest.dto;

public abstract class NamedJSON extends ItemJSON {
  private String myName;

  public String getName() {
    return myName;
  }

  public void setName(String value) {
    myName = value;
  }
}
