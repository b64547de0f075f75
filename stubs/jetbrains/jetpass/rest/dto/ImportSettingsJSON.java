// Stand-in for the accounts server's client library: the DTO of the import settings.
package jetbrains.jetpass.rest.dto;

import jetbrains.jetpass.api.settings.ImportSettings;

public class ImportSettingsJSON extends SettingsJSON implements ImportSettings {
  public ImportSettingsJSON() {
  }

  public ImportSettingsJSON(ImportSettings item) {
    copyFrom(item);
  }
}
