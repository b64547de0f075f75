// Stand-in for the accounts server's client library: reaches the in-memory accounts server of a base URL.
package jetbrains.jetpass.client.hub;

import java.net.URI;
import java.net.URL;

import jetbrains.jetpass.client.accounts.AccountsServer;
import jetbrains.jetpass.client.accounts.BaseAccountsClient;

public class HubClient {
  private final AccountsServer myServer;

  private HubClient(AccountsServer server) {
    myServer = server;
  }

  /**
   * A client acting as the service; the credentials are taken as given.
   */
  public BaseAccountsClient getAccountsClient(String serviceId, String serviceSecret) {
    return new BaseAccountsClient(myServer, serviceId);
  }

  /**
   * Issues a token for a user, or for a service when userId is null (only the stand-in has this call).
   */
  public String issueToken(String userId, String serviceId) {
    return myServer.issueToken(userId, serviceId);
  }

  public static HubClientBuilder builder() {
    return new HubClientBuilder();
  }

  public static class HubClientBuilder implements ClientBuilder<HubClient> {
    private String myBaseUrl;

    public HubClientBuilder baseUrl(String url) {
      myBaseUrl = url;
      return this;
    }

    public HubClientBuilder baseUrl(URL url) {
      return baseUrl(url == null ? null : url.toString());
    }

    public HubClientBuilder baseUrl(URI uri) {
      return baseUrl(uri == null ? null : uri.toString());
    }

    /**
     * Kept for the callers; the in-memory server answers at once.
     */
    public HubClientBuilder readTimeout(Integer readTimeout) {
      return this;
    }

    public HubClientBuilder connectTimeout(Integer connectTimeout) {
      return this;
    }

    public HubClient build() {
      return new HubClient(AccountsServer.forUrl(myBaseUrl));
    }
  }
}
