// Stand-in for the accounts server's client library: an auth module that checks users on another server.
package jetbrains.jetpass.auth.module.rest.client.api;

import jetbrains.jetpass.api.authority.module.AuthModule;

public interface ExternalAuthModule extends AuthModule {
  String getServerUrl();
}
