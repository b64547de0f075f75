// Stand-in for the accounts server's client library: the Ldap auth module.
package jetbrains.jetpass.auth.module.ldap.rest.client.api;

import jetbrains.jetpass.auth.module.rest.client.api.ExternalAuthModule;

public interface LdapAuthModule extends ExternalAuthModule {
}
