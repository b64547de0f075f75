// Stand-in for the accounts server's client library: the DTO of the Core auth module.
package jetbrains.jetpass.auth.module.core.rest.client.json;

import jetbrains.jetpass.auth.module.core.rest.client.api.CoreAuthModule;
import jetbrains.jetpass.rest.dto.AuthmoduleJSON;

public class CoreauthmoduleJSON extends AuthmoduleJSON implements CoreAuthModule {
}
