// Stand-in for the accounts server's client library: the DTO of what the Google auth module knows of a user.
package jetbrains.jetpass.auth.module.google.rest.client.json;

import jetbrains.jetpass.auth.module.google.rest.client.api.GoogleUserDetails;
import jetbrains.jetpass.rest.dto.DetailsJSON;

public class GoogledetailsJSON extends DetailsJSON implements GoogleUserDetails {
}
