// Stand-in for the accounts server's client library: the auth module of the server's own logins.
package jetbrains.jetpass.auth.module.core.rest.client.api;

import jetbrains.jetpass.api.authority.module.AuthModule;

public interface CoreAuthModule extends AuthModule {
}
