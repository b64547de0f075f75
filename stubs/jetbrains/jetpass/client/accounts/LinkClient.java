// Stand-in for the accounts server's client library: base of the sub-resource clients that add or remove references to items.
package jetbrains.jetpass.client.accounts;

public abstract class LinkClient extends BaseClient {
  private final Class<?> myOwnerKind;
  private final String myOwnerId;
  private final String myField;
  private final Class<?> myTargetKind;

  protected LinkClient(AccountsServer server, String author, Class<?> ownerKind, String ownerId, String field, Class<?> targetKind) {
    super(server, author);
    myOwnerKind = ownerKind;
    myOwnerId = ownerId;
    myField = field;
    myTargetKind = targetKind;
  }

  protected void link(String targetId, boolean add) {
    myServer.link(myAuthor, myOwnerKind, myOwnerId, myField, myTargetKind, targetId, add);
  }
}
