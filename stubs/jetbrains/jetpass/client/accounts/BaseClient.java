// Stand-in for the accounts server's client library: base of the clients, calling the in-memory server as one service.
package jetbrains.jetpass.client.accounts;

public abstract class BaseClient {
  protected final AccountsServer myServer;
  protected final String myAuthor;

  protected BaseClient(AccountsServer server, String author) {
    myServer = server;
    myAuthor = author;
  }
}
