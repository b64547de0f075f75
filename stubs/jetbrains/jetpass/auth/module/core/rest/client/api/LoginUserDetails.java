// Stand-in for the accounts server's client library: login and password details of a user.
package jetbrains.jetpass.auth.module.core.rest.client.api;

import jetbrains.jetpass.api.authority.details.UserDetails;

public interface LoginUserDetails extends UserDetails {
}
