/*
 * Keeps a client-side mirror of remote account data: one DAO per domain type, each linked to its
 * REST sub-client and registered as an item store keyed by the domain interface class. The static
 * create methods build the object, give each DAO its client, hand six DAOs to the permission cache
 * and then call init, which registers stores, initialises their item accessors and starts the
 * event DAO. Syncing goes through sync: the first full pass asks every distinct store to sync, and
 * later passes fetch an event delta, route each event to the stores for its target type and then
 * notify listeners. A nested updater watches those events and rebuilds the permission cache when a
 * tracked type or field changes. The last sync time and the all-synced flag are shared between
 * scheduled runs and direct callers, and the pass itself runs under the object's lock.
 */
package jetbrains.jetpass.dao.remote.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import jetbrains.jetpass.api.IdItem;
import jetbrains.jetpass.api.Service;
import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.api.authority.details.UserDetails;
import jetbrains.jetpass.api.authority.module.AuthModule;
import jetbrains.jetpass.api.event.Change;
import jetbrains.jetpass.api.event.Event;
import jetbrains.jetpass.api.metrics.Metrics;
import jetbrains.jetpass.api.security.Permission;
import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.ProjectRole;
import jetbrains.jetpass.api.security.Resource;
import jetbrains.jetpass.api.security.Role;
import jetbrains.jetpass.api.security.Space;
import jetbrains.jetpass.api.security.SpaceRole;
import jetbrains.jetpass.api.settings.BackupSettings;
import jetbrains.jetpass.api.settings.ImportSettings;
import jetbrains.jetpass.api.settings.JabberSettings;
import jetbrains.jetpass.api.settings.LicenseSettings;
import jetbrains.jetpass.api.settings.PublicSettings;
import jetbrains.jetpass.api.settings.SMTPSettings;
import jetbrains.jetpass.api.settings.Settings;
import jetbrains.jetpass.api.ssl.Certificate;
import jetbrains.jetpass.api.ssl.KeyStore;
import jetbrains.jetpass.auth.module.core.rest.client.api.CoreAuthModule;
import jetbrains.jetpass.auth.module.core.rest.client.api.EmailUserDetails;
import jetbrains.jetpass.auth.module.core.rest.client.api.LoginUserDetails;
import jetbrains.jetpass.auth.module.core.rest.client.json.CoreauthmoduleJSON;
import jetbrains.jetpass.auth.module.core.rest.client.json.EmailuserdetailsJSON;
import jetbrains.jetpass.auth.module.core.rest.client.json.LoginuserdetailsJSON;
import jetbrains.jetpass.auth.module.github.rest.client.api.GithubAuthModule;
import jetbrains.jetpass.auth.module.github.rest.client.api.GithubUserDetails;
import jetbrains.jetpass.auth.module.github.rest.client.json.GithubauthmoduleJSON;
import jetbrains.jetpass.auth.module.github.rest.client.json.GithubdetailsJSON;
import jetbrains.jetpass.auth.module.google.rest.client.api.GoogleAuthModule;
import jetbrains.jetpass.auth.module.google.rest.client.api.GoogleUserDetails;
import jetbrains.jetpass.auth.module.google.rest.client.json.GoogleauthmoduleJSON;
import jetbrains.jetpass.auth.module.google.rest.client.json.GoogledetailsJSON;
import jetbrains.jetpass.auth.module.jba.rest.client.api.JBAAuthModule;
import jetbrains.jetpass.auth.module.jba.rest.client.api.JBAUserDetails;
import jetbrains.jetpass.auth.module.jba.rest.client.json.JbaauthmoduleJSON;
import jetbrains.jetpass.auth.module.jba.rest.client.json.JbadetailsJSON;
import jetbrains.jetpass.auth.module.jira.rest.client.api.JiraAuthModule;
import jetbrains.jetpass.auth.module.jira.rest.client.api.JiraUserDetails;
import jetbrains.jetpass.auth.module.jira.rest.client.json.JiraauthmoduleJSON;
import jetbrains.jetpass.auth.module.jira.rest.client.json.JiradetailsJSON;
import jetbrains.jetpass.auth.module.ldap.rest.client.api.LdapAuthModule;
import jetbrains.jetpass.auth.module.ldap.rest.client.api.LdapUserDetails;
import jetbrains.jetpass.auth.module.ldap.rest.client.json.LdapauthmoduleJSON;
import jetbrains.jetpass.auth.module.ldap.rest.client.json.LdapdetailsJSON;
import jetbrains.jetpass.auth.module.openid.rest.client.api.OpenIDAuthModule;
import jetbrains.jetpass.auth.module.openid.rest.client.api.OpenIDUserDetails;
import jetbrains.jetpass.auth.module.openid.rest.client.json.OpenidauthmoduleJSON;
import jetbrains.jetpass.auth.module.openid.rest.client.json.OpeniddetailsJSON;
import jetbrains.jetpass.client.accounts.BaseAccountsClient;
import jetbrains.jetpass.client.accounts.EventClient;
import jetbrains.jetpass.client.accounts.Partial;
import jetbrains.jetpass.dao.api.API;
import jetbrains.jetpass.dao.api.Listener;
import jetbrains.jetpass.dao.api.permissionCache.PermissionCache;
import jetbrains.jetpass.dao.remote.HubAPI;
import jetbrains.jetpass.dao.remote.api.authority.RemoteAuthModuleDAO;
import jetbrains.jetpass.dao.remote.api.authority.RemoteUserDAO;
import jetbrains.jetpass.dao.remote.api.authority.RemoteUserDetailsDAO;
import jetbrains.jetpass.dao.remote.api.authority.RemoteUserGroupDAO;
import jetbrains.jetpass.dao.remote.api.event.RemoteEventDAO;
import jetbrains.jetpass.dao.remote.api.metrics.RemoteMetricsDAO;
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
import jetbrains.jetpass.rest.dto.AuthmoduleJSON;
import jetbrains.jetpass.rest.dto.BackupSettingsJSON;
import jetbrains.jetpass.rest.dto.CertificateJSON;
import jetbrains.jetpass.rest.dto.DetailsJSON;
import jetbrains.jetpass.rest.dto.EventJSON;
import jetbrains.jetpass.rest.dto.ImportSettingsJSON;
import jetbrains.jetpass.rest.dto.JabberSettingsJSON;
import jetbrains.jetpass.rest.dto.KeyStoreJSON;
import jetbrains.jetpass.rest.dto.LicenseJSON;
import jetbrains.jetpass.rest.dto.MetricsJSON;
import jetbrains.jetpass.rest.dto.PermissionJSON;
import jetbrains.jetpass.rest.dto.ProjectJSON;
import jetbrains.jetpass.rest.dto.ProjectRoleJSON;
import jetbrains.jetpass.rest.dto.PublicSettingsJSON;
import jetbrains.jetpass.rest.dto.ResourceJSON;
import jetbrains.jetpass.rest.dto.RoleJSON;
import jetbrains.jetpass.rest.dto.ServiceJSON;
import jetbrains.jetpass.rest.dto.SettingsJSON;
import jetbrains.jetpass.rest.dto.SmtpSettingsJSON;
import jetbrains.jetpass.rest.dto.SpaceJSON;
import jetbrains.jetpass.rest.dto.SpaceRoleJSON;
import jetbrains.jetpass.rest.dto.UserGroupJSON;
import jetbrains.jetpass.rest.dto.UserJSON;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of the remote API.
 */
public class RemoteAPI implements RemoteItemStoreContainer, API {

    /**
     * Timestamp value used for synchronization timer to signal that it was never launched.
     */
    private static final long NEVER = -1;

    /**
     * Shared by all instances; the sync checker logs failed runs here.
     */
    protected static Log log = LogFactory.getLog(RemoteAPI.class);

    /**
     * Each registered listener is called, in the order added, by fireFieldFetchRequested; the
     * initial capacity of 1 only sizes the backing array.
     */
    private List<FieldFetchListener> fieldFetchListeners = new ArrayList<FieldFetchListener>(1);

    /**
     * Keyed by domain interface class. Several keys can map to one DAO, because every
     * user-details, auth-module and settings subtype is registered against its parent DAO, so
     * getUniqueItemStoreValues removes the duplicates before syncing.
     */
    private Map<Class<?>, RemoteItemStore<?,?>> remoteItemStores = new HashMap<Class<?>, RemoteItemStore<?, ?>>();

    /**
     * Holds the only permission cache; create gives it its DAOs, and sync reports events to it
     * through afterSync.
     */
    private final PermissionCacheUpdater permissionCacheUpdater = new PermissionCacheUpdater(new PermissionCache());

    //time interval in msec to execute next sync call
    private final long syncInteval;

    /**
     * Volatile because sync reads it before taking the lock and outOfSync writes it without the
     * lock. NEVER (-1) always lets a CHECK through: with syncStart 10000 and an interval of 5000,
     * -1 >= 5000 is false.
     */
    private volatile long lastSyncMoment = NEVER;

    /**
     * Becomes true only after a RESET pass has synced every store without throwing. The checker
     * uses it to choose between a full resync and a timed check, and afterSync rebuilds the
     * permission cache only when it is true.
     */
    private AtomicBoolean allSynced = new AtomicBoolean(false);

    /**
     * Built once per instance; the executor constructor schedules it, and getSyncChecker hands it
     * to callers that schedule it themselves.
     */
    private final Runnable syncChecker;

    /**
     * Set by create through the protected setters before init runs. init calls every getter
     * without a null check, so each of these must be set first.
     */
    private RemoteEventDAO myEventDAO;
    private RemoteServiceDAO myServiceDAO;
    private RemoteResourceDAO myResourceDAO;
    private RemoteSpaceRoleDAO mySpaceRoleDAO;
    private RemoteProjectRoleDAO myProjectRoleDAO;
    private RemotePermissionDAO myPermissionDAO;
    private RemoteRoleDAO myRoleDAO;
    private RemoteSpaceDAO mySpaceDAO;
    private RemoteProjectDAO myProjectDAO;
    private RemoteUserDAO myUserDAO;
    private RemoteUserGroupDAO myUserGroupDAO;
    private RemoteUserDetailsDAO myUserDetailsDAO;
    private RemoteAuthModuleDAO myAuthModuleDAO;
    private RemoteSettingsDAO mySettingsDAO;
    private RemoteKeyStoreDAO myKeyStoreDAO;
    private RemoteCertificateDAO myCertificateDAO;
    private RemoteMetricsDAO myMetricsDAO;

    private EventClient myEventClient;
    /**
     * Set only by the constructor; create reads its sub-clients to give each DAO its own client.
     */
    private BaseAccountsClient myClient;

    /**
     * Stores the client and interval and builds the checker but schedules nothing; create is the
     * path that also sets up the DAOs and calls init.
     */
    protected RemoteAPI(final BaseAccountsClient client, long syncInterval) {
        setClient(client);
        this.syncInteval = syncInterval;
        this.syncChecker = new Runnable() {
            @Override
            public void run() {
                try {
                    // Until a full pass succeeds, each run retries resyncAll; after that, each run
                    // is a CHECK that returns early if the interval has not passed.
                    if (allSynced.get()) {
                        syncCheck();
                    } else {
                        resyncAll();
                    }
                } catch (RuntimeException ex) {
                    if (log.isErrorEnabled()) {
                        log.error("Synchronization failed", ex);
                    }
                }
            }
        };

    }

    /**
     * Schedules the checker only when an executor is given, with the same interval used for the
     * CHECK threshold as the period. With null, callers must start syncs themselves.
     */
    protected RemoteAPI(final BaseAccountsClient client, long syncInterval, @Nullable ScheduledExecutor executor) {
        this(client, syncInterval);
        if (null != executor) {
            executor.scheduleAtFixedRate(syncChecker, syncInterval);
        }
    }

    /**
     * All stores are registered before any accessor's init runs, so an accessor that looks up
     * another type's store during init finds it. The event DAO's own init runs last, after every
     * accessor is wired.
     */
    private void init() {

        initRemoteItemStore(Event.class, EventJSON.class, getEventDAO());

        // The name of the default-roles field, taken from a Partial selector built with an empty
        // role array, is passed as a field-wrap exclusion for the service accessor.
        initRemoteItemStore(Service.class, ServiceJSON.class, getServiceDAO(),
                            Partial.Service.DEFAULT_ROLES(new Partial.Role[0]).getName());

        initRemoteItemStore(Settings.class, SettingsJSON.class, getSettingsDAO());
        // Settings subtypes share the settings DAO: each gets its own accessor in that DAO's map,
        // keyed by DTO class, while remoteItemStores maps the subtype's interface to the shared
        // DAO.
        initSettingsRemoteItemStore(LicenseSettings.class, LicenseJSON.class);
        initSettingsRemoteItemStore(PublicSettings.class, PublicSettingsJSON.class);
        initSettingsRemoteItemStore(SMTPSettings.class, SmtpSettingsJSON.class);
        initSettingsRemoteItemStore(JabberSettings.class, JabberSettingsJSON.class);
        initSettingsRemoteItemStore(BackupSettings.class, BackupSettingsJSON.class);
        initSettingsRemoteItemStore(ImportSettings.class, ImportSettingsJSON.class);

        initRemoteItemStore(Metrics.class, MetricsJSON.class, getMetricsDAO());
        initRemoteItemStore(KeyStore.class, KeyStoreJSON.class, getKeyStoreDAO());

        initRemoteItemStore(Certificate.class, CertificateJSON.class, getCertificateDAO());
        initRemoteItemStore(Resource.class, ResourceJSON.class, getResourceDAO());
        initRemoteItemStore(SpaceRole.class, SpaceRoleJSON.class, getSpaceRoleDAO());
        initRemoteItemStore(ProjectRole.class, ProjectRoleJSON.class, getProjectRoleDAO());
        initRemoteItemStore(Permission.class, PermissionJSON.class, getPermissionDAO());

        initRemoteItemStore(Role.class, RoleJSON.class, getRoleDAO());

        initRemoteItemStore(Space.class, SpaceJSON.class, getSpaceDAO());
        initRemoteItemStore(Project.class, ProjectJSON.class, getProjectDAO());

        initRemoteItemStore(User.class, UserJSON.class, getUserDAO());
        initRemoteItemStore(UserGroup.class, UserGroupJSON.class, getUserGroupDAO());
        initRemoteItemStore(UserDetails.class, DetailsJSON.class, getUserDetailsDAO());

        // The base UserDetails store at the previous step must already exist, because these calls
        // fetch the same DAO and add subtype accessors to it.
        initUserDetailsRemoteItemStore(LdapUserDetails.class, LdapdetailsJSON.class);
        initUserDetailsRemoteItemStore(JiraUserDetails.class, JiradetailsJSON.class);
        initUserDetailsRemoteItemStore(OpenIDUserDetails.class, OpeniddetailsJSON.class);
        initUserDetailsRemoteItemStore(JBAUserDetails.class, JbadetailsJSON.class);
        initUserDetailsRemoteItemStore(LoginUserDetails.class, LoginuserdetailsJSON.class);
        initUserDetailsRemoteItemStore(EmailUserDetails.class, EmailuserdetailsJSON.class);
        initUserDetailsRemoteItemStore(GithubUserDetails.class, GithubdetailsJSON.class);
        initUserDetailsRemoteItemStore(GoogleUserDetails.class, GoogledetailsJSON.class);
        // Registered before the subtype calls below because they fetch this DAO and add to its
        // accessor map.
        initRemoteItemStore(AuthModule.class, AuthmoduleJSON.class, getAuthModuleDAO());
        initAuthModulesRemoteItemStore(LdapAuthModule.class, LdapauthmoduleJSON.class);
        initAuthModulesRemoteItemStore(JiraAuthModule.class, JiraauthmoduleJSON.class);
        initAuthModulesRemoteItemStore(OpenIDAuthModule.class, OpenidauthmoduleJSON.class);
        initAuthModulesRemoteItemStore(JBAAuthModule.class, JbaauthmoduleJSON.class);
        initAuthModulesRemoteItemStore(CoreAuthModule.class, CoreauthmoduleJSON.class);
        initAuthModulesRemoteItemStore(GithubAuthModule.class, GithubauthmoduleJSON.class);
        initAuthModulesRemoteItemStore(GoogleAuthModule.class, GoogleauthmoduleJSON.class);

        //initialize all remote item accessors to wire related structures
        getEventDAO().itemAccessor.init();

        getServiceDAO().itemAccessor.init();
        getSettingsDAO().itemAccessor.init();
        // Subtype accessors live only in the DAO's map, not in itemAccessor, so they need their
        // own init loop. The same holds for the details and auth-module loops below.
        for (RemoteItemAccessor itemAccessor : getSettingsDAO().getSettingsItemAccessor().values()) {
            itemAccessor.init();
        }
        getMetricsDAO().itemAccessor.init();
        getKeyStoreDAO().itemAccessor.init();
        getCertificateDAO().itemAccessor.init();
        getResourceDAO().itemAccessor.init();
        getSpaceRoleDAO().itemAccessor.init();
        getProjectRoleDAO().itemAccessor.init();
        getPermissionDAO().itemAccessor.init();
        getRoleDAO().itemAccessor.init();
        getSpaceDAO().itemAccessor.init();
        getProjectDAO().itemAccessor.init();
        getUserDAO().itemAccessor.init();
        getUserGroupDAO().itemAccessor.init();
        getUserDetailsDAO().itemAccessor.init();
        getAuthModuleDAO().itemAccessor.init();
        for (RemoteItemAccessor itemAccessor : getUserDetailsDAO().getDetailsRemoteItemAccessor().values()) {
            itemAccessor.init();
        }
        for (RemoteItemAccessor itemAccessor : getAuthModuleDAO().getAuthModuleItemAccessor().values()) {
            itemAccessor.init();
        }

        //start specific dao
        getEventDAO().init();
    }

    /**
     * Links a DAO both ways: the type maps to the DAO in remoteItemStores, the DAO gets a new
     * accessor for the type and DTO pair with the given exclusions, and the DAO gets a back
     * reference. Registering the same type twice replaces the earlier mapping.
     */
    protected <I extends IdItem, J extends I> void initRemoteItemStore(Class<I> type, Class<J> dtoType, RemoteDAO<I, J, ?> remoteDAO, String... fieldWrapExclusions) {
        remoteItemStores.put(type, remoteDAO);
        remoteDAO.itemAccessor = new RemoteItemAccessor<I, J>(type, dtoType, this, fieldWrapExclusions);
        remoteDAO.setRemoteAPI(this);
    }

    protected <I extends UserDetails, J extends I> void initUserDetailsRemoteItemStore(Class<I> type, Class<J> dtoType) {
        // The raw Class cast lets the DTO class be used as the key in the DAO's accessor map. That
        // map is keyed by DTO class, while remoteItemStores is keyed by the domain interface.
        getUserDetailsDAO().getDetailsRemoteItemAccessor().put((Class) dtoType, new RemoteItemAccessor<I, J>(type, dtoType, this));
        remoteItemStores.put(type, getUserDetailsDAO());
    }

    protected <I extends AuthModule, J extends I> void initAuthModulesRemoteItemStore(Class<I> type, Class<J> dtoType) {
        getAuthModuleDAO().getAuthModuleItemAccessor().put((Class) dtoType, new RemoteItemAccessor<I, J>(type, dtoType, this));
        remoteItemStores.put(type, getAuthModuleDAO());
    }

    protected <I extends Settings, J extends I> void initSettingsRemoteItemStore(Class<I> type, Class<J> dtoType) {
        getSettingsDAO().getSettingsItemAccessor().put((Class) dtoType, new RemoteItemAccessor<I, J>(type, dtoType, this));
        remoteItemStores.put(type, getSettingsDAO());
    }

    /**
     * Exact key lookup. A class that was never registered, including an unregistered subclass of
     * one that was, gives null here. The unchecked cast holds because each type is registered with
     * a DAO of that type.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <I extends IdItem> RemoteItemStore<I, ? extends I> getRemoteDataStore(Class<I> type) {
        return (RemoteItemStore<I, ? extends I>) remoteItemStores.get(type);
    }

    /**
     * Fetches an event delta right away, ignoring the interval.
     */
    public final void syncNow() {
        sync(SyncState.NOW);
    }

    /**
     * Fetches a delta only if at least syncInteval milliseconds have passed since the last sync.
     */
    public final void syncCheck() {
        sync(SyncState.CHECK);
    }

    /**
     * Runs a full pass over every store the first time; once allSynced is true it behaves like
     * syncNow.
     */
    public final void resyncAll() {
        sync(SyncState.RESET);
    }

    /**
     * Resetting to NEVER makes the next CHECK go through. invalidate marks the permission cache
     * dirty only if an update is already pending.
     */
    public final void outOfSync() {
        lastSyncMoment = NEVER;
        permissionCacheUpdater.invalidate();
    }

    public Runnable getSyncChecker() {
        return syncChecker;
    }

    /**
     * The interval test runs twice: once before the lock, so a check that is too early returns
     * without waiting, and again inside it, because another thread may have synced while this one
     * waited. Example: interval 60000, last sync 100000, check at 130000: 100000 >= 70000, so it
     * returns; at 170000, 100000 >= 110000 is false, so it syncs.
     */
    private void sync(SyncState state) {
        long syncStart = System.currentTimeMillis();
        if (state == SyncState.CHECK && lastSyncMoment >= syncStart - syncInteval) {
            return;
        }
        // Stays empty on a first full pass, so no events are routed or reported to the updater in
        // that pass.
        Iterable<Event> newEvents = Collections.<Event>emptyList();

        synchronized (this) {
            switch (state) {
                case RESET:
                    if (allSynced.get()) {
                        newEvents = getEventDAO().syncDelta();
                    } else {
                        for (RemoteItemStore<?,?> itemStore : getUniqueItemStoreValues()) {
                            itemStore.sync();
                        }
                        allSynced.set(true);
                        // A full pass has no event list to inspect, so the cache rebuild is
                        // requested directly.
                        permissionCacheUpdater.requirePermissionCacheUpdate();
                    }
                    break;
                case CHECK:
                    if (lastSyncMoment >= syncStart - syncInteval) {
                        return;
                    }
                // CHECK has no break and falls through to NOW, so a check that passes the interval
                // test fetches the same delta.
                case NOW:
                    newEvents = getEventDAO().syncDelta();
                    break;
                default:
                    return;
            }

            // Records the time taken before the lock was acquired, so time spent waiting counts
            // toward the next interval.
            lastSyncMoment = syncStart;

            // Stores receive events before any listener is called, so listeners see stores that
            // already hold the change.
            for (final Event event : newEvents) {
                for (RemoteItemStore<IdItem, ? extends IdItem> store : getRelatedDataStores(event)) {
                    store.newEvent(event);
                }
            }

            notifyDAOListeners(newEvents);
        }

        // Runs after the lock is released. On a first full pass the event list is empty and the
        // update flag was set above, so the permission cache rebuild happens here.
        permissionCacheUpdater.afterSync(allSynced.get(), newEvents);
    }

    /**
     * Stores are found by the event's target type name, and an unknown name throws from
     * getRemoteDataStore(String). A Project event is also sent to the Space store, so a project
     * change reaches both stores.
     */
    private RemoteItemStore<IdItem, ? extends IdItem>[] getRelatedDataStores(Event event) {
        RemoteItemStore<IdItem, ? extends IdItem> primaryStore = getRemoteDataStore(event.getTargetType());

        //inject project events into space cache
        if (equalsNullSafe(event.getTargetType(), Project.class.getSimpleName())) {
            RemoteItemStore<IdItem, ? extends IdItem> spaceStore = getRemoteDataStore(Space.class.getSimpleName());
            return new RemoteItemStore[]{primaryStore, spaceStore};
        } else {
            return new RemoteItemStore[]{primaryStore};
        }
    }

    /**
     * Finds the related stores again for each event and notifies only stores that implement
     * ObservableDAO. The event type is parsed for each listener. A type other than create, remove
     * or update hits the default branch and throws out of sync after the stores have already taken
     * every event.
     */
    private void notifyDAOListeners(Iterable<Event> newEvents) {
        for (Event event : newEvents) {
            for (RemoteItemStore<IdItem, ? extends IdItem> store : getRelatedDataStores(event)) {
                if (store instanceof ObservableDAO) {
                    ObservableDAO<? extends IdItem> observable = (ObservableDAO<? extends IdItem>)store;
                    for (Listener<? extends IdItem> listener : observable.getListeners()) {
                        Event.Type eventType = Event.Type.fromString(event.getType());
                        switch (eventType) {
                            case CREATE:
                                listener.added(event);
                                break;
                            case REMOVE:
                                listener.removed(event);
                                break;
                            case UPDATE:
                                listener.updated(event);
                                break;
                            default: throw new IllegalArgumentException("Unknown event type: " + eventType.getName());
                        }
                    }
                }
            }
        }
    }

    /**
     * The set removes DAOs registered under several classes, so each store syncs once per full
     * pass.
     */
    private Set<RemoteItemStore<?,?>> getUniqueItemStoreValues() {
        return new HashSet<RemoteItemStore<?,?>>(remoteItemStores.values());
    }

    /**
     * Returns the updater's cache, which may still be rebuilding after a sync.
     */
    public PermissionCache getPermissionCache() {
        return permissionCacheUpdater.getPermissionCache();
    }


    public void addFieldFetchListener(FieldFetchListener listener) {
        this.fieldFetchListeners.add(listener);
    }

    public void removeFieldFetchListener(FieldFetchListener listener) {
        this.fieldFetchListeners.remove(listener);
    }

    /**
     * Calls each listener with the DAO, item id and field name; with no listeners it does nothing.
     */
    public void fireFieldFetchRequested(RemoteDAO dao, String id, String fieldName) {
        for (FieldFetchListener listener : fieldFetchListeners) {
            listener.fetchRequested(dao, id, fieldName);
        }
    }

    /**
     * Scans the keys in linear time, comparing simple class names, because events carry their
     * target type as a string. HashMap order is unspecified, so if two registered classes shared a
     * simple name, either one could match. Throws if no key matches.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <I extends IdItem> RemoteItemStore<I, ? extends I> getRemoteDataStore(String type) {
        for (Class<?> clz : remoteItemStores.keySet()) {
            if (clz.getSimpleName().equals(type)) {
                return (RemoteItemStore<I, ? extends I>) remoteItemStores.get(clz);
            }
        }
        throw new IllegalArgumentException("Store for type: " + type + " not found");
    }

    @Override
    public RemoteEventDAO getEventDAO() {
        return myEventDAO;
    }

    /**
     * The protected setters are called by create before init and are not meant to be called after
     * it.
     */
    protected void setEventDAO(RemoteEventDAO value) {
        myEventDAO = value;
    }

    @Override
    public RemoteServiceDAO getServiceDAO() {
        return myServiceDAO;
    }

    protected void setServiceDAO(RemoteServiceDAO value) {
        myServiceDAO = value;
    }

    @Override
    public RemoteResourceDAO getResourceDAO() {
        return myResourceDAO;
    }

    protected void setResourceDAO(RemoteResourceDAO value) {
        myResourceDAO = value;
    }

    @Override
    public RemoteSpaceRoleDAO getSpaceRoleDAO() {
        return mySpaceRoleDAO;
    }

    protected void setSpaceRoleDAO(RemoteSpaceRoleDAO value) {
        mySpaceRoleDAO = value;
    }

    @Override
    public RemoteProjectRoleDAO getProjectRoleDAO() {
        return myProjectRoleDAO;
    }

    protected void setProjectRoleDAO(RemoteProjectRoleDAO value) {
        myProjectRoleDAO = value;
    }

    @Override
    public RemotePermissionDAO getPermissionDAO() {
        return myPermissionDAO;
    }

    protected void setPermissionDAO(RemotePermissionDAO value) {
        myPermissionDAO = value;
    }

    @Override
    public RemoteRoleDAO getRoleDAO() {
        return myRoleDAO;
    }

    protected void setRoleDAO(RemoteRoleDAO value) {
        myRoleDAO = value;
    }

    @Override
    public RemoteSpaceDAO getSpaceDAO() {
        return mySpaceDAO;
    }

    protected void setSpaceDAO(RemoteSpaceDAO value) {
        mySpaceDAO = value;
    }

    @Override
    public RemoteProjectDAO getProjectDAO() {
        return myProjectDAO;
    }

    protected void setProjectDAO(RemoteProjectDAO value) {
        myProjectDAO = value;
    }

    @Override
    public RemoteUserDAO getUserDAO() {
        return myUserDAO;
    }

    protected void setUserDAO(RemoteUserDAO value) {
        myUserDAO = value;
    }

    @Override
    public RemoteUserGroupDAO getUserGroupDAO() {
        return myUserGroupDAO;
    }

    protected void setUserGroupDAO(RemoteUserGroupDAO value) {
        myUserGroupDAO = value;
    }

    @Override
    public RemoteUserDetailsDAO getUserDetailsDAO() {
        return myUserDetailsDAO;
    }

    protected void setUserDetailsDAO(RemoteUserDetailsDAO value) {
        myUserDetailsDAO = value;
    }

    @Override
    public RemoteAuthModuleDAO getAuthModuleDAO() {
        return myAuthModuleDAO;
    }

    protected void setAuthModuleDAO(RemoteAuthModuleDAO value) {
        myAuthModuleDAO = value;
    }

    @Override
    public RemoteSettingsDAO getSettingsDAO() {
        return mySettingsDAO;
    }

    protected void setSettingsDAO(RemoteSettingsDAO value) {
        mySettingsDAO = value;
    }

    @Override
    public RemoteKeyStoreDAO getKeyStoreDAO() {
        return myKeyStoreDAO;
    }

    protected void setKeyStoreDAO(RemoteKeyStoreDAO value) {
        myKeyStoreDAO = value;
    }

    @Override
    public RemoteCertificateDAO getCertificateDAO() {
        return myCertificateDAO;
    }

    protected void setCertificateDAO(RemoteCertificateDAO value) {
        myCertificateDAO = value;
    }

    @Override
    public RemoteMetricsDAO getMetricsDAO() {
        return myMetricsDAO;
    }

    protected void setMetricsDAO(RemoteMetricsDAO value) {
        myMetricsDAO = value;
    }

    public EventClient getEventClient() {
        return myEventClient;
    }

    protected void setEventClient(EventClient value) {
        myEventClient = value;
    }

    public BaseAccountsClient getClient() {
        return myClient;
    }

    /**
     * Private and called only from the constructor, so the client cannot change after
     * construction.
     */
    private void setClient(BaseAccountsClient value) {
        myClient = value;
    }

    /**
     * Uses the default interval from HubAPI and passes no executor, so nothing is scheduled.
     */
    public static RemoteAPI create(BaseAccountsClient accountsClient) {
        return create(accountsClient, HubAPI.DEFAULT_SYNC_INTEVAL);
    }

    public static RemoteAPI create(BaseAccountsClient accountsClient, long syncInteval) {
        return create(accountsClient, syncInteval, null);
    }

    /**
     * Order matters: construct, set every DAO and its sub-client, give the permission cache its
     * DAOs, then init, because init calls every DAO getter.
     */
    public static RemoteAPI create(BaseAccountsClient accountsClient, long syncInteval, @Nullable ScheduledExecutor executor) {

        RemoteAPI remoteAPI = new RemoteAPI(accountsClient, syncInteval, executor);

        remoteAPI.setServiceDAO(new RemoteServiceDAO());
        remoteAPI.getServiceDAO().setClient(accountsClient.getServiceClient());
        remoteAPI.setSettingsDAO(new RemoteSettingsDAO());
        remoteAPI.getSettingsDAO().setClient(accountsClient.getSettingsClient());
        remoteAPI.setEventDAO(new RemoteEventDAO());
        remoteAPI.getEventDAO().setClient(accountsClient.getEventClient());
        remoteAPI.setKeyStoreDAO(new RemoteKeyStoreDAO());
        remoteAPI.getKeyStoreDAO().setClient(accountsClient.getStoreClient());
        remoteAPI.setCertificateDAO(new RemoteCertificateDAO());
        remoteAPI.getCertificateDAO().setClient(accountsClient.getCertificateClient());
        remoteAPI.setMetricsDAO(new RemoteMetricsDAO());
        remoteAPI.getMetricsDAO().setClient(accountsClient.getMetricsClient());
        remoteAPI.setResourceDAO(new RemoteResourceDAO());
        remoteAPI.getResourceDAO().setClient(accountsClient.getResourceClient());
        remoteAPI.setSpaceRoleDAO(new RemoteSpaceRoleDAO());
        remoteAPI.getSpaceRoleDAO().setClient(accountsClient.getSpaceRoleClient());
        remoteAPI.setProjectRoleDAO(new RemoteProjectRoleDAO());
        remoteAPI.getProjectRoleDAO().setClient(accountsClient.getProjectRoleClient());
        remoteAPI.setPermissionDAO(new RemotePermissionDAO());
        remoteAPI.getPermissionDAO().setClient(accountsClient.getPermissionClient());
        remoteAPI.setRoleDAO(new RemoteRoleDAO());
        remoteAPI.getRoleDAO().setClient(accountsClient.getRoleClient());
        remoteAPI.setSpaceDAO(new RemoteSpaceDAO());
        remoteAPI.getSpaceDAO().setClient(accountsClient.getSpaceClient());
        remoteAPI.setProjectDAO(new RemoteProjectDAO());
        remoteAPI.getProjectDAO().setClient(accountsClient.getProjectClient());
        remoteAPI.setUserDAO(new RemoteUserDAO());
        remoteAPI.getUserDAO().setClient(accountsClient.getUserClient());
        remoteAPI.setUserGroupDAO(new RemoteUserGroupDAO());
        remoteAPI.getUserGroupDAO().setClient(accountsClient.getUserGroupClient());
        remoteAPI.setUserDetailsDAO(new RemoteUserDetailsDAO());
        remoteAPI.getUserDetailsDAO().setClient(accountsClient.getUserDetailClient());
        remoteAPI.setAuthModuleDAO(new RemoteAuthModuleDAO());
        remoteAPI.getAuthModuleDAO().setClient(accountsClient.getAuthModuleClient());

        // Six DAOs are passed by reference, so the cache reads the same objects that sync updates.
        PermissionCache permissionCache = remoteAPI.permissionCacheUpdater.getPermissionCache();
        permissionCache.setProjectDAO(remoteAPI.getProjectDAO());
        permissionCache.setGroupDAO(remoteAPI.getUserGroupDAO());
        permissionCache.setUserDAO(remoteAPI.getUserDAO());
        permissionCache.setServiceDAO(remoteAPI.getServiceDAO());
        permissionCache.setResourceDAO(remoteAPI.getResourceDAO());
        permissionCache.setPermissionDAO(remoteAPI.getPermissionDAO());

        // Must come after every setter above; a DAO left unset would cause a NullPointerException
        // here.
        remoteAPI.init();

        return remoteAPI;
    }

    /**
     * Two nulls count as equal, and a null first value equals only null. Used to compare an
     * event's target type string with the Project simple name.
     */
    private static boolean equalsNullSafe(Object first, Object second) {
        return (first != null ? first.equals(second) : first == second);
    }

    /**
     * RESET runs a full pass or a delta, NOW always fetches a delta, and CHECK fetches a delta
     * only once the interval has passed.
     */
    private enum SyncState {
        RESET,
        NOW,
        CHECK
    }

    /**
     * Collects a single pending update flag from sync events and rebuilds the permission cache
     * only once the API is fully synced; before that it only marks the cache dirty.
     */
    private static class PermissionCacheUpdater {

        /**
         * Volatile because sync, outOfSync and afterSync can run on different threads and some of
         * them hold no lock.
         */
        private volatile boolean updateRequired = false;

        /**
         * Simple names of types whose create or remove events affect permissions.
         */
        private HashSet<String> permissionCacheAffectingTypes;

        /**
         * Holds "Type.field" keys checked against update events. LicenseSettings appears only
         * here, so only updates to its two listed fields count, not its create or remove events.
         */
        private HashSet<String> permissionCacheAffectingFields;

        private PermissionCache permissionCache;

        /**
         * Builds the key form used for update events; for example, field(User.class, "groups")
         * gives "User.groups".
         */
        private String field(Class clazz, String fieldName) {
            return clazz.getSimpleName() + "." + fieldName;
        }

        private PermissionCacheUpdater(PermissionCache permissionCache) {
            this.permissionCache = permissionCache;

            this.permissionCacheAffectingTypes = new HashSet<String>();
            permissionCacheAffectingTypes.add(Service.class.getSimpleName());
            permissionCacheAffectingTypes.add(User.class.getSimpleName());
            permissionCacheAffectingTypes.add(UserGroup.class.getSimpleName());
            permissionCacheAffectingTypes.add(Role.class.getSimpleName());
            permissionCacheAffectingTypes.add(Permission.class.getSimpleName());
            permissionCacheAffectingTypes.add(Project.class.getSimpleName());

            this.permissionCacheAffectingFields = new HashSet<String>();
            permissionCacheAffectingFields.add(field(Service.class, "roles"));
            permissionCacheAffectingFields.add(field(User.class, "roles"));
            permissionCacheAffectingFields.add(field(UserGroup.class, "roles"));
            permissionCacheAffectingFields.add(field(Service.class, "projectRoles"));
            permissionCacheAffectingFields.add(field(User.class, "projectRoles"));
            permissionCacheAffectingFields.add(field(UserGroup.class, "projectRoles"));
            permissionCacheAffectingFields.add(field(User.class, "groups"));
            permissionCacheAffectingFields.add(field(UserGroup.class, "parent"));
            permissionCacheAffectingFields.add(field(Role.class, "permissions"));
            permissionCacheAffectingFields.add(field(Permission.class, "global"));
            permissionCacheAffectingFields.add(field(LicenseSettings.class, "licenseKey"));
            permissionCacheAffectingFields.add(field(LicenseSettings.class, "licenseName"));
        }

        /**
         * Skips all work if an update is already pending and stops at the first event that affects
         * the cache.
         */
        public void checkIfEventAffectsPermissionCache(Iterable<Event> events) {
            if (updateRequired) {
                return;
            }
            for (Event event : events) {
                if (isPermissionsCacheAffected(event)) {
                    updateRequired = true;
                    return;
                }
            }
        }

        /**
         * Create and remove events are checked by target type alone, and update events by each
         * changed field. An update to "User.groups" matches, while one to "User.name" does not.
         * Any other event type counts as unaffected.
         */
        private boolean isPermissionsCacheAffected(Event event) {
            Event.Type type = Event.Type.fromString(event.getType());
            if (type == Event.Type.CREATE || type == Event.Type.REMOVE) {
                return permissionCacheAffectingTypes.contains(event.getTargetType());
            } else if (type == Event.Type.UPDATE) {
                for (Change change : event.getChanges()) {
                    // Target types are simple class names, so this key has the same form that
                    // field() builds.
                    String field = event.getTargetType() + "." + change.getFieldName();
                    if (permissionCacheAffectingFields.contains(field)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public void requirePermissionCacheUpdate() {
            this.updateRequired = true;
        }

        /**
         * Marks the cache dirty without rebuilding it, and only when an update is pending.
         */
        public void invalidate() {
            if (updateRequired) {
                permissionCache.setDirty();
            }
        }

        /**
         * The flag is cleared before the rebuild, so a later sync that finds new affecting events
         * sets it again and causes another rebuild. Before the first full pass, a pending update
         * only marks the cache dirty.
         */
        private void afterSync(boolean allSynced, Iterable<Event> events) {
            checkIfEventAffectsPermissionCache(events);
            if (allSynced) {
                if (updateRequired) {
                    updateRequired = false;
                    permissionCache.setDirty();
                    permissionCache.cancel();
                    permissionCache.init();
                }
            } else {
                invalidate();
            }
        }

        public PermissionCache getPermissionCache() {
            return permissionCache;
        }

    }
}
