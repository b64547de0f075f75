// Stand-in for the accounts server's client library: the DTO of a settings record.
package jetbrains.jetpass.rest.dto;

import jetbrains.jetpass.api.settings.Settings;

public class SettingsJSON extends ItemJSON implements Settings {
}
