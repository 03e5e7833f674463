/*
 * Dispatches a complete callback on the given executor for every finished task, whatever its
 * outcome. It passes the task along so the callback can inspect it.
 */
package app.tasks.internal;

import java.util.concurrent.Executor;

final class CompleteListener implements TaskCompleteListener {
  private final Object lock = new Object();
  private final Executor executor;
  private CompleteCallback callback;

  public CompleteListener(Executor executor, CompleteCallback completeCallback) {
    this.executor = executor;
    callback = completeCallback;
  }

  static  CompleteCallback getCallback(CompleteListener listener) {
    return listener.callback;
  }

  static  Object getLock(CompleteListener listener) {
    return listener.lock;
  }


  @Override
  public final void onComplete(Task task) {
    // A null callback stops dispatch here. CompleteRunnable repeats the check under the same lock
    // before making the call.
    synchronized (lock) {
      if (callback == null) {
        return;
      }
    }

    executor.execute(new CompleteRunnable(this, task));
  }
}
