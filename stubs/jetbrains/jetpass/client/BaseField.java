// Stand-in for the accounts server's client library: one field name of a partial.
package jetbrains.jetpass.client;

public class BaseField {
  private final String myName;

  public BaseField(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }
}
