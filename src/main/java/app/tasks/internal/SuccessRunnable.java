/*
 * Delivers a finished task's result to the success callback held by the owning SuccessHandler. It
 * reads the callback through the handler's static accessors and holds the handler's lock for the
 * check, the result lookup and the call.
 */
package app.tasks.internal;

final class SuccessRunnable implements Runnable {
    final SuccessHandler owner;
    final Task task;

    SuccessRunnable(SuccessHandler handler, Task completedTask) {
        owner = handler;
        task = completedTask;
    }


    @Override
    public final void run() {
        synchronized (SuccessHandler.getLock(owner)) {
          SuccessHandler handler = owner;
            if (SuccessHandler.getCallback(handler) != null) {
                SuccessCallback callback = SuccessHandler.getCallback(handler);
                Object result = task.getResult();
                callback.onSuccess(result);
            }
        }
    }
}
