/*
 * Base for the app's screens. onCreate applies the app font to the text views under the content
 * view, then calls the subclass hooks findViewId, loadData and listener in that order. A subclass
 * must therefore call setContentView before super.onCreate, and can use the views it found in
 * loadData. A loading dialog is shown and dismissed through one flag, which onResume uses to show
 * the dialog again.
 */
package com.calnetec.sosie.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.calnetec.sosie.R;
import com.calnetec.sosie.util.AppUtils;
import com.calnetec.sosie.util.FontHelper;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Static, so one flag is shared by every activity. While it is set, onResume shows a dialog in
     * whichever activity resumes.
     */
    protected static boolean loadingShowing = false;

    private ProgressDialog progress;

    protected void dismissDialogLoading() {
        if (progress != null) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
        }
        loadingShowing = false;
    }

    abstract void findViewId();

    protected void hiddenKeyboard() {
        AppUtils.hiddenKeyboard(this);
    }

    abstract void listener();

    abstract void loadData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontHelper.setAllTextView((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content), this);
        findViewId();
        loadData();
        listener();
    }

    @Override
    protected void onResume() {
        if (loadingShowing) {
            if (progress == null || (progress != null && !progress.isShowing())) {
                showDialogLoading();
            }
        }
        super.onResume();
    }

    protected void showDialogLoading() {
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setTitle(getString(R.string.loading_title));
            progress.setMessage(getString(R.string.loading_message));
        }
        loadingShowing = true;
        progress.show();
    }

    public void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
