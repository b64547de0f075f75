// Stand-in for the accounts server's client library: the DTO of the jabber settings.
package jetbrains.jetpass.rest.dto;

import jetbrains.jetpass.api.settings.JabberSettings;

public class JabberSettingsJSON extends SettingsJSON implements JabberSettings {
  public JabberSettingsJSON() {
  }

  public JabberSettingsJSON(JabberSettings item) {
    copyFrom(item);
  }
}
