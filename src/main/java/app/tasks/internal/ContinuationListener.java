/*
 * Chains a continuation onto a task. When the first task finishes, it runs the continuation on the
 * given executor. When the task returned by the continuation finishes, this same object receives
 * its success, failure or cancellation and copies it into the completion source.
 */
package app.tasks.internal;

import java.util.concurrent.Executor;

final class ContinuationListener implements SuccessCallback, FailureCallback, CancelCallback, TaskCompleteListener {
  private final Executor executor;
  private final Continuation continuation;
  private final CompletionSource completionSource;

  public ContinuationListener(
          Executor executor, Continuation continuation, CompletionSource completionSource) {
    this.executor = executor;
    this.continuation = continuation;
    this.completionSource = completionSource;
  }

  /**
   * These accessors let ContinuationRunnable reach the private continuation and completion source.
   */
  static  Continuation getContinuation(ContinuationListener listener) {
    return listener.continuation;
  }

  static  CompletionSource getCompletionSource(ContinuationListener listener) {
    return listener.completionSource;
  }


  @Override
  public final void onCanceled() {
    completionSource.cancel();
  }


  @Override
  public final void onComplete(Task task) {
    Executor taskExecutor = executor;
    Runnable runnable = new ContinuationRunnable(this, task);
    taskExecutor.execute(runnable);
  }


  @Override
  public final void onFailure(Exception exception) {
    completionSource.setException(exception);
  }


  @Override
  public final void onSuccess(Object result) {
    completionSource.setResult(result);
  }
}
