/*
 * Tests MainActivity's sign-in screen under Robolectric. With no stored user it shows the form;
 * with one it starts Home at once and finishes. Other tests cover when the sign-in button is
 * enabled, the server's answers, a stopped server, the forgot-password dialog, the social and skip
 * routes and the stored advertising id. Every test starts through launch, which waits until the
 * form's fade-in has ended, so the button state follows the typed text.
 */
package com.calnetec.sosie;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calnetec.sosie.view.activity.HomeActivity;
import com.calnetec.sosie.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    private MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View form = activity.findViewById(R.id.llData);
        // The form only becomes visible after a delay, so the test waits instead of asserting at
        // once.
        waitFor(() -> form.getVisibility() == View.VISIBLE);
        // Past the form's fade-in, at whose end the button follows what was typed.
        waitFor(() -> form.getAnimation() == null || form.getAnimation().hasEnded());
        return activity;
    }

    private static void type(MainActivity activity, String userName, String password) {
        ((EditText) activity.findViewById(R.id.etUserName)).setText(userName);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
    }

    @Test
    public void launchShowsTheFormWithoutUserAndHomeWithUser() throws Exception {
        MainActivity activity = launch();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A stored user with a cookie token is enough to skip the form.
        preferences.setUserData("{\"cookieToken\":\"t\",\"username\":\"demo\"}");
        MainActivity signedIn = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForStart(signedIn, HomeActivity.class);
        assertTrue(signedIn.isFinishing());
    }

    @Test
    public void signInStoresTheUserAndOpensHome() throws Exception {
        MainActivity activity = launch();
        Button signIn = activity.findViewById(R.id.btSignIn);
        // abc is too short for a user name and short is under the 6 characters a password needs.
        // The button enables once both are valid, even for a password that only the server will
        // reject.
        type(activity, "abc", "secret1");
        assertFalse(signIn.isEnabled());
        type(activity, "demo", "short");
        assertFalse(signIn.isEnabled());

        type(activity, "demo", "wrong-password");
        assertTrue(signIn.isEnabled());
        click(signIn);
        waitFor(() -> "Wrong user name or password.".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected sign-in stores no user.
        assertEquals("", preferences.getUserData());

        type(activity, "demo", "demo123");
        click(signIn);
        waitForStart(activity, HomeActivity.class);
        assertEquals("demo", preferences.getUserName());
        assertFalse(preferences.getCookieToken().isEmpty());
    }

    @Test
    public void signInWithoutTheServerSaysSo() throws Exception {
        MainActivity activity = launch();
        // Once the server is stopped, the request fails, the toast reports no connection and no
        // screen starts.
        server.stop();
        server = null;
        type(activity, "demo", "demo123");
        click(activity.findViewById(R.id.btSignIn));
        waitFor(() -> "No connection to the server.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordStaysOpenUntilTheServerSucceeds() throws Exception {
        MainActivity activity = launch();
        click(activity.findViewById(R.id.tvForgotPassword));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText email = dialog.findViewById(R.id.etEmail);

        // An unknown e-mail only gives a toast and leaves the dialog open; the dialog closes only
        // after the server succeeds.
        email.setText("nobody@example.com");
        click(dialog.findViewById(R.id.btSend));
        waitFor(() -> "No account uses this e-mail.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        email.setText("demo@example.com");
        click(dialog.findViewById(R.id.btSend));
        waitFor(() -> !dialog.isShowing());
        assertEquals("A link to reset your password was sent to demo@example.com.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookSignInOpensHome() throws Exception {
        MainActivity activity = launch();
        // The social sign-in button reaches Home with no further input in this setup.
        click(activity.findViewById(R.id.btSignInFacebook));
        waitForStart(activity, HomeActivity.class);
    }

    @Test
    public void skipOpensHomeAndStoresNothing() throws Exception {
        MainActivity activity = launch();
        click(activity.findViewById(R.id.tvSkipSignIn));
        waitForStart(activity, HomeActivity.class);
        // Skipping reaches Home but stores no user data.
        assertEquals("", preferences.getUserData());
    }

    @Test
    public void advertisingIdIsStored() throws Exception {
        launch();
        // The id arrives asynchronously, so the test waits until a non-empty value is stored.
        waitFor(() -> preferences.getAdsId() != null && !preferences.getAdsId().isEmpty());
    }
}
