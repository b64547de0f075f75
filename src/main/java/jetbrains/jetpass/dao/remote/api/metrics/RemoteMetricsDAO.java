/*
 * Gives read-only remote access to server metrics. Pages and single items are fetched through the
 * metric client given to setClient. Each request asks for the fields of a partial: the id and
 * server start time by default, or one named field built by createPartial.
 */
package jetbrains.jetpass.dao.remote.api.metrics;

import jetbrains.jetpass.api.metrics.Metrics;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.client.accounts.MetricClient;
import jetbrains.jetpass.client.accounts.Partial;
import jetbrains.jetpass.dao.api.metrics.MetricsDAO;
import jetbrains.jetpass.dao.remote.api.RemoteDAO;
import jetbrains.jetpass.rest.dto.MetricsJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

public class RemoteMetricsDAO extends RemoteDAO<Metrics, MetricsJSON, Partial.Metrics> implements MetricsDAO {
    private MetricClient myClient;

    public RemoteMetricsDAO() {
        super(Partial.metrics(new Partial.Metrics[]{Partial.Metrics.ID, Partial.Metrics.SERVER_START_TIME}));
    }

    @Override
    protected FieldPartial<Partial.Metrics> createPartial(String fieldName) {
        return Partial.metrics(new Partial.Metrics[]{new Partial.Metrics(fieldName)});
    }

    @Override
    protected Page<MetricsJSON> fetchPage(BaseFilter filter, FieldPartial<Partial.Metrics> partial) {
        // The raw Page cast adapts the client's page type to the generic signature the base class
        // expects.
        return (Page) getClient().getMetricPage(filter, partial);
    }

    @Override
    protected MetricsJSON fetchItem(String id, FieldPartial<Partial.Metrics> partial) {
        return getClient().getMetric(id, partial);
    }

    public MetricClient getClient() {
        return myClient;
    }

    public void setClient(MetricClient value) {
        myClient = value;
    }
}
