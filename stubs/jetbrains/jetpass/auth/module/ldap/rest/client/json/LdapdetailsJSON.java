// Stand-in for the accounts server's client library: the DTO of what the Ldap auth module knows of a user.
package jetbrains.jetpass.auth.module.ldap.rest.client.json;

import jetbrains.jetpass.auth.module.ldap.rest.client.api.LdapUserDetails;
import jetbrains.jetpass.rest.dto.DetailsJSON;

public class LdapdetailsJSON extends DetailsJSON implements LdapUserDetails {
}
