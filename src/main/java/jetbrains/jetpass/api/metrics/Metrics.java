/*
 * An id item carrying the server start time as a Calendar.
 */
package jetbrains.jetpass.api.metrics;

import java.util.Calendar;

import jetbrains.jetpass.api.IdItem;

public interface Metrics extends IdItem {
  Calendar getServerStartTime();
}
