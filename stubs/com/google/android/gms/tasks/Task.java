// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks), which Maven
// Central does not serve.
// The outcome of an asynchronous operation. The stand-in services hand out tasks that are
// already complete (see Tasks); listeners added to them are called on the main thread, as the real
// ones are.
package com.google.android.gms.tasks;

/**
 * Unlike Play services, this Task lacks isComplete, isCanceled and continueWith.
 */
public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
