/*
 * Passes the failed task's exception to the owning listener's failure callback on the executor
 * thread. The null check, the exception lookup and the call all happen while the listener's lock
 * is held.
 */
package app.tasks.internal;

import common.Preconditions;

final class FailureRunnable implements Runnable {
  final FailureListener owner;
  final Task task;

  FailureRunnable(FailureListener listener, Task failedTask) {
    owner = listener;
    this.task = failedTask;
  }

  @Override
  public final void run() {
    synchronized (FailureListener.getLock(owner)) {
      FailureListener listener = owner;
      if (FailureListener.getCallback(listener) != null) {
        FailureCallback callback = FailureListener.getCallback(listener);
        Exception exception = (Exception) Preconditions.checkNotNull(task.getException());
        callback.onFailure(exception);
      }
    }
  }
}
