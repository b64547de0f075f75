// Stand-in for the accounts server's client library: the DTO of the status of a backup.
package jetbrains.jetpass.rest.dto;

import java.util.Calendar;

import jetbrains.jetpass.api.settings.BackupSettings;

public class BackupStatusJSON extends BaseJSON implements BackupSettings.Status {
  private Calendar myTimestamp;

  public Calendar getTimestamp() {
    return myTimestamp;
  }

  public void setTimestamp(Calendar value) {
    myTimestamp = value;
  }
}
