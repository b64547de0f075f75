// Stand-in for the accounts server's client library: the DTO of the Jira auth module.
package jetbrains.jetpass.auth.module.jira.rest.client.json;

import jetbrains.jetpass.auth.module.jira.rest.client.api.JiraAuthModule;
import jetbrains.jetpass.auth.module.rest.client.json.ExternalauthmoduleJSON;

public class JiraauthmoduleJSON extends ExternalauthmoduleJSON implements JiraAuthModule {
}
