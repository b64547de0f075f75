// Stand-in for the accounts server's client library: what the Github auth module knows of a user.
package jetbrains.jetpass.auth.module.github.rest.client.api;

import jetbrains.jetpass.api.authority.details.UserDetails;

public interface GithubUserDetails extends UserDetails {
}
