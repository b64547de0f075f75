// Stand-in for the accounts server's client library: the DTO of an event of the server.
package jetbrains.jetpass.rest.dto;

import java.util.Calendar;
import java.util.List;

import jetbrains.jetpass.api.event.Event;

public class EventJSON extends ItemJSON implements Event {
  private String myTargetId;
  private String myTargetType;
  private String myTargetPresentation;
  private List<ChangeJSON> myChanges;
  private String myType;
  private Calendar myTimestamp;
  private String myAuthor;
  private String myAuthorPresentation;
  private String myAuthorType;

  public String getTargetId() {
    return myTargetId;
  }

  public void setTargetId(String value) {
    myTargetId = value;
  }

  public String getTargetType() {
    return myTargetType;
  }

  public void setTargetType(String value) {
    myTargetType = value;
  }

  public String getTargetPresentation() {
    return myTargetPresentation;
  }

  public void setTargetPresentation(String value) {
    myTargetPresentation = value;
  }

  public List<ChangeJSON> getChanges() {
    return myChanges;
  }

  public void setChanges(List<ChangeJSON> value) {
    myChanges = value;
  }

  public String getType() {
    return myType;
  }

  public void setType(String value) {
    myType = value;
  }

  public Calendar getTimestamp() {
    return myTimestamp;
  }

  public void setTimestamp(Calendar value) {
    myTimestamp = value;
  }

  public String getAuthor() {
    return myAuthor;
  }

  public void setAuthor(String value) {
    myAuthor = value;
  }

  public String getAuthorPresentation() {
    return myAuthorPresentation;
  }

  public void setAuthorPresentation(String value) {
    myAuthorPresentation = value;
  }

  public String getAuthorType() {
    return myAuthorType;
  }

  public void setAuthorType(String value) {
    myAuthorType = value;
  }
}
