/*
 * Passes every finished task, whether it succeeded or failed, to one OnCompleteListener. It does
 * this by queuing a run on the given executor, so the listener runs on the executor's thread
 * instead of the caller's.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

class CompleteListenerDispatcher<TResult> implements FinishedTaskListener<TResult> {
    private final Executor executor;
    private final Object lock;
    /**
     * The only field that is not final. Every read of it, both before queuing and in the queued
     * run, is made while holding lock.
     */
    private OnCompleteListener<TResult> listener;

    public CompleteListenerDispatcher(Executor executor, OnCompleteListener<TResult> listener) {
        this.lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }

    public void onComplete(final Task<TResult> task) {
        // No work is queued when listener is already null.
        synchronized (this.lock) {
            if (this.listener == null) {
                return;
            }
        }
        this.executor.execute(new Runnable() {
            public void run() {
                // Checked again on the executor thread; listener.onComplete runs while lock is held.
                synchronized (CompleteListenerDispatcher.this.lock) {
                    if (CompleteListenerDispatcher.this.listener != null) {
                        CompleteListenerDispatcher.this.listener.onComplete(task);
                    }
                }
            }
        });
    }
}
