package com.google.android.gms.b;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class TaskListenerTest {
    private final List<Runnable> queued = new ArrayList<>();
    private final Executor executor = queued::add;
    private final List<Object> heard = new ArrayList<>();

    private static e<String> task(final boolean succeeded, final String result, final Exception exception) {
        return new e<String>() {
            public boolean a() {
                return succeeded;
            }

            public String b() {
                return result;
            }

            public Exception c() {
                return exception;
            }
        };
    }

    private void runQueued() {
        for (Runnable runnable : queued) {
            runnable.run();
        }
        queued.clear();
    }

    @Test
    public void completeListenerHearsEveryTaskOnTheExecutor() {
        e<String> failed = task(false, null, new Exception("x"));
        new i<String>(executor, heard::add).a(failed);
        assertEquals(0, heard.size());
        runQueued();
        assertSame(failed, heard.get(0));
    }

    @Test
    public void failureListenerHearsOnlyFailuresWithTheirException() {
        Exception exception = new Exception("x");
        j<String> listener = new j<>(executor, heard::add);
        listener.a(task(true, "ok", null));
        assertEquals(0, queued.size());
        listener.a(task(false, null, exception));
        runQueued();
        assertEquals(1, heard.size());
        assertSame(exception, heard.get(0));
    }

    @Test
    public void successListenerHearsOnlySuccessesWithTheirResult() {
        k<String> listener = new k<>(executor, heard::add);
        listener.a(task(false, null, new Exception("x")));
        assertEquals(0, queued.size());
        listener.a(task(true, "ok", null));
        runQueued();
        assertEquals(1, heard.size());
        assertEquals("ok", heard.get(0));
    }
}
