// Stand-in for the accounts server's client library: the DTO of what the JBA auth module knows of a user.
package jetbrains.jetpass.auth.module.jba.rest.client.json;

import jetbrains.jetpass.auth.module.jba.rest.client.api.JBAUserDetails;
import jetbrains.jetpass.rest.dto.DetailsJSON;

public class JbadetailsJSON extends DetailsJSON implements JBAUserDetails {
}
