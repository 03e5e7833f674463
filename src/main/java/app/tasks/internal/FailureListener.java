/*
 * Runs a failure callback on the given executor only for tasks that finished without success and
 * were not canceled.
 */
package app.tasks.internal;

import java.util.concurrent.Executor;

final class FailureListener implements TaskCompleteListener {
  private final Object lock = new Object();
  private final Executor executor;
  private FailureCallback callback;

  public FailureListener(Executor executor, FailureCallback failureCallback) {
    this.executor = executor;
    callback = failureCallback;
  }

  static  FailureCallback getCallback(FailureListener listener) {
    return listener.callback;
  }

  static Object getLock(FailureListener listener) {
    return listener.lock;
  }


  @Override
  public final void onComplete(Task task) {
    boolean successful = task.isSuccessful();
    if (!successful) {
      // A task that failed by being canceled is skipped here, which leaves cancellations to a
      // cancel listener.
      boolean canceled = task.isCanceled();
      if (canceled) {
        return;
      }

      // The callback is checked under the lock before dispatch, and FailureRunnable checks it
      // again.
      synchronized (lock) {
        if (callback == null) {
          return;
        }
      }

      Executor taskExecutor = executor;
      taskExecutor.execute(new FailureRunnable(this, task));
    }

  }
}
