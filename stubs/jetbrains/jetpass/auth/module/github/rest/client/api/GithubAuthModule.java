// Stand-in for the accounts server's client library: the Github auth module.
package jetbrains.jetpass.auth.module.github.rest.client.api;

import jetbrains.jetpass.auth.module.rest.client.api.ExternalAuthModule;

public interface GithubAuthModule extends ExternalAuthModule {
}
