// Stand-in for the accounts server's client library: what the Google auth module knows of a user.
package jetbrains.jetpass.auth.module.google.rest.client.api;

import jetbrains.jetpass.api.authority.details.UserDetails;

public interface GoogleUserDetails extends UserDetails {
}
