package jetbrains.jetpass.dao.remote;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jetbrains.jetpass.dao.remote.api.ScheduledExecutor;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the scheduled commands of the API on a ScheduledExecutorService.
 */
public class ScheduledExecutorAdapter implements ScheduledExecutor {

  @NotNull
  private final ScheduledExecutorService executor;

  public ScheduledExecutorAdapter(@NotNull ScheduledExecutorService executor) {
    this.executor = executor;
  }

  @Override
  public void shutdown() {
    executor.shutdown();
  }

  @Override
  public boolean isShutdown() {
    return executor.isShutdown();
  }

  /**
   * Runs the command every period milliseconds, the first time after one period.
   */
  @Override
  public void scheduleAtFixedRate(@NotNull Runnable command, long period) {
    executor.scheduleAtFixedRate(command, period, period, TimeUnit.MILLISECONDS);
  }
}
