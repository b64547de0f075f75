// Stand-in for the accounts server's client library: the DTO of the metrics of the server.
package jetbrains.jetpass.rest.dto;

import java.util.Calendar;

import jetbrains.jetpass.api.metrics.Metrics;

public class MetricsJSON extends ItemJSON implements Metrics {
  private Calendar myServerStartTime;

  public Calendar getServerStartTime() {
    return myServerStartTime;
  }

  public void setServerStartTime(Calendar value) {
    myServerStartTime = value;
  }
}
