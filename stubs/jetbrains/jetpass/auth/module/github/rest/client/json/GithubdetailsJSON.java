// Stand-in for the accounts server's client library: the DTO of what the Github auth module knows of a user.
package jetbrains.jetpass.auth.module.github.rest.client.json;

import jetbrains.jetpass.auth.module.github.rest.client.api.GithubUserDetails;
import jetbrains.jetpass.rest.dto.DetailsJSON;

public class GithubdetailsJSON extends DetailsJSON implements GithubUserDetails {
}
