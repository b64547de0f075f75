// Stand-in for the accounts server's client library: the DTO of the OpenID auth module.
package jetbrains.jetpass.auth.module.openid.rest.client.json;

import jetbrains.jetpass.auth.module.openid.rest.client.api.OpenIDAuthModule;
import jetbrains.jetpass.auth.module.rest.client.json.ExternalauthmoduleJSON;

public class OpenidauthmoduleJSON extends ExternalauthmoduleJSON implements OpenIDAuthModule {
}
