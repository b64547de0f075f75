// Stand-in for the accounts server's client library: the body of an error answer.
package jetbrains.jetpass.rest.dto;

public class ErrorJSON extends BaseJSON {
  private String myError;
  private String myError_description;
  private String myError_developer_message;

  public ErrorJSON() {
  }

  public ErrorJSON(String error, String description) {
    myError = error;
    myError_description = description;
  }

  public String getError() {
    return myError;
  }

  public void setError(String value) {
    myError = value;
  }

  public String getError_description() {
    return myError_description;
  }

  public void setError_description(String value) {
    myError_description = value;
  }

  public String getError_developer_message() {
    return myError_developer_message;
  }

  public void setError_developer_message(String value) {
    myError_developer_message = value;
  }
}
