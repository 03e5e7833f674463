/*
 * Calls the owning listener's complete callback with the finished task. It holds the listener's
 * lock so that the null check and the call happen as one step.
 */
package app.tasks.internal;

final class CompleteRunnable implements Runnable {
  final CompleteListener owner;
  final Task task;

  CompleteRunnable(CompleteListener listener, Task completedTask) {
    this.owner = listener;
    this.task = completedTask;
  }

  @Override
  public final void run() {
    synchronized (CompleteListener.getLock(owner)) {
      CompleteListener listener = owner;
      if (CompleteListener.getCallback(listener) != null) {
        CompleteCallback callback = CompleteListener.getCallback(listener);
        (callback).onComplete(task);
      }

    }
  }
}
