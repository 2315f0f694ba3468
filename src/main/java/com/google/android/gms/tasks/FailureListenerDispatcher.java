/*
 * Passes the exception of a task that did not succeed to an OnFailureListener, through a run
 * queued on the given executor. The outcome is tested on the calling thread, while
 * task.getException() is read only inside the queued run.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

class FailureListenerDispatcher<TResult> implements FinishedTaskListener<TResult> {
    private final Executor executor;
    private final Object lock;
    private OnFailureListener listener;

    public FailureListenerDispatcher(Executor executor, OnFailureListener listener) {
        this.lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }

    public void onComplete(final Task<TResult> task) {
        // Only dispatches when task.isSuccessful() returns false; otherwise this call does nothing.
        if (!task.isSuccessful()) {
            synchronized (this.lock) {
                if (this.listener == null) {
                    return;
                }
            }
            // The lock is released before execute is called, so the queued run takes it afresh
            // whether the executor runs work inline or on another thread.
            this.executor.execute(new Runnable() {
                public void run() {
                    // Re-checked on the executor thread, holding lock while listener.onFailure
                    // receives task.getException().
                    synchronized (FailureListenerDispatcher.this.lock) {
                        if (FailureListenerDispatcher.this.listener != null) {
                            FailureListenerDispatcher.this.listener.onFailure(task.getException());
                        }
                    }
                }
            });
        }
    }
}
