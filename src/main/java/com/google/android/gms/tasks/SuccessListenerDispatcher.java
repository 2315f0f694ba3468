/*
 * Passes the result of a successful task to an OnSuccessListener, through a run queued on the
 * given executor. A task that failed causes no call and queues no work.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

class SuccessListenerDispatcher<TResult> implements FinishedTaskListener<TResult> {
    private final Executor executor;
    private final Object lock;
    /**
     * The ? super TResult bound lets a listener written for a supertype of the result receive it.
     */
    private OnSuccessListener<? super TResult> listener;

    public SuccessListenerDispatcher(Executor executor, OnSuccessListener<? super TResult> listener) {
        this.lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }

    public void onComplete(final Task<TResult> task) {
        // Only dispatches when task.isSuccessful() returns true; task.getResult() is read on the
        // executor thread, not here.
        if (task.isSuccessful()) {
            synchronized (this.lock) {
                if (this.listener == null) {
                    return;
                }
            }
            // The lock is released before execute is called, so an executor that runs work inline
            // takes it again inside run without holding it across the hand-off.
            this.executor.execute(new Runnable() {
                public void run() {
                    // listener is re-checked under lock before listener.onSuccess runs.
                    synchronized (SuccessListenerDispatcher.this.lock) {
                        if (SuccessListenerDispatcher.this.listener != null) {
                            SuccessListenerDispatcher.this.listener.onSuccess(task.getResult());
                        }
                    }
                }
            });
        }
    }
}
