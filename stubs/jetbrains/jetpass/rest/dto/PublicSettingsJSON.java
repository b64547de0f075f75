// Stand-in for the accounts server's client library: the DTO of the public settings.
package jetbrains.jetpass.rest.dto;

import jetbrains.jetpass.api.settings.PublicSettings;

public class PublicSettingsJSON extends SettingsJSON implements PublicSettings {
  public PublicSettingsJSON() {
  }

  public PublicSettingsJSON(PublicSettings item) {
    copyFrom(item);
  }
}
