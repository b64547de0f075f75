// Stand-in for the accounts server's client library: the DTO of a key store.
package jetbrains.jetpass.rest.dto;

import jetbrains.jetpass.api.ssl.KeyStore;

public class KeyStoreJSON extends NamedJSON implements KeyStore {
  public KeyStoreJSON() {
  }

  public KeyStoreJSON(KeyStore item) {
    copyFrom(item);
  }
}
