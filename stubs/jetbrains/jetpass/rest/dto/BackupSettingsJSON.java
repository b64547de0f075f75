// Stand-in for the accounts server's client library: the DTO of the backup settings.
package jetbrains.jetpass.rest.dto;

import jetbrains.jetpass.api.settings.BackupSettings;

public class BackupSettingsJSON extends SettingsJSON implements BackupSettings {
  private BackupStatusJSON myStatus;

  public BackupSettingsJSON() {
  }

  public BackupSettingsJSON(BackupSettings item) {
    copyFrom(item);
  }

  public BackupStatusJSON getStatus() {
    return myStatus;
  }

  public void setStatus(BackupStatusJSON value) {
    myStatus = value;
  }
}
