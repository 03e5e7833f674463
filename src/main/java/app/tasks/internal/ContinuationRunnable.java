/*
 * Runs a continuation against a finished task and sends its outcome to the completion source. An
 * exception thrown by the continuation becomes a failure at once; a returned task is watched, and
 * the owning listener forwards its outcome later.
 */
package app.tasks.internal;

import com.google.android.gms.tasks.RuntimeExecutionException;

import java.util.concurrent.Executor;

final class ContinuationRunnable implements Runnable {
  final ContinuationListener owner;
  final Task task;

  ContinuationRunnable(ContinuationListener listener, Task completedTask) {
    this.owner = listener;
    this.task = completedTask;
  }

  @Override
  public final void run() {
    Task nextTask = null;
    try {

      Continuation continuation = ContinuationListener.getContinuation(owner);

      // A result that is not a Task throws ClassCastException here, and the last catch turns it
      // into a failure like any other exception.
      Task result = (Task) continuation.then(task);
      nextTask = result;
    } catch (RuntimeExecutionException e) {
      // A RuntimeExecutionException that wraps an Exception is unwrapped, so the completion source
      // gets the original cause. Otherwise the wrapper itself is stored.
      if (e.getCause() instanceof Exception) {
        ContinuationListener.getCompletionSource(owner).setException((Exception) e.getCause());
        return;
      }

      ContinuationListener.getCompletionSource(owner).setException(e);
      return;
    } catch (Exception e) {
      ContinuationListener.getCompletionSource(owner).setException(e);
      return;
    }

    // A continuation that returns null fails the chain with a NullPointerException, so the
    // completion source is not left unset.
    if (nextTask == null) {
      Exception nullResult = new NullPointerException("Continuation returned null");

      owner.onFailure(nullResult);
    } else {
      // The owner forwards the returned task's outcome to its completion source
      Executor executor = Executors.DIRECT_EXECUTOR;
      nextTask.addOnSuccessListener(executor, owner);
      nextTask.addOnFailureListener(executor, owner);
      nextTask.addOnCanceledListener(executor, owner);
    }
  }
}
