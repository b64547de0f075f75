// Stand-in for the accounts server's client library: the client of the metrics.
package jetbrains.jetpass.client.accounts;

import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.rest.dto.MetricsJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

public class MetricClient extends ItemClient<MetricsJSON> {

  public MetricClient(AccountsServer server, String author) {
    super(server, author, MetricsJSON.class);
  }

  public Page<MetricsJSON> getMetricPage(BaseFilter filter, FieldPartial<?> partial) {
    // Ignores partial; the Hub client asks only for the listed fields.
    return page(filter);
  }

  public MetricsJSON getMetric(String id, FieldPartial<?> partial) {
    return get(id);
  }
}
