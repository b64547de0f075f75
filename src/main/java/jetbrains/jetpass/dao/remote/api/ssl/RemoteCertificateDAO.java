/*
 * Gives certificates the generic named, mutable remote DAO behaviour by forwarding create, update,
 * delete, single fetch and paged fetch to an injected CertificateClient. The default partial
 * handed to the base class names the ID, ALIAS_IDS and NAME fields. toJSON turns any Certificate
 * into the CertificateJSON the client methods take. setClient must be called before any of these
 * operations.
 */
package jetbrains.jetpass.dao.remote.api.ssl;

import jetbrains.jetpass.api.ssl.Certificate;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.client.accounts.CertificateClient;
import jetbrains.jetpass.client.accounts.Partial;
import jetbrains.jetpass.dao.api.ssl.CertificateDAO;
import jetbrains.jetpass.dao.remote.api.RemoteNamedMutableDAO;
import jetbrains.jetpass.rest.dto.CertificateJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteCertificateDAO extends RemoteNamedMutableDAO<Certificate, CertificateJSON, Partial.Certificate> implements CertificateDAO {
    private CertificateClient myClient;

    public RemoteCertificateDAO() {
        super(Partial.certificate(Partial.Certificate.ID, Partial.Certificate.ALIAS_IDS, Partial.Certificate.NAME));
    }

    @Override
    @NotNull
    protected CertificateJSON doCreate(@NotNull CertificateJSON json, @NotNull FieldPartial<Partial.Certificate> partial) {
        return this.getClient().createCertificate(json, partial);
    }

    @Override
    protected void doUpdate(@NotNull final String id, @NotNull final CertificateJSON change) {
        this.getClient().updateCertificate(id, change);
    }

    @Override
    protected void doDelete(@NotNull String id, @Nullable String successor) {
        // The successor argument is not forwarded; only the id reaches the client.
        this.getClient().deleteCertificate(id);
    }

    @NotNull
    @Override
    protected CertificateJSON toJSON(@NotNull Certificate item) {
        // A CertificateJSON passes through unchanged, and any other Certificate is wrapped in a
        // new DTO built from it.
        return (item instanceof CertificateJSON) ? (CertificateJSON) item : new CertificateJSON(item);
    }

    @NotNull
    @Override
    protected FieldPartial<Partial.Certificate> createPartial(@NotNull String fieldName) {
        // Builds a one-field certificate partial from fieldName.
        return Partial.certificate(new Partial.Certificate(fieldName));
    }

    @NotNull
    @Override
    protected Page<CertificateJSON> fetchPage(@NotNull BaseFilter filter, @NotNull FieldPartial<Partial.Certificate> partial) {
        // A raw cast adapts the client's page type to Page<CertificateJSON>.
        return (Page) this.getClient().getCertificatePage(filter, partial);
    }

    @NotNull
    @Override
    protected CertificateJSON fetchItem(String id, @NotNull FieldPartial<Partial.Certificate> partial) {
        return this.getClient().getCertificate(id, partial);
    }

    public CertificateClient getClient() {
        return myClient;
    }

    /**
     * Must be set before any create, update, delete or fetch, since each one calls getClient.
     */
    public void setClient(CertificateClient value) {
        myClient = value;
    }
}
