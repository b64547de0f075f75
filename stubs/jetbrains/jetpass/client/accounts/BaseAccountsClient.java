// Stand-in for the accounts server's client library: the clients of all collections, acting as one service.
package jetbrains.jetpass.client.accounts;

import com.intellij.hub.auth.oauth2.OAuthRequestValidator;

public class BaseAccountsClient {
  private final AccountsServer myServer;
  private final String myServiceId;

  public BaseAccountsClient(AccountsServer server, String serviceId) {
    myServer = server;
    myServiceId = serviceId;
  }

  public ServiceClient getServiceClient() {
    return new ServiceClient(myServer, myServiceId);
  }

  public SettingClient getSettingsClient() {
    return new SettingClient(myServer, myServiceId);
  }

  public EventClient getEventClient() {
    return new EventClient(myServer, myServiceId);
  }

  public KeyStoreClient getStoreClient() {
    return new KeyStoreClient(myServer, myServiceId);
  }

  public CertificateClient getCertificateClient() {
    return new CertificateClient(myServer, myServiceId);
  }

  public MetricClient getMetricsClient() {
    return new MetricClient(myServer, myServiceId);
  }

  public ResourceClient getResourceClient() {
    return new ResourceClient(myServer, myServiceId);
  }

  public SpaceRoleClient getSpaceRoleClient() {
    return new SpaceRoleClient(myServer, myServiceId);
  }

  public ProjectRoleClient getProjectRoleClient() {
    return new ProjectRoleClient(myServer, myServiceId);
  }

  public PermissionClient getPermissionClient() {
    return new PermissionClient(myServer, myServiceId);
  }

  public RoleClient getRoleClient() {
    return new RoleClient(myServer, myServiceId);
  }

  public SpaceClient getSpaceClient() {
    return new SpaceClient(myServer, myServiceId);
  }

  public ProjectClient getProjectClient() {
    return new ProjectClient(myServer, myServiceId);
  }

  public UserClient getUserClient() {
    return new UserClient(myServer, myServiceId);
  }

  public UserGroupClient getUserGroupClient() {
    return new UserGroupClient(myServer, myServiceId);
  }

  public UserDetailClient getUserDetailClient() {
    return new UserDetailClient(myServer, myServiceId);
  }

  public AuthModuleClient getAuthModuleClient() {
    return new AuthModuleClient(myServer, myServiceId);
  }

  public OAuthRequestValidator getOAuthRequestValidator() {
    return myServer.getOAuthRequestValidator();
  }
}
