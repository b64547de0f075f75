// Stand-in for the accounts server's client library: the client of the certificates.
package jetbrains.jetpass.client.accounts;

import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.rest.dto.CertificateJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

public class CertificateClient extends ItemClient<CertificateJSON> {

  public CertificateClient(AccountsServer server, String author) {
    super(server, author, CertificateJSON.class);
  }

  /**
   * Ignores the partial and returns whole items; the real client requests only the named fields.
   */
  public Page<CertificateJSON> getCertificatePage(BaseFilter filter, FieldPartial<?> partial) {
    return page(filter);
  }

  public CertificateJSON getCertificate(String id, FieldPartial<?> partial) {
    return get(id);
  }

  public CertificateJSON createCertificate(CertificateJSON json, FieldPartial<?> partial) {
    return create(json);
  }

  public void updateCertificate(String id, CertificateJSON change) {
    update(id, change);
  }

  public void deleteCertificate(String id) {
    delete(id, null);
  }
}
