package com.google.android.gms.b;

/**
 * Receives a finished task; i, j and k hand it on to their listener.
 */
interface l<TResult> {
    void a(e<TResult> task);
}
