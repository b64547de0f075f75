// Stand-in for the accounts server's client library: the body of an error answer.
package jetbrains.jetpass.rest.dto;

public class ErrorJSON extends BaseJSON {
  private String myError_description;
  private String myError_developer_message;

  public ErrorJSON(String description) {
    myError_description = description;
  }

  public String getError_description() {
    return myError_description;
  }

  public String getError_developer_message() {
    return myError_developer_message;
  }

  public void setError_developer_message(String value) {
    myError_developer_message = value;
  }
}
