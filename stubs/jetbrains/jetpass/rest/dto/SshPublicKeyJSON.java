// Stand-in for the accounts server's client library: the DTO of an SSH public key of a user.
package jetbrains.jetpass.rest.dto;

import jetbrains.jetpass.api.authority.SshPublicKey;

public class SshPublicKeyJSON extends BaseJSON implements SshPublicKey {
  private String myData;
  private String myOpenSshKey;
  private String myFingerPrint;

  public String getData() {
    return myData;
  }

  public void setData(String value) {
    myData = value;
  }

  public String getOpenSshKey() {
    return myOpenSshKey;
  }

  public void setOpenSshKey(String value) {
    myOpenSshKey = value;
  }

  public String getFingerPrint() {
    return myFingerPrint;
  }

  public void setFingerPrint(String value) {
    myFingerPrint = value;
  }
}
