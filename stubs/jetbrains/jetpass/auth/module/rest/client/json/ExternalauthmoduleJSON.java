// Stand-in for the accounts server's client library: base of the DTOs of external auth modules.
package jetbrains.jetpass.auth.module.rest.client.json;

import jetbrains.jetpass.auth.module.rest.client.api.ExternalAuthModule;
import jetbrains.jetpass.rest.dto.AuthmoduleJSON;

public abstract class ExternalauthmoduleJSON extends AuthmoduleJSON implements ExternalAuthModule {
  private String myServerUrl;

  public String getServerUrl() {
    return myServerUrl;
  }

  public void setServerUrl(String value) {
    myServerUrl = value;
  }
}
