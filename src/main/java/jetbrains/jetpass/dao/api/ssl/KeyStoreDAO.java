/*
 * Named, changeable storage of key stores, adding no operations of its own.
 */
package jetbrains.jetpass.dao.api.ssl;

import jetbrains.jetpass.api.ssl.KeyStore;
import jetbrains.jetpass.dao.api.MutableDAO;
import jetbrains.jetpass.dao.api.NamedDAO;

public interface KeyStoreDAO extends NamedDAO<KeyStore>, MutableDAO<KeyStore> {
}
