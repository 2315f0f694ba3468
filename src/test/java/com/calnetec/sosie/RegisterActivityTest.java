/*
 * Walks RegisterActivity under Robolectric, from MainActivity's register link to a stored user and
 * back to MainActivity, which then opens Home. It covers step 0's required fields and the server
 * checks for a taken e-mail and user name. It then covers the date picker, password matching, step
 * 1's gender and size boxes, and step 2's brand search and pick. The steps must be passed in
 * order, because each next button shows the following step only when the current one validates.
 */
package com.calnetec.sosie;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calnetec.sosie.view.activity.HomeActivity;
import com.calnetec.sosie.view.activity.MainActivity;
import com.calnetec.sosie.view.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTestBase {

    private static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Leaves the field as the user does, so its focus-loss check runs.
     */
    private static void leave(Activity activity, int id) {
        // The focus listener is called directly with hasFocus false, because moving the focus for
        // real would need another focusable view.
        View field = activity.findViewById(id);
        // Only this focus-loss callback starts the field's server check; text set alone does not.
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    @Test
    public void registerWalksTheStepsAndSignsInFromMain() throws Exception {
        // The intent MainActivity starts is used twice: once to build RegisterActivity, and later
        // to return its result to MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tvRegister));
        Intent open = shadowOf(main).getNextStartedActivity();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();
        RecyclerView brands = activity.findViewById(R.id.rvFavoritesBrand);
        // The 12 brands load from the server before the form is used, so the later search and pick
        // have rows.
        waitFor(() -> brands.getAdapter() != null && brands.getAdapter().getItemCount() == 12);

        // Step 0 stops at the first empty field.
        click(activity.findViewById(R.id.btNextStep1));
        assertEquals("This field is required.", ((EditText) activity.findViewById(R.id.etName)).getError().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlStep0).getVisibility());

        // The server marks a taken e-mail and user name.
        text(activity, R.id.etEmail, "demo@example.com");
        // Each server check answers asynchronously, so the test waits for the exact error text
        // rather than asserting it.
        leave(activity, R.id.etEmail);
        EditText email = activity.findViewById(R.id.etEmail);
        waitFor(() -> email.getError() != null && email.getError().toString().equals("This e-mail is already registered."));
        text(activity, R.id.etUserName, "Demo");
        leave(activity, R.id.etUserName);
        EditText userName = activity.findViewById(R.id.etUserName);
        waitFor(() -> userName.getError() != null && userName.getError().toString().equals("This user name is taken."));

        click(activity.findViewById(R.id.rlDateOfBirth));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so index 2 is the third month, as both the field text
        // and the stored value show.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditText dateOfBirth = activity.findViewById(R.id.etDateOfBirth);
        waitFor(() -> dateOfBirth.getText().toString().equals("March 05 1990"));

        text(activity, R.id.etName, "Ada");
        text(activity, R.id.etSurname, "Lovelace");
        text(activity, R.id.etEmail, "ada@example.com");
        text(activity, R.id.etUserName, "ada90");
        text(activity, R.id.etPassword, "secret1");
        // A mismatched repeat puts its error on the repeat field and keeps step 0 showing.
        text(activity, R.id.etRePassword, "secret2");
        click(activity.findViewById(R.id.btNextStep1));
        assertEquals("The passwords do not match.", ((EditText) activity.findViewById(R.id.etRePassword)).getError().toString());
        text(activity, R.id.etRePassword, "secret1");
        click(activity.findViewById(R.id.btNextStep1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlStep1).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rlStep0).getVisibility());

        CheckBox male = activity.findViewById(R.id.cbMale);
        CheckBox female = activity.findViewById(R.id.cbFemale);
        // Checking female unchecks male, so gender is a single choice; the server later stores it
        // as gender 2.
        male.setChecked(true);
        female.setChecked(true);
        assertFalse(male.isChecked());
        ((CheckBox) activity.findViewById(R.id.cbM)).setChecked(true);
        // Size box M is stored as size 3 in the user the server returns.
        click(activity.findViewById(R.id.btNextStep2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlStep2).getVisibility());

        // Search by name prefix, pick the brand, and the pick survives clearing the search.
        text(activity, R.id.etBrand, "bl");
        // Filtering is by name prefix, and bl leaves one brand.
        assertEquals(1, brands.getAdapter().getItemCount());
        // The list is measured and laid out by hand at 300 by 300, so row 0 has a view holder to
        // click.
        brands.measure(0, 0);
        brands.layout(0, 0, 300, 300);
        click(brands.findViewHolderForAdapterPosition(0).itemView);
        // Lets the tile's broadcast reach the activity.
        waitFor(() -> true);
        // Clearing the search shows all 12 brands again, and the pick is kept, as the stored brand
        // list later shows.
        click(activity.findViewById(R.id.ivClearText));
        assertEquals(12, brands.getAdapter().getItemCount());

        click(activity.findViewById(R.id.btRegister));
        // Registering finishes the screen with RESULT_OK and stores the new user in preferences.
        waitFor(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("ada90", preferences.getUserName());
        // The stored user is the one the server made from the form.
        org.json.JSONObject user = new org.json.JSONObject(preferences.getUserData());
        // The birth date is stored as month/day/year, from the date picked earlier.
        assertEquals("03/05/1990", user.getString("dateOfBirth"));
        assertEquals(2, user.getInt("gender"));
        assertEquals("[2]", user.getJSONArray("brandList").toString());
        assertEquals("[3]", user.getJSONArray("size").toString());

        // The result is handed to MainActivity as it would arrive after RegisterActivity closes,
        // and MainActivity then starts Home.
        shadowOf(main).receiveResult(open, shadow.getResultCode(), shadow.getResultIntent());
        waitForStart(main, HomeActivity.class);
    }
}
