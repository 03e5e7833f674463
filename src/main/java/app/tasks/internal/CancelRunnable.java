/*
 * Invokes the owning listener's cancel callback on the executor thread. It holds the listener's
 * lock for both the null check and the call, so a concurrent onComplete check on that lock waits
 * while the callback runs.
 */
package app.tasks.internal;

final class CancelRunnable implements Runnable {
  final CancelListener listener;

  CancelRunnable(CancelListener cancelListener) {
    listener = cancelListener;
  }

  @Override
  public final void run() {
    synchronized (CancelListener.getLock(listener)) {
      CancelListener cancelListener = listener;
      if (CancelListener.getCallback(cancelListener) != null) {
        CancelCallback callback = CancelListener.getCallback(cancelListener);
        callback.onCanceled();
      }
    }
  }
}
