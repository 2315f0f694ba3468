package com.google.android.gms.tasks;

/**
 * Receives a finished task; the complete, failure and success dispatchers hand it on to their
 * listener.
 */
interface FinishedTaskListener<TResult> {
    void onComplete(Task<TResult> task);
}
