/*
 * Runs a cancel callback on the given executor when a finished task turns out to be canceled.
 * Every other outcome is ignored.
 */
package app.tasks.internal;

import java.util.concurrent.Executor;

final class CancelListener implements TaskCompleteListener {
  private final Object lock = new Object();
  private final Executor executor;
  private CancelCallback callback;

  public CancelListener(Executor executor, CancelCallback cancelCallback) {
    this.executor = executor;
    callback = cancelCallback;
  }

  /**
   * These static accessors let CancelRunnable read the private callback and lock.
   */
  static CancelCallback getCallback(CancelListener listener) {
    return listener.callback;
  }

  static Object getLock(CancelListener listener) {
    return listener.lock;
  }


  @Override
  public final void onComplete(Task task) {
    boolean canceled = task.isCanceled();
    if(canceled) {
      // A null callback stops dispatch here. CancelRunnable checks again under the same lock when
      // it runs.
      synchronized (lock) {
        if (callback == null) {
          return;
        }
      }

      Executor taskExecutor = executor;
      Runnable runnable = new CancelRunnable(this);
      taskExecutor.execute(runnable);
    }

  }
}
