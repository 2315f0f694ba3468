package com.google.android.gms.b;

/**
 * Told of the exception of a task that failed.
 */
public interface b {
    void a(Exception exception);
}
