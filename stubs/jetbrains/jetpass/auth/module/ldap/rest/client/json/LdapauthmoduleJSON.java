// Stand-in for the accounts server's client library: the DTO of the Ldap auth module.
package jetbrains.jetpass.auth.module.ldap.rest.client.json;

import jetbrains.jetpass.auth.module.ldap.rest.client.api.LdapAuthModule;
import jetbrains.jetpass.auth.module.rest.client.json.ExternalauthmoduleJSON;

public class LdapauthmoduleJSON extends ExternalauthmoduleJSON implements LdapAuthModule {
}
