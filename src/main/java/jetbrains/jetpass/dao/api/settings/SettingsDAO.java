/*
 * Reads and changes the server settings as a single Settings item. It has a getter for each
 * settings group, server-side checks of the mail and Jabber setup, and a call that starts a backup
 * and returns its status.
 */
package jetbrains.jetpass.dao.api.settings;

import jetbrains.jetpass.api.settings.BackupSettings;
import jetbrains.jetpass.api.settings.ImportSettings;
import jetbrains.jetpass.api.settings.JabberSettings;
import jetbrains.jetpass.api.settings.LicenseSettings;
import jetbrains.jetpass.api.settings.PublicSettings;
import jetbrains.jetpass.api.settings.SMTPSettings;
import jetbrains.jetpass.api.settings.Settings;
import jetbrains.jetpass.dao.api.MutableDAO;

public interface SettingsDAO extends MutableDAO<Settings> {
  PublicSettings getPublicSettings();

  LicenseSettings getLicenseSettings();

  SMTPSettings getSMTPSettings();

  JabberSettings getJabberSettings();

  BackupSettings getBackupSettings();

  ImportSettings getImportSettings();

  /**
   * Asks the server to test the SMTP settings with this address.
   */
  void testEmail(String email);

  void testJabber(String jabber);

  BackupSettings.Status backup();
}
