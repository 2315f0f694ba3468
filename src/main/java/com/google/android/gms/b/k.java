package com.google.android.gms.b;

import java.util.concurrent.Executor;

class k<TResult> implements l<TResult> {
    private final Executor a;
    private final Object b;
    private c<? super TResult> c;

    public k(Executor executor, c<? super TResult> listener) {
        this.b = new Object();
        this.a = executor;
        this.c = listener;
    }

    public void a(final e<TResult> task) {
        // Only dispatches when task.a() returns true; task.b() is read on the executor thread, not
        // here.
        if (task.a()) {
            synchronized (this.b) {
                if (this.c == null) {
                    return;
                }
            }
            this.a.execute(new Runnable() {
                public void run() {
                    // c is re-checked under b before c.a runs.
                    synchronized (k.this.b) {
                        if (k.this.c != null) {
                            k.this.c.a(task.b());
                        }
                    }
                }
            });
        }
    }
}
