// Stand-in for the accounts server's client library: the Jira auth module.
package jetbrains.jetpass.auth.module.jira.rest.client.api;

import jetbrains.jetpass.auth.module.rest.client.api.ExternalAuthModule;

public interface JiraAuthModule extends ExternalAuthModule {
}
