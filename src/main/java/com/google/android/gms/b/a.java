package com.google.android.gms.b;

/**
 * Told of every finished task, whether it succeeded or failed.
 */
public interface a<TResult> {
    void a(e<TResult> task);
}
