/*
 * Runs the launcher activity under Robolectric with native drawing on a 360 by 640 dp xhdpi
 * screen. It starts the local API server first and lets the main looper run while the server
 * answers. It then draws the window's decor view into a bitmap and writes it as a PNG. The server
 * is stopped in finally, so its port is freed even when the activity or the drawing fails.
 */
package com.calnetec.sosie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import com.calnetec.sosie.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would, with the stand-in server on this machine, and leaves what the
 * launcher activity shows in target/start.png: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Paths are relative to the working directory, so the test must run from the project root,
        // where stubs/server holds the data and target/ already exists.
        ApiServer server = new ApiServer(new File("stubs/server"), ApiServer.PORT);
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The activity class comes from the manifest's launcher entry, so the test follows the
            // app's entry point.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // setup() takes the activity through create, start, resume and becoming visible before
            // idling begins.
            android.app.Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent)
                    .setup().get();
            // Each pass advances the paused main looper 100 ms, running what is due, then sleeps
            // 20 ms of real time so the server's replies can arrive and post back; 30 passes give
            // 3 s of looper time.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            View decor = activity.getWindow().getDecorView();
            // At xhdpi's factor of 2, the qualifiers give about 720 by 1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                // PNG is lossless, so Android ignores the quality of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }
}
