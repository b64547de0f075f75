// Stand-in for the accounts server's client library: what the JBA auth module knows of a user.
package jetbrains.jetpass.auth.module.jba.rest.client.api;

import jetbrains.jetpass.api.authority.details.UserDetails;

public interface JBAUserDetails extends UserDetails {
}
