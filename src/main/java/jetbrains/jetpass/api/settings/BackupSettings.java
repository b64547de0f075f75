package jetbrains.jetpass.api.settings;

public interface BackupSettings extends Settings {

  /**
   * What the server answers when it starts a backup.
   */
  interface Status {
  }
}
