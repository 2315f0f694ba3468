package com.google.android.gms.b;

import java.util.concurrent.Executor;

class j<TResult> implements l<TResult> {
    private final Executor a;
    private final Object b;
    private b c;

    public j(Executor executor, b listener) {
        this.b = new Object();
        this.a = executor;
        this.c = listener;
    }

    public void a(final e<TResult> task) {
        // Only dispatches when task.a() returns false; otherwise this call does nothing.
        if (!task.a()) {
            synchronized (this.b) {
                if (this.c == null) {
                    return;
                }
            }
            this.a.execute(new Runnable() {
                public void run() {
                    // Re-checked on the executor thread, holding b while c.a receives task.c().
                    synchronized (j.this.b) {
                        if (j.this.c != null) {
                            j.this.c.a(task.c());
                        }
                    }
                }
            });
        }
    }
}
