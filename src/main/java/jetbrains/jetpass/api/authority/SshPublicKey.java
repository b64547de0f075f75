/*
 * An SSH public key as raw data, OpenSSH text and fingerprint.
 */
package jetbrains.jetpass.api.authority;

public interface SshPublicKey {
  String getData();

  String getOpenSshKey();

  String getFingerPrint();
}
