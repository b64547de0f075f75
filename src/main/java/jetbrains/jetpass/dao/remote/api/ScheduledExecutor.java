/*
 * Minimal scheduler: repeat a command at a fixed period, and shut it down.
 */
package jetbrains.jetpass.dao.remote.api;

import org.jetbrains.annotations.NotNull;

public interface ScheduledExecutor {

  void shutdown();

  boolean isShutdown();

  void scheduleAtFixedRate(@NotNull Runnable command, long period);

}
