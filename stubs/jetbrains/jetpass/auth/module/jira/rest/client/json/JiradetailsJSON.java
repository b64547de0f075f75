// Stand-in for the accounts server's client library: the DTO of what the Jira auth module knows of a user.
package jetbrains.jetpass.auth.module.jira.rest.client.json;

import jetbrains.jetpass.auth.module.jira.rest.client.api.JiraUserDetails;
import jetbrains.jetpass.rest.dto.DetailsJSON;

public class JiradetailsJSON extends DetailsJSON implements JiraUserDetails {
}
