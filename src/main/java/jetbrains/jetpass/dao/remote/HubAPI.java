/*
 * Wraps a RemoteAPI and exposes it through the API interface, alongside a TokenService built over
 * the same RemoteAPI. Every DAO getter and sync method passes straight through to the wrapped
 * RemoteAPI, so this class holds no DAO state of its own. Instances come only from HubAPIBuilder.
 * The builder forwards URL and timeout settings into a HubClient builder and keeps the sync
 * interval, executor, service credentials and guest flag itself. In build() it combines these into
 * a RemoteAPI and then into a HubAPI.
 */
package jetbrains.jetpass.dao.remote;

import java.net.URI;
import java.net.URL;
import java.util.concurrent.ScheduledExecutorService;

import jetbrains.jetpass.api.Service;
import jetbrains.jetpass.client.hub.ClientBuilder;
import jetbrains.jetpass.client.hub.HubClient;
import jetbrains.jetpass.dao.api.API;
import jetbrains.jetpass.dao.api.ServiceDAO;
import jetbrains.jetpass.dao.api.authority.AuthModuleDAO;
import jetbrains.jetpass.dao.api.authority.UserDAO;
import jetbrains.jetpass.dao.api.authority.UserDetailsDAO;
import jetbrains.jetpass.dao.api.authority.UserGroupDAO;
import jetbrains.jetpass.dao.api.event.EventDAO;
import jetbrains.jetpass.dao.api.metrics.MetricsDAO;
import jetbrains.jetpass.dao.api.security.PermissionDAO;
import jetbrains.jetpass.dao.api.security.ProjectDAO;
import jetbrains.jetpass.dao.api.security.ProjectRoleDAO;
import jetbrains.jetpass.dao.api.security.ResourceDAO;
import jetbrains.jetpass.dao.api.security.RoleDAO;
import jetbrains.jetpass.dao.api.security.SpaceDAO;
import jetbrains.jetpass.dao.api.security.SpaceRoleDAO;
import jetbrains.jetpass.dao.api.settings.SettingsDAO;
import jetbrains.jetpass.dao.api.ssl.CertificateDAO;
import jetbrains.jetpass.dao.api.ssl.KeyStoreDAO;
import jetbrains.jetpass.dao.remote.api.RemoteAPI;
import jetbrains.jetpass.dao.remote.api.RemoteServiceDAO;
import jetbrains.jetpass.dao.remote.api.ScheduledExecutor;
import jetbrains.jetpass.dao.remote.api.authority.RemoteAuthModuleDAO;
import jetbrains.jetpass.dao.remote.api.authority.RemoteUserDAO;
import jetbrains.jetpass.dao.remote.api.authority.RemoteUserDetailsDAO;
import jetbrains.jetpass.dao.remote.api.authority.RemoteUserGroupDAO;
import jetbrains.jetpass.dao.remote.api.event.RemoteEventDAO;
import jetbrains.jetpass.dao.remote.api.security.RemotePermissionDAO;
import jetbrains.jetpass.dao.remote.api.security.RemoteProjectDAO;
import jetbrains.jetpass.dao.remote.api.security.RemoteProjectRoleDAO;
import jetbrains.jetpass.dao.remote.api.security.RemoteResourceDAO;
import jetbrains.jetpass.dao.remote.api.security.RemoteRoleDAO;
import jetbrains.jetpass.dao.remote.api.security.RemoteSpaceDAO;
import jetbrains.jetpass.dao.remote.api.security.RemoteSpaceRoleDAO;
import jetbrains.jetpass.dao.remote.api.settings.RemoteSettingsDAO;
import jetbrains.jetpass.dao.remote.api.ssl.RemoteCertificateDAO;
import jetbrains.jetpass.dao.remote.api.ssl.RemoteKeyStoreDAO;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HubAPI implements API {

  /**
   * Default sync interval, 15 * 1000 = 15000. The builder keeps it unless syncInterval is called.
   */
  public static final long DEFAULT_SYNC_INTEVAL = 15 * 1000L;

  /**
   * Lower bound enforced by HubAPIBuilder.syncInterval: any smaller request, zero or negative
   * included, is raised to 1000.
   */
  private static final long MIN_SYNC_INTERVAL = 1000L;

  @NotNull
  private final RemoteAPI api;

  @NotNull
  private final TokenService tokenService;

  /**
   * The guest-token flag is read from the builder once, here, and copied into the TokenService.
   * Changing the builder after build() therefore has no effect on an instance that already exists.
   */
  private HubAPI(@NotNull RemoteAPI api, HubAPIBuilder builder) {
    this.api = api;
    this.tokenService = new TokenService(builder.treatEmptyTokenAsGuest, api);
  }

  @NotNull
  @Override
  public EventDAO getEventDAO() {
    return api.getEventDAO();
  }

  @NotNull
  @Override
  public ServiceDAO getServiceDAO() {
    return api.getServiceDAO();
  }

  @NotNull
  @Override
  public ResourceDAO getResourceDAO() {
    return api.getResourceDAO();
  }

  @NotNull
  @Override
  public SpaceRoleDAO getSpaceRoleDAO() {
    return api.getSpaceRoleDAO();
  }

  @NotNull
  @Override
  public ProjectRoleDAO getProjectRoleDAO() {
    return api.getProjectRoleDAO();
  }

  @NotNull
  @Override
  public PermissionDAO getPermissionDAO() {
    return api.getPermissionDAO();
  }

  @NotNull
  @Override
  public RoleDAO getRoleDAO() {
    return api.getRoleDAO();
  }

  @NotNull
  @Override
  public UserDAO getUserDAO() {
    return api.getUserDAO();
  }

  @NotNull
  @Override
  public SpaceDAO getSpaceDAO() {
    return api.getSpaceDAO();
  }

  @NotNull
  @Override
  public ProjectDAO getProjectDAO() {
    return api.getProjectDAO();
  }

  @NotNull
  @Override
  public UserGroupDAO getUserGroupDAO() {
    return api.getUserGroupDAO();
  }

  @NotNull
  @Override
  public UserDetailsDAO getUserDetailsDAO() {
    return api.getUserDetailsDAO();
  }

  @NotNull
  @Override
  public SettingsDAO getSettingsDAO() {
    return api.getSettingsDAO();
  }

  @NotNull
  @Override
  public AuthModuleDAO getAuthModuleDAO() {
    return api.getAuthModuleDAO();
  }

  @NotNull
  @Override
  public KeyStoreDAO getKeyStoreDAO() {
    return api.getKeyStoreDAO();
  }

  @NotNull
  @Override
  public CertificateDAO getCertificateDAO() {
    return api.getCertificateDAO();
  }

  @NotNull
  @Override
  public MetricsDAO getMetricsDAO() {
    return api.getMetricsDAO();
  }

  @NotNull
  public TokenService getTokenService() {
    return tokenService;
  }

  public void syncNow() {
    api.syncNow();
  }

  public void syncCheck() {
    api.syncCheck();
  }

  public void resyncAll() {
    api.resyncAll();
  }

  /**
   * Delegates to RemoteAPI.outOfSync. It is the one sync method here whose name differs from the
   * call it makes.
   */
  public void resetLastSync() {
    api.outOfSync();
  }

  @NotNull
  public static HubAPIBuilder builder() {
    // Starts from a fresh HubClient builder, so URL and timeouts fall back to whatever that
    // builder sets by default.
    return builder(HubClient.builder());
  }

  @NotNull
  public static HubAPIBuilder builder(HubClient.HubClientBuilder hubClientBuilder) {
    return new HubAPIBuilder(hubClientBuilder);
  }

  /**
   * Connection settings (base URL, timeouts) go into the wrapped HubClient builder as soon as they
   * are set. Sync interval, executor, service credentials and the guest flag stay in this
   * builder's fields until build(). The guest flag starts as true.
   */
  public static class HubAPIBuilder implements ClientBuilder<HubAPI> {

    private final HubClient.HubClientBuilder hubClientBuilder;

    private long syncInterval;

    private ScheduledExecutor executor;

    private String serviceID;

    private String serviceSecret;

    private boolean treatEmptyTokenAsGuest = true;

    private HubAPIBuilder(HubClient.HubClientBuilder hubClientBuilder) {
      this.hubClientBuilder = hubClientBuilder;
      this.syncInterval = DEFAULT_SYNC_INTEVAL;
    }

    @NotNull
    @Override
    public HubAPIBuilder baseUrl(@Nullable String url) {
      hubClientBuilder.baseUrl(url);
      return this;
    }

    @NotNull
    @Override
    public HubAPIBuilder baseUrl(@Nullable URL url) {
      hubClientBuilder.baseUrl(url);
      return this;
    }

    @NotNull
    @Override
    public HubAPIBuilder baseUrl(@Nullable URI uri) {
      hubClientBuilder.baseUrl(uri);
      return this;
    }

    /**
     * Returns ClientBuilder rather than HubAPIBuilder, so a chain that continues after this call
     * sees only ClientBuilder methods. The same holds for connectTimeout below.
     */
    @NotNull
    public ClientBuilder<HubAPI> readTimeout(@Nullable Integer readTimeout) {
      hubClientBuilder.readTimeout(readTimeout);
      return this;
    }

    @NotNull
    public ClientBuilder<HubAPI> connectTimeout(@Nullable Integer connectTimeout) {
      hubClientBuilder.connectTimeout(connectTimeout);
      return this;
    }

    @NotNull
    public HubAPIBuilder syncInterval(long interval) {
      // Clamps to the minimum. For example, 500 becomes 1000, while 20000 stays 20000.
      this.syncInterval = interval < MIN_SYNC_INTERVAL ? MIN_SYNC_INTERVAL : interval;
      return this;
    }

    @NotNull
    public HubAPIBuilder executor(@Nullable ScheduledExecutor executor) {
      // A null argument overwrites any executor set earlier.
      this.executor = executor;
      return this;
    }

    @NotNull
    public HubAPIBuilder executor(@Nullable ScheduledExecutorService executor) {
      // Unlike the overload above, null is ignored and the earlier executor is kept. A non-null
      // service is wrapped in ScheduledExecutorAdapter, so both overloads store into the same
      // field.
      return executor == null ? this : executor(new ScheduledExecutorAdapter(executor));
    }

    @NotNull
    public HubAPIBuilder service(@Nullable Service service) {
      // Null keeps any credentials set earlier. Otherwise the Service's id and secret are copied
      // through the two-argument overload.
      return service == null ? this : service(service.getId(), service.getSecret());
    }

    @NotNull
    public HubAPIBuilder service(@Nullable String serviceID, @Nullable String serviceSecret){
      this.serviceID = serviceID;
      this.serviceSecret = serviceSecret;
      return this;
    }

    @NotNull
    public HubAPIBuilder treatEmptyTokenAsGuestUser(boolean value) {
      this.treatEmptyTokenAsGuest = value;
      return this;
    }

    @Override
    public HubAPI build() {
      // Each call builds a new HubClient from the shared builder and asks it for an accounts
      // client with the stored service id and secret, which are null if service was never called.
      // That client, the interval and the executor go to RemoteAPI.create. The builder then passes
      // itself so the constructor can read the guest flag.
      return new HubAPI(RemoteAPI.create
          (hubClientBuilder.build().getAccountsClient(serviceID, serviceSecret), syncInterval, executor), this);
    }

  }

}
