/*
 * Named, changeable storage of SSL certificates, with no operations of its own.
 */
package jetbrains.jetpass.dao.api.ssl;

import jetbrains.jetpass.api.ssl.Certificate;
import jetbrains.jetpass.dao.api.MutableDAO;
import jetbrains.jetpass.dao.api.NamedDAO;

public interface CertificateDAO extends NamedDAO<Certificate>, MutableDAO<Certificate> {
}
