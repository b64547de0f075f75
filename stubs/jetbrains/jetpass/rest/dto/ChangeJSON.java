// Stand-in for the accounts server's client library: the DTO of one changed field of an event.
package jetbrains.jetpass.rest.dto;

import jetbrains.jetpass.api.event.Change;

public class ChangeJSON extends BaseJSON implements Change {
  private String myFieldName;

  public String getFieldName() {
    return myFieldName;
  }

  public void setFieldName(String value) {
    myFieldName = value;
  }
}
