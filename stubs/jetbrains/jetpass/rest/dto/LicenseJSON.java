// Stand-in for the accounts server's client library: the DTO of the license settings.
package jetbrains.jetpass.rest.dto;

import jetbrains.jetpass.api.settings.LicenseSettings;

public class LicenseJSON extends SettingsJSON implements LicenseSettings {
  private String myLicenseKey;
  private String myLicenseName;

  public LicenseJSON() {
  }

  public LicenseJSON(LicenseSettings item) {
    copyFrom(item);
  }

  public String getLicenseKey() {
    return myLicenseKey;
  }

  public void setLicenseKey(String value) {
    myLicenseKey = value;
  }

  public String getLicenseName() {
    return myLicenseName;
  }

  public void setLicenseName(String value) {
    myLicenseName = value;
  }
}
