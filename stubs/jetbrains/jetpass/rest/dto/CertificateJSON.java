// Stand-in for the accounts server's client library: the DTO of a certificate.
package jetbrains.jetpass.rest.dto;

import jetbrains.jetpass.api.ssl.Certificate;

public class CertificateJSON extends NamedJSON implements Certificate {
  public CertificateJSON() {
  }

  public CertificateJSON(Certificate item) {
    copyFrom(item);
  }
}
