/*
 * Declares eight lifecycle hooks with no return value; onError and onFailed receive an Exception.
 */
package app.cycle2;

public interface ReminderCallback {

    void onStarted();

    void onError(Exception ex);

    void onFinished();

    void onFailed(Exception ex);

    void onCompleted();

    void onCancelled();

    void onRetry();

    void onReset();
}
