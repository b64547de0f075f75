// Stand-in for the accounts server's client library: the Google auth module.
package jetbrains.jetpass.auth.module.google.rest.client.api;

import jetbrains.jetpass.auth.module.rest.client.api.ExternalAuthModule;

public interface GoogleAuthModule extends ExternalAuthModule {
}
