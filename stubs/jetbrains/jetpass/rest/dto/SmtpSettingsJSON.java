// Stand-in for the accounts server's client library: the DTO of the SMTP settings.
package jetbrains.jetpass.rest.dto;

import jetbrains.jetpass.api.settings.SMTPSettings;

public class SmtpSettingsJSON extends SettingsJSON implements SMTPSettings {
  public SmtpSettingsJSON() {
  }

  public SmtpSettingsJSON(SMTPSettings item) {
    copyFrom(item);
  }
}
