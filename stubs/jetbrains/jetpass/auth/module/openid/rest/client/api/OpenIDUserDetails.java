// Stand-in for the accounts server's client library: what the OpenID auth module knows of a user.
package jetbrains.jetpass.auth.module.openid.rest.client.api;

import jetbrains.jetpass.api.authority.details.UserDetails;

public interface OpenIDUserDetails extends UserDetails {
}
