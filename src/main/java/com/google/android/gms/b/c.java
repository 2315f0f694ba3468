package com.google.android.gms.b;

/**
 * Told of the result of a task that succeeded.
 */
public interface c<TResult> {
    void a(TResult result);
}
