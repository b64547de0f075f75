// Stand-in for the accounts server's client library: the JBA auth module.
package jetbrains.jetpass.auth.module.jba.rest.client.api;

import jetbrains.jetpass.auth.module.rest.client.api.ExternalAuthModule;

public interface JBAAuthModule extends ExternalAuthModule {
}
