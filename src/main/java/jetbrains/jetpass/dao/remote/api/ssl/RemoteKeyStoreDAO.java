/*
 * Gives key stores the generic named, mutable remote DAO behaviour, with create, update, delete,
 * single fetch and paged fetch all forwarded to an injected KeyStoreClient. The base class gets a
 * default partial naming the ID, ALIAS_IDS and NAME fields. toJSON supplies the KeyStoreJSON form
 * the client methods take. The client must be injected through setClient before any of these
 * calls.
 */
package jetbrains.jetpass.dao.remote.api.ssl;

import jetbrains.jetpass.api.ssl.KeyStore;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.client.accounts.KeyStoreClient;
import jetbrains.jetpass.client.accounts.Partial;
import jetbrains.jetpass.dao.api.ssl.KeyStoreDAO;
import jetbrains.jetpass.dao.remote.api.RemoteNamedMutableDAO;
import jetbrains.jetpass.rest.dto.KeyStoreJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteKeyStoreDAO extends RemoteNamedMutableDAO<KeyStore, KeyStoreJSON, Partial.KeyStore> implements KeyStoreDAO {
    private KeyStoreClient myClient;

    public RemoteKeyStoreDAO() {
        super(Partial.keyStore(Partial.KeyStore.ID, Partial.KeyStore.ALIAS_IDS, Partial.KeyStore.NAME));
    }

    @Override
    @NotNull
    protected KeyStoreJSON doCreate(@NotNull KeyStoreJSON json, @NotNull FieldPartial<Partial.KeyStore> partial) {
        return this.getClient().createKeyStore(json, partial);
    }

    @Override
    protected void doUpdate(@NotNull final String id, @NotNull final KeyStoreJSON change) {
        this.getClient().updateKeyStore(id, change);
    }

    @Override
    protected void doDelete(@NotNull String id, @Nullable String successor) {
        // successor is dropped here; the client is asked to delete by id alone.
        this.getClient().deleteKeyStore(id);
    }

    @NotNull
    @Override
    protected KeyStoreJSON toJSON(@NotNull KeyStore item) {
        // An item that is already a KeyStoreJSON is reused as is, and any other KeyStore is copied
        // into a new DTO through its constructor.
        return (item instanceof KeyStoreJSON) ? (KeyStoreJSON) item : new KeyStoreJSON(item);
    }

    @NotNull
    @Override
    protected FieldPartial<Partial.KeyStore> createPartial(@NotNull String fieldName) {
        // Builds a one-field key store partial from fieldName.
        return Partial.keyStore(new Partial.KeyStore(fieldName));
    }

    @NotNull
    @Override
    protected Page<KeyStoreJSON> fetchPage(@NotNull BaseFilter filter, @NotNull FieldPartial<Partial.KeyStore> partial) {
        // A raw cast adapts the client's page type to Page<KeyStoreJSON>.
        return (Page) this.getClient().getKeyStorePage(filter, partial);
    }

    @NotNull
    @Override
    protected KeyStoreJSON fetchItem(String id, @NotNull FieldPartial<Partial.KeyStore> partial) {
        return this.getClient().getKeyStore(id, partial);
    }

    public KeyStoreClient getClient() {
        return myClient;
    }

    /**
     * Every remote operation here reads this field through getClient, so it has to be set first.
     */
    public void setClient(KeyStoreClient value) {
        myClient = value;
    }
}
