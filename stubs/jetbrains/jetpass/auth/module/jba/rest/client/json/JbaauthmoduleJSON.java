// Stand-in for the accounts server's client library: the DTO of the JBA auth module.
package jetbrains.jetpass.auth.module.jba.rest.client.json;

import jetbrains.jetpass.auth.module.jba.rest.client.api.JBAAuthModule;
import jetbrains.jetpass.auth.module.rest.client.json.ExternalauthmoduleJSON;

public class JbaauthmoduleJSON extends ExternalauthmoduleJSON implements JBAAuthModule {
}
