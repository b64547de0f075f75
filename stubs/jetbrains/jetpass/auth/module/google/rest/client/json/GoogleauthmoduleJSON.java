// Stand-in for the accounts server's client library: the DTO of the Google auth module.
package jetbrains.jetpass.auth.module.google.rest.client.json;

import jetbrains.jetpass.auth.module.google.rest.client.api.GoogleAuthModule;
import jetbrains.jetpass.auth.module.rest.client.json.ExternalauthmoduleJSON;

public class GoogleauthmoduleJSON extends ExternalauthmoduleJSON implements GoogleAuthModule {
}
