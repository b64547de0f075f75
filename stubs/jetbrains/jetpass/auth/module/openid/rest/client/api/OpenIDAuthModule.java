// Stand-in for the accounts server's client library: the OpenID auth module.
package jetbrains.jetpass.auth.module.openid.rest.client.api;

import jetbrains.jetpass.auth.module.rest.client.api.ExternalAuthModule;

public interface OpenIDAuthModule extends ExternalAuthModule {
}
