// Stand-in for the accounts server's client library: what the Jira auth module knows of a user.
package jetbrains.jetpass.auth.module.jira.rest.client.api;

import jetbrains.jetpass.api.authority.details.UserDetails;

public interface JiraUserDetails extends UserDetails {
}
