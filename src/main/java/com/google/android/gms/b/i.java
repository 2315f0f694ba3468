package com.google.android.gms.b;

import java.util.concurrent.Executor;

class i<TResult> implements l<TResult> {
    private final Executor a;
    private final Object b;
    private a<TResult> c;

    public i(Executor executor, a<TResult> listener) {
        this.b = new Object();
        this.a = executor;
        this.c = listener;
    }

    public void a(final e<TResult> task) {
        // No work is queued when c is already null.
        synchronized (this.b) {
            if (this.c == null) {
                return;
            }
        }
        this.a.execute(new Runnable() {
            public void run() {
                // Checked again on the executor thread; c.a runs while b is held.
                synchronized (i.this.b) {
                    if (i.this.c != null) {
                        i.this.c.a(task);
                    }
                }
            }
        });
    }
}
