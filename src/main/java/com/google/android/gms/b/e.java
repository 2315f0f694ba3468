package com.google.android.gms.b;

/**
 * A finished task: a() tells whether it succeeded, b() gives its result and c() its exception.
 */
public abstract class e<TResult> {
    public abstract boolean a();

    public abstract TResult b();

    public abstract Exception c();
}
