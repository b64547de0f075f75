// Stand-in for the accounts server's client library: a builder of a client for a base URL.
package jetbrains.jetpass.client.hub;

import java.net.URI;
import java.net.URL;

public interface ClientBuilder<T> {
  ClientBuilder<T> baseUrl(String url);

  ClientBuilder<T> baseUrl(URL url);

  ClientBuilder<T> baseUrl(URI uri);

  T build();
}
