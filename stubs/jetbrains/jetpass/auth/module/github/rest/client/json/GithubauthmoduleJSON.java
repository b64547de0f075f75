// Stand-in for the accounts server's client library: the DTO of the Github auth module.
package jetbrains.jetpass.auth.module.github.rest.client.json;

import jetbrains.jetpass.auth.module.github.rest.client.api.GithubAuthModule;
import jetbrains.jetpass.auth.module.rest.client.json.ExternalauthmoduleJSON;

public class GithubauthmoduleJSON extends ExternalauthmoduleJSON implements GithubAuthModule {
}
