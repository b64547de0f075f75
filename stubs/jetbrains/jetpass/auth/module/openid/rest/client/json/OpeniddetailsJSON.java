// Stand-in for the accounts server's client library: the DTO of what the OpenID auth module knows of a user.
package jetbrains.jetpass.auth.module.openid.rest.client.json;

import jetbrains.jetpass.auth.module.openid.rest.client.api.OpenIDUserDetails;
import jetbrains.jetpass.rest.dto.DetailsJSON;

public class OpeniddetailsJSON extends DetailsJSON implements OpenIDUserDetails {
}
