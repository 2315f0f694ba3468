/*
 * Base for the app's Robolectric tests. Before each test it clears the app's cached singletons,
 * builds an ApiServer over the stubs/server directory on ApiServer.PORT, and opens preferences and
 * the product database afresh; after each test it stops the server. Its helpers drive time and
 * input. waitFor and click advance the main looper, waitForStart watches for started activities,
 * and signIn and withoutPicturesOrCategory set up user and catalogue state.
 */
package com.calnetec.sosie;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calnetec.sosie.model.ApiResponse;
import com.calnetec.sosie.server.ApiServer;
import com.calnetec.sosie.util.ProductDatabase;
import com.calnetec.sosie.util.ServerApi;
import com.calnetec.sosie.util.UserPreferences;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in server and fresh app singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer server;
    protected UserPreferences preferences;
    protected ProductDatabase database;

    @Before
    public void startServer() throws Exception {
        // Targets static fields whose declared type is the class itself, which are the instances
        // that the getInstance methods cache. Setting them to null makes the next getInstance call
        // build a new one for this test's application. This must happen before preferences and
        // database are fetched below.
        for (Class<?> type : new Class<?>[]{UserPreferences.class, ProductDatabase.class, ServerApi.class, FirebaseDatabase.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        server = new ApiServer(new File("stubs/server"), ApiServer.PORT);
        preferences = UserPreferences.getInstanceSharedPreferences(RuntimeEnvironment.getApplication());
        database = ProductDatabase.getInstanceSQLiteHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Lets the main looper and the background tasks run until the condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the real clock: 10 seconds of wall time, not looper time.
        long deadline = System.currentTimeMillis() + 10000;
        do {
            // idleFor advances the main looper's clock by 10 ms and runs the work that falls due,
            // such as onPostExecute. The real sleep gives pool threads time to progress. The
            // condition is first checked after one pass, and the timeout assertion comes before
            // that check, so a condition that turns true only after the deadline still fails.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
            assertTrue("timed out", System.currentTimeMillis() < deadline);
        } while (!condition.getAsBoolean());
    }

    /**
     * A click after the debounce interval.
     */
    protected static void click(View view) {
        // Idling one second moves SystemClock.uptimeMillis past DebouncedClickListener's 500 ms
        // interval, so back-to-back clicks in a test are not dropped. performClick returns false
        // when the view has no click listener, which fails the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.performClick());
    }

    protected static void waitForStart(Activity activity, Class<?> started) throws InterruptedException {
        waitFor(() -> {
            // peek does not remove the intent, and only the next started activity is compared. An
            // earlier start of another class in the queue therefore keeps this false until the
            // timeout.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(started.getName());
        });
    }

    /**
     * Takes a product's pictures and category off the server, as a shop may list it.
     */
    protected void withoutPicturesOrCategory(int id) {
        // Reads the server's private products map, keyed by product id, and changes the entry in
        // place. An id missing from the map throws a NullPointerException here.
        JsonObject product = ReflectionHelpers.<Map<Integer, JsonObject>>getField(server, "products").get(id);
        product.remove("productPicList");
        product.remove("category");
    }

    /**
     * Signs in through the app's ServerApi and stores the user as MainActivity does.
     */
    protected void signIn(String userName, String password) throws Exception {
        ApiResponse response = new ServerApi(RuntimeEnvironment.getApplication()).signIn(userName, password);
        // Expects a successful reply with data.user. A failed sign-in makes the JSON reads throw
        // and fails the test.
        preferences.setUserData(new JSONObject(response.getResponseData()).getJSONObject("data").getString("user"));
    }
}
