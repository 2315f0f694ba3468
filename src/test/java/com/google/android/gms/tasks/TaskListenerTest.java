/*
 * Checks that the completion, failure and success dispatchers each pass a finished task's outcome
 * to their listener through the executor. The failure and success dispatchers queue nothing for a
 * task of the other kind. The executor only collects runnables in queued, so a test can inspect
 * what was handed over before runQueued runs it. heard records what each listener received.
 */
package com.google.android.gms.tasks;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class TaskListenerTest {
    private final List<Runnable> queued = new ArrayList<>();
    /**
     * Executing only queues the runnable, so nothing reaches a listener until runQueued.
     */
    private final Executor executor = queued::add;
    private final List<Object> heard = new ArrayList<>();

    private void runQueued() {
        for (Runnable runnable : queued) {
            runnable.run();
        }
        // Emptied after the loop, so the next runQueued starts from an empty queue.
        queued.clear();
    }

    @Test
    public void completeListenerHearsEveryTaskOnTheExecutor() {
        // forException gives a task that has already failed, so the dispatcher sees a finished
        // task at once.
        Task<String> failed = Tasks.forException(new Exception("x"));
        new CompleteListenerDispatcher<String>(executor, heard::add).onComplete(failed);
        // The listener has not been called yet; its call waits in the executor's queue.
        assertEquals(0, heard.size());
        runQueued();
        assertSame(failed, heard.get(0));
    }

    @Test
    public void failureListenerHearsOnlyFailuresWithTheirException() {
        Exception exception = new Exception("x");
        FailureListenerDispatcher<String> listener = new FailureListenerDispatcher<>(executor, heard::add);
        listener.onComplete(Tasks.forResult("ok"));
        // A successful task queues nothing, so the failure filter acts before the executor, not
        // inside the queued runnable.
        assertEquals(0, queued.size());
        listener.onComplete(Tasks.<String>forException(exception));
        runQueued();
        assertEquals(1, heard.size());
        assertSame(exception, heard.get(0));
    }

    @Test
    public void successListenerHearsOnlySuccessesWithTheirResult() {
        SuccessListenerDispatcher<String> listener = new SuccessListenerDispatcher<>(executor, heard::add);
        listener.onComplete(Tasks.<String>forException(new Exception("x")));
        // Likewise, a failed task never reaches the executor.
        assertEquals(0, queued.size());
        listener.onComplete(Tasks.forResult("ok"));
        runQueued();
        assertEquals(1, heard.size());
        assertEquals("ok", heard.get(0));
    }
}
