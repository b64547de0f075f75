/*
 * Exposes the server's settings objects through the generic remote mutable DAO, and every network
 * call goes to an injected SettingClient. Settings items can be fetched, paged and updated but not
 * created or deleted. The typed getters pick one item out of the full item list by its interface.
 * Test and backup calls go straight to the client and turn a WebApplicationException into the base
 * class's wrapped exception. setClient must be called before any method that reaches the client.
 * Item accessors are registered through the map returned by getSettingsItemAccessor, keyed by
 * exact DTO class.
 */
package jetbrains.jetpass.dao.remote.api.settings;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.WebApplicationException;

import jetbrains.jetpass.api.settings.BackupSettings;
import jetbrains.jetpass.api.settings.ImportSettings;
import jetbrains.jetpass.api.settings.JabberSettings;
import jetbrains.jetpass.api.settings.LicenseSettings;
import jetbrains.jetpass.api.settings.Locale;
import jetbrains.jetpass.api.settings.PublicSettings;
import jetbrains.jetpass.api.settings.SMTPSettings;
import jetbrains.jetpass.api.settings.Settings;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.client.accounts.Partial;
import jetbrains.jetpass.client.accounts.SettingClient;
import jetbrains.jetpass.dao.api.settings.SettingsDAO;
import jetbrains.jetpass.dao.remote.api.RemoteItemAccessor;
import jetbrains.jetpass.dao.remote.api.RemoteMutableDAO;
import jetbrains.jetpass.rest.dto.BackupSettingsJSON;
import jetbrains.jetpass.rest.dto.ImportSettingsJSON;
import jetbrains.jetpass.rest.dto.JabberSettingsJSON;
import jetbrains.jetpass.rest.dto.LicenseJSON;
import jetbrains.jetpass.rest.dto.PublicSettingsJSON;
import jetbrains.jetpass.rest.dto.SettingsJSON;
import jetbrains.jetpass.rest.dto.SmtpSettingsJSON;
import jetbrains.jetpass.sequence.impl.FilterFunction;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteSettingsDAO extends RemoteMutableDAO<Settings, SettingsJSON, Partial.Settings> implements SettingsDAO {
    private SettingClient myClient;

    /**
     * Keyed by the exact runtime DTO class. Callers fill it through the public getter, because the
     * setter is private and the constructor installs an empty map.
     */
    private Map<Class<? extends SettingsJSON>, RemoteItemAccessor> mySettingsItemAccessor;

    public RemoteSettingsDAO() {
        // The default partial given to the base class names only the ID and ALIAS_IDS fields.
        super(Partial.settings(Partial.Settings.ID, Partial.Settings.ALIAS_IDS));

        this.setSettingsItemAccessor(new HashMap<Class<? extends SettingsJSON>, RemoteItemAccessor>(1));
    }

    @Override
    @NotNull
    protected SettingsJSON doCreate(@NotNull SettingsJSON json, @NotNull FieldPartial<Partial.Settings> partial) {
        // Creating a settings item through this DAO always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void doUpdate(@NotNull final String id, @NotNull final SettingsJSON change) {
        this.getClient().updateSetting(id, change);
    }

    @Override
    protected void doDelete(@NotNull String id, @Nullable String successor) {
        // Deleting always throws as well, so successor is never looked at.
        throw new UnsupportedOperationException();
    }

    @Override
    protected SettingsJSON toJSON(@NotNull Settings item) {
        // Branches are tested in order and the first match wins. An item that is already a
        // SettingsJSON is returned as is, and an object implementing both PublicSettings and
        // SMTPSettings would become a PublicSettingsJSON. Any Settings type not listed falls
        // through to null.
        if (item instanceof SettingsJSON) {
            return (SettingsJSON) item;
        } else if (item instanceof LicenseSettings) {
            return new LicenseJSON((LicenseSettings) item);
        } else if (item instanceof PublicSettings) {
            return new PublicSettingsJSON((PublicSettings) item);
        } else if (item instanceof SMTPSettings) {
            return new SmtpSettingsJSON((SMTPSettings) item);
        } else if (item instanceof JabberSettings) {
            return new JabberSettingsJSON((JabberSettings) item);
        } else if (item instanceof BackupSettings) {
            return new BackupSettingsJSON((BackupSettings) item);
        } else if (item instanceof ImportSettings) {
            return new ImportSettingsJSON((ImportSettings) item);
        }

        return null;
    }

    /**
     * Scans every item from getAllItems and returns the first whose runtime class is the type or a
     * subtype of it. For example, with type PublicSettings a PublicSettingsJSON element matches.
     * The unchecked cast holds because only such elements pass the filter.
     */
    private <S extends Settings> S getByType(final Class<S> type) {
        //noinspection unchecked
        return (S) getAllItems().where(new FilterFunction<Settings>() {
            @Override
            public boolean matches(Settings element) {
                return type.isAssignableFrom(element.getClass());
            }
        }).first();
    }

    public PublicSettings getPublicSettings() {
        return getByType(PublicSettings.class);
    }

    public LicenseSettings getLicenseSettings() {
        return getByType(LicenseSettings.class);
    }

    public SMTPSettings getSMTPSettings() {
        return getByType(SMTPSettings.class);
    }

    public JabberSettings getJabberSettings() {
        return getByType(JabberSettings.class);
    }

    public BackupSettings getBackupSettings() {
        return getByType(BackupSettings.class);
    }

    public ImportSettings getImportSettings() {
        return getByType(ImportSettings.class);
    }

    public void testEmail(String email) {
        testSettings(this.getSMTPSettings(), email);
    }

    public void testJabber(String jabber) {
        testSettings(this.getJabberSettings(), jabber);
    }

    public BackupSettings.Status backup() {
        try {
            return this.getClient().backupData(null);
        } catch (final WebApplicationException ex) {
            // No single item id applies to a backup, so a client failure is wrapped with a null
            // id.
            throw this.wrapClientException(ex, null);
        }
    }

    private void testSettings(final Settings settings, final String contact) {
        // settings must be non-null, otherwise getId throws NullPointerException before any
        // request is made. Its id is sent along with the contact and is also attached to a wrapped
        // client failure.
        final String id = settings.getId();
        try {
            this.getClient().test(id, contact, null);
        } catch (final WebApplicationException ex) {
            throw this.wrapClientException(ex, id);
        }
    }

    @NotNull
    @Override
    protected FieldPartial<Partial.Settings> createPartial(@NotNull String fieldName) {
        return Partial.settings(new Partial.Settings(fieldName));
    }

    @NotNull
    @Override
    protected Page<SettingsJSON> fetchPage(@NotNull BaseFilter filter, @NotNull FieldPartial<Partial.Settings> partial) {
        // The client's page is cast through the raw Page type to fit the base class's element
        // type.
        return (Page) this.getClient().getSettingPage(filter, partial);
    }

    @NotNull
    @Override
    protected SettingsJSON fetchItem(String id, @NotNull FieldPartial<Partial.Settings> partial) {
        return this.getClient().getSetting(id, partial);
    }

    @Override
    public RemoteItemAccessor<Settings, SettingsJSON> getItemAccessor(@NotNull SettingsJSON dto) {
        // Lookup uses the DTO's exact class, so a subclass of a registered class gets null unless
        // it is registered itself.
        return this.getSettingsItemAccessor().get(dto.getClass());
    }

    public Iterable<? extends Locale> getAvailableLocales() {
        return null;
    }

    public SettingClient getClient() {
        return myClient;
    }

    public void setClient(SettingClient settingClient) {
        myClient = settingClient;
    }

    public Map<Class<? extends SettingsJSON>, RemoteItemAccessor> getSettingsItemAccessor() {
        return mySettingsItemAccessor;
    }

    private void setSettingsItemAccessor(final Map<Class<? extends SettingsJSON>, RemoteItemAccessor> value) {
        mySettingsItemAccessor = value;
    }
}
