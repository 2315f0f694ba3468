/*
 * Runs the sign-in screen and leaves it for the home screen once the user is known. A startup task
 * waits half a second, then goes straight home if user data is already stored; otherwise it slides
 * and fades in the sign-in form. The user can sign in with a name and password through ServerApi,
 * sign in with Facebook, register in another activity, ask for a password reset in a dialog, or
 * skip sign-in. The isLoading flag is shared by the startup and sign-in tasks, so sign-in is
 * refused until startup ends and while a sign-in runs. The Facebook callback manager is created in
 * onCreate before super.onCreate, so it exists when loadData registers the login callback.
 */
package com.calnetec.sosie.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.calnetec.sosie.R;
import com.calnetec.sosie.model.ApiResponse;
import com.calnetec.sosie.util.DebouncedClickListener;
import com.calnetec.sosie.util.ServerApi;
import com.calnetec.sosie.util.UserPreferences;
import com.calnetec.sosie.util.AppUtils;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MAIN_ACTIVITY";
    /**
     * Request code used in onActivityResult to tell a registration result apart from results meant
     * for the Facebook callback manager.
     */
    private static final int REQ_REGISTER = 1;

    private CallbackManager callbackManager;

    /**
     * Set and cleared only on the main thread, in task pre and post steps, and read by the sign-in
     * click, so a second tap during startup or an open request starts no new task.
     */
    private boolean isLoading = false;
    private boolean isForgotLoading = false;

    /**
     * Built once in loadData and reused, so text typed into it stays between showings.
     */
    private Dialog dialogForgotPassword;

    private UserPreferences mSharedPreferences;
    private ServerApi mConnection;
    private AppUtils mUtils;

    private LinearLayout llData;
    private ImageView ivAppName;
    private EditText etUserName;
    private EditText etPassword;
    private Button btSignIn;
    private LoginButton btSignInFacebook;
    private TextView tvForgotPassword;
    private TextView tvRegister;
    private TextView tvSkipSignIn;

    @Override
    void findViewId() {
        llData = (LinearLayout) findViewById(R.id.llData);
        ivAppName = (ImageView) findViewById(R.id.ivAppName);
        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btSignIn = (Button) findViewById(R.id.btSignIn);
        btSignInFacebook = (LoginButton) findViewById(R.id.btSignInFacebook);
        tvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);
        tvRegister = (TextView) findViewById(R.id.tvRegister);
        tvSkipSignIn = (TextView) findViewById(R.id.tvSkipSignIn);
    }

    @Override
    void listener() {

        // One watcher is shared by both fields, so any edit rechecks the sign-in button against
        // the length rule.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validDataButtonLogin();
            }
        };
        // Skipping stores no user data, so on the next launch StartupTask finds it empty and shows
        // the form again, unless something else has stored it.
        tvSkipSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startHomeActivity();
            }
        });
        etUserName.addTextChangedListener(textWatcher);
        etPassword.addTextChangedListener(textWatcher);
        tvForgotPassword.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                showDialogForgotPassword();
            }
        });
        tvRegister.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The result comes back to onActivityResult under REQ_REGISTER.
                startActivityForResult(new Intent(MainActivity.this, RegisterActivity.class), REQ_REGISTER);
            }
        });
        btSignIn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                hiddenKeyboard();
                String email = etUserName.getText().toString();
                String password = etPassword.getText().toString();

                // The password goes through the same isValidUserName check as the name, each
                // paired with its own field; if offline, a no-connection toast is shown instead.
                if (mUtils.isValidUserName(etUserName, email) && mUtils.isValidUserName(etPassword, password)) {
                    if (mUtils.isOnline()) {
                        if (!isLoading) {
                            new SignInTask(email, password).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else AppUtils.toastNoConnection(MainActivity.this);

                }
            }
        });

    }

    @Override
    void loadData() {

        mSharedPreferences = UserPreferences.getInstanceSharedPreferences(this);
        mConnection = new ServerApi(this);
        mUtils = new AppUtils(this);

        // Registers the Facebook login callback on callbackManager, which onCreate has already
        // created.
        facebookButtonAction();

        dialogForgotPassword = new Dialog(this);
        dialogForgotPassword.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogForgotPassword.setContentView(R.layout.dialog_forgot_password);
        dialogForgotPassword.setCanceledOnTouchOutside(true);

        getAdId();

        // Runs the startup wait on the thread pool; its result decides between the form and the
        // home screen.
        new StartupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void facebookButtonAction() {
        btSignInFacebook.setReadPermissions(Arrays.asList("public_profile", "email"));
        btSignInFacebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Passes the access token and its user ID to the profile request.
                handleSignInFacebook(loginResult.getAccessToken(), loginResult.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
    }

    private void handleSignInFacebook(AccessToken token, String userID) {
        // Requests the listed profile fields for the token. A response object leads home, even if
        // some fields are missing: each field is read in its own try, so a missing key skips only
        // that field, and gender falls back to an empty string.
        GraphRequest request = GraphRequest.newMeRequest(
                token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A failed request gives no object and stays on the sign-in form.
                        if (object == null) {
                            return;
                        }
                        Log.e(TAG, object.toString());
                        try {
                            String fullName = object.getString("name");
                            String avatarUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
                        } catch (JSONException e) {

                        }

                        String gender = "";
                        try {
                            gender = object.getString("gender");
                        } catch (JSONException e) {

                        }

                        try {
                            String email = object.getString("email");
                        } catch (JSONException e) {

                        }

                        if (!gender.equals("female") && gender.equals("n\u1eef")) {

                        }

                        startHomeActivity();
                    }
                });

        Bundle parameters = new Bundle();
        // Fields asked of the profile request, including a 150 by 150 picture.
        parameters.putString("fields", "id,name,link,email,gender,birthday,age_range,picture.width(150).height(150)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void getAdId() {
        // Fetches the advertising ID off the main thread. Any of the three caught exceptions
        // leaves adInfo null, so getId then throws a NullPointerException, which is caught, and
        // null is returned and stored.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                AdvertisingIdClient.Info adInfo = null;
                String adId = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    adId = adInfo.getId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return adId;
            }

            @Override
            protected void onPostExecute(String adID) {
                // Runs on the main thread and stores whatever was returned, null included.
                mSharedPreferences.setAdsId(adID);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * While the dialog is already showing, a tap does nothing; otherwise its views are looked up
     * again and their listeners are set again each time before it is shown.
     */
    private void showDialogForgotPassword() {
        if (!dialogForgotPassword.isShowing()) {
            final EditText etEmail = (EditText) dialogForgotPassword.findViewById(R.id.etEmail);
            Button btBack = (Button) dialogForgotPassword.findViewById(R.id.btBackToLogin);
            Button btSend = (Button) dialogForgotPassword.findViewById(R.id.btSend);

            btBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogForgotPassword.dismiss();
                }
            });

            btSend.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (!isForgotLoading) {
                        // Uses plain execute, unlike the other tasks here, which run on the thread
                        // pool executor.
                        new ForgotPasswordTask(etEmail.getText().toString()).execute();
                    }
                }
            });

            dialogForgotPassword.show();
        }
    }

    /**
     * Enables sign-in only when the name has more than 3 characters and the password more than 5.
     * For example, "anna" and "secret" (4 and 6 characters) enable it, while "ann" with any
     * password does not.
     */
    private void validDataButtonLogin() {
        String strUserName = etUserName.getText().toString();
        String strPassword = etPassword.getText().toString();

        if (strUserName != null && strPassword != null && strUserName.length() > 3 && strPassword.length() > 5) {
            btSignIn.setEnabled(true);
        } else btSignIn.setEnabled(false);
    }

    /**
     * Expects a status field. On "success", data.user is stored as text as the user data and the
     * home screen opens; on any other status, the first entry of messageList is shown. A missing
     * key or bad JSON shows the JSON error toast instead.
     */
    private void postSignIn(ApiResponse apiResponse) {
        String responseData = apiResponse.getResponseData();

        try {
            JSONObject jsonRoot = new JSONObject(responseData);
            String status = jsonRoot.getString("status");
            if (status.equals("success")) {
                JSONObject jsonData = jsonRoot.getJSONObject("data");
                String userData = jsonData.getString("user");
                mSharedPreferences.setUserData(userData);

                startHomeActivity();
            } else {
                JSONArray jsonMessage = jsonRoot.getJSONArray("messageList");
                String error = jsonMessage.getString(0);

                Toast.makeText(MainActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            AppUtils.toastExceptionJson(MainActivity.this);
        }
    }

    /**
     * Finishing this activity means Back from the home screen does not return to sign-in.
     */
    private void startHomeActivity() {
        startActivity(new Intent(MainActivity.this, HomeActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful registration returns an ID in EXTRA_ID. It fills the name field and the
        // home screen opens at once; any other result code leaves the form as it is.
        if (requestCode == REQ_REGISTER) {
            if (resultCode == RESULT_OK) {
                String id = data.getStringExtra("EXTRA_ID");
                etUserName.setText(id);
                startHomeActivity();
            }
        } else {
            if (callbackManager != null) {
                // Every other request code is passed to the Facebook callback manager, which
                // delivers login results to the callback set in facebookButtonAction.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void facebookSDKInitialize() {
        // The SDK is initialised before setContentView because the layout contains the Facebook
        // LoginButton.
        FacebookSdk.sdkInitialize(this);                                     //sdk initialize
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        facebookSDKInitialize();

        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
    }

    /**
     * Takes the email and password as the first two varargs; fewer than two arguments throws in
     * the constructor.
     */
    class SignInTask extends AsyncTask<Void, Void, ApiResponse> {

        private String mEmail;
        private String mPassword;

        public SignInTask(String... params) {
            mEmail = params[0];
            mPassword = params[1];
        }

        @Override
        protected void onPreExecute() {
            showDialogLoading();
            isLoading = true;
        }

        @Override
        protected ApiResponse doInBackground(Void... voids) {
            return mConnection.signIn(mEmail, mPassword);
        }

        @Override
        protected void onPostExecute(ApiResponse apiResponse) {
            // When the request fails, its error is shown as a long toast; otherwise the body is
            // parsed by postSignIn.
            if (apiResponse.isResponseState()) {
                postSignIn(apiResponse);
            } else {
                Toast.makeText(MainActivity.this, apiResponse.getError(), Toast.LENGTH_LONG).show();
            }
            // Clears the flag only after the result is handled, so a new sign-in can start from
            // here on.
            isLoading = false;
            dismissDialogLoading();
            super.onPostExecute(apiResponse);
        }
    }

    /**
     * Sends a password reset request for the typed email. The first message is shown whatever the
     * status, and the dialog closes only on success. The message is read before the status, so a
     * body without messageList gives the JSON error toast even if its status was success.
     */
    class ForgotPasswordTask extends AsyncTask<Void, Void, ApiResponse> {

        private String mEmail;

        public ForgotPasswordTask(String email) {
            mEmail = email;
        }

        @Override
        protected void onPreExecute() {
            showDialogLoading();
            isForgotLoading = true;
        }

        @Override
        protected ApiResponse doInBackground(Void... voids) {
            return mConnection.forgotPassword(mEmail);
        }

        @Override
        protected void onPostExecute(ApiResponse apiResponse) {
            if (apiResponse.isResponseState()) {
                String responseData = apiResponse.getResponseData();
                try {
                    JSONObject jsonRoot = new JSONObject(responseData);
                    JSONArray jsonMessage = jsonRoot.getJSONArray("messageList");
                    String message = jsonMessage.getString(0);
                    Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();

                    String jsonStatus = jsonRoot.getString("status");
                    if (jsonStatus.equals("success")) {
                        dialogForgotPassword.dismiss();
                    }
                } catch (JSONException e) {
                    AppUtils.toastExceptionJson(MainActivity.this);
                }
            } else {
                Toast.makeText(MainActivity.this, apiResponse.getError(), Toast.LENGTH_LONG).show();
            }
            isForgotLoading = false;
            dismissDialogLoading();
            super.onPostExecute(apiResponse);
        }
    }

    /**
     * Holds isLoading for its whole run, so sign-in taps are ignored during the half-second wait.
     * By the end of the wait the form has normally been laid out, so llData.getHeight() gives the
     * distance the form slides up from. A height of 0 would leave only the fade.
     */
    class StartupTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            isLoading = true;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Empty stored user data means nobody is signed in, so the form is shown; otherwise
            // the home screen opens.
            if (mSharedPreferences.getUserData().isEmpty()) {

                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(1000);

                Animation translateAnim = new TranslateAnimation(0.0f, 0.0f,
                        llData.getHeight(), 0.0f);
                translateAnim.setDuration(1000);

                AnimationSet animationSet = new AnimationSet(false);
                animationSet.addAnimation(fadeIn);
                animationSet.addAnimation(translateAnim);
                // Fill-after keeps the form in its final, fully visible place after the animation
                // ends.
                animationSet.setFillAfter(true);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Once the form appears the button follows the length rule for what was
                        // typed so far; afterTextChanged keeps it up to date.
                        validDataButtonLogin();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                // The form is made visible and given the animation set in the same step, so it
                // appears with the fade and slide.
                llData.setVisibility(View.VISIBLE);
                llData.setAnimation(animationSet);
            } else {
                startHomeActivity();
            }
            isLoading = false;
            super.onPostExecute(aVoid);
        }
    }
}
