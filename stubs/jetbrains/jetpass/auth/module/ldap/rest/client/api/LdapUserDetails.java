// Stand-in for the accounts server's client library: what the Ldap auth module knows of a user.
package jetbrains.jetpass.auth.module.ldap.rest.client.api;

import jetbrains.jetpass.api.authority.details.UserDetails;

public interface LdapUserDetails extends UserDetails {
}
