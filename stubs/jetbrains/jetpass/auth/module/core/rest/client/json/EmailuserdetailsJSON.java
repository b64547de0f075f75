// Stand-in for the accounts server's client library: the DTO of e-mail details of a user.
package jetbrains.jetpass.auth.module.core.rest.client.json;

import jetbrains.jetpass.auth.module.core.rest.client.api.EmailUserDetails;
import jetbrains.jetpass.rest.dto.DetailsJSON;

public class EmailuserdetailsJSON extends DetailsJSON implements EmailUserDetails {
}
