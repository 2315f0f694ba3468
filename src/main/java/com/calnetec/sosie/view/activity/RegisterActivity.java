/*
 * Runs a three-step sign-up screen. It loads the brand catalogue from the server, lets the user
 * filter it by typed prefix and select favourites, and gathers personal details, gender, birth
 * date and clothing sizes before sending one register request. The fields are checked locally as
 * they lose focus, and the email and username are also checked against the server. The name,
 * surname, email, password and userName fields carry values between the focus listeners,
 * validStep0 and RegisterTask. brandObjects holds every loaded brand and brandShowObjects the
 * filtered view, and both share the same Brand instances. On success the user data is stored and
 * finish returns RESULT_OK with the username.
 */
package com.calnetec.sosie.view.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnetec.sosie.R;
import com.calnetec.sosie.adapter.BrandAdapter;
import com.calnetec.sosie.adapter.RegisterPagerAdapter;
import com.calnetec.sosie.model.ApiResponse;
import com.calnetec.sosie.model.Brand;
import com.calnetec.sosie.util.AppUtils;
import com.calnetec.sosie.util.DebouncedClickListener;
import com.calnetec.sosie.util.ScalePageTransformer;
import com.calnetec.sosie.util.ServerApi;
import com.calnetec.sosie.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Used both as the ViewPager's offscreen page limit and as the page count given to
     * RegisterPagerAdapter.
     */
    private final int MAX_STEP = 3;
    /**
     * Shared by EmailCheckTask and UserNameCheckTask: while either request is in flight, neither
     * focus listener starts another server check.
     */
    private boolean isValidating = false;
    /**
     * Set in the task constructor before the request runs, so leaving the field again with the
     * same text does not repeat the server check.
     */
    private String lastEmailCheckValid = "";
    private String lastUserNameCheckValid = "";

    /**
     * Full brand list from the server. A selection made from any filtered view is written back
     * here, and RegisterTask reads the selected ids from it.
     */
    private List<Brand> brandObjects;
    /**
     * Either the same list object as brandObjects (empty filter) or a new list of references to
     * its Brand objects, so positions in broadcasts index into this list.
     */
    private List<Brand> brandShowObjects;
    private BrandAdapter brandAdapter;

    private ViewPager viewPager;
    private RegisterPagerAdapter mPagerAdapter;

    private RecyclerView rvFavoritesBrand;
    private AutoCompleteTextView etBrand;
    private ProgressBar pbLoadBrand;
    private AppCompatImageView ivClearText;
    private TextView tab0;
    private TextView tab1;
    private TextView tab2;
    private Button btNextStep1;
    private Button btNextStep2;
    private Button btPreviousStep0;
    private Button btPreviousStep1;
    private Button btRegister;

    private RelativeLayout rlStep0;
    private RelativeLayout rlStep1;
    private RelativeLayout rlStep2;

    private CheckBox cbMale;
    private CheckBox cbFemale;
    private CheckBox cbOther;

    private CheckBox cbXS;
    private CheckBox cbS;
    private CheckBox cbM;
    private CheckBox cbL;
    private CheckBox cbXL;
    private CheckBox cbXXL;

    private RelativeLayout rlDateOfBirth;

    private EditText etName;
    private EditText etSurname;
    private EditText etDateOfBirth;
    private EditText etEmail;
    private EditText etPassword;
    private EditText etRePassword;
    private EditText etUserName;

    private UserPreferences mSharedPreferences;
    private AppUtils mUtils;
    private ServerApi mConnection;

    private int currentSize = 0;
    private final String TAG = "REGISTER";

    private DatePickerDialog datePickerDialog;
    /**
     * Default birth date of 1 January 2000. The month is kept 1-based, unlike DatePicker, which is
     * why the dialog code adds and subtracts one.
     */
    private int currentYear = 2000;
    private int currentMonth = 1;
    private int currentDayOfMoth = 1;
    private String name;
    private String surname;
    private String email;
    private String password;
    private String userName;
    /**
     * Guards the register button so a tap while RegisterTask is running does nothing. It is set in
     * onPreExecute and cleared in onPostExecute.
     */
    private boolean isRegister = false;
    /**
     * Stays RESULT_CANCELED unless postRegister sees a success status, so leaving the screen any
     * other way reports cancellation.
     */
    private int resultActivity = RESULT_CANCELED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        setContentView(R.layout.activity_register);
        // Brand selection changes arrive as this broadcast rather than a direct callback. The
        // receiver is unregistered in onDestroy.
        registerReceiver(broadCastChangeBrand, new IntentFilter("BROADCAST_SELECT_BRAND"));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        // userName holds the last value read from the username field, or null if it was never
        // read.
        data.putExtra("EXTRA_ID", userName);
        setResult(resultActivity, data);
        super.finish();
    }

    @Override
    void findViewId() {

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tab0 = (TextView) findViewById(R.id.tab0);
        tab1 = (TextView) findViewById(R.id.tab1);
        tab2 = (TextView) findViewById(R.id.tab2);
        btNextStep1 = (Button) findViewById(R.id.btNextStep1);
        btNextStep2 = (Button) findViewById(R.id.btNextStep2);
        btPreviousStep0 = (Button) findViewById(R.id.btPreviousStep0);
        btPreviousStep1 = (Button) findViewById(R.id.btPreviousStep1);
        btRegister = (Button) findViewById(R.id.btRegister);
        pbLoadBrand = (ProgressBar) findViewById(R.id.pbLoadBrand);
        etBrand = (AutoCompleteTextView) findViewById(R.id.etBrand);
        etName = (EditText) findViewById(R.id.etName);
        etSurname = (EditText) findViewById(R.id.etSurname);
        etDateOfBirth = (EditText) findViewById(R.id.etDateOfBirth);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etRePassword = (EditText) findViewById(R.id.etRePassword);
        etUserName = (EditText) findViewById(R.id.etUserName);
        ivClearText = (AppCompatImageView) findViewById(R.id.ivClearText);
        rvFavoritesBrand = (RecyclerView) findViewById(R.id.rvFavoritesBrand);
        rlStep0 = (RelativeLayout) findViewById(R.id.rlStep0);
        rlStep1 = (RelativeLayout) findViewById(R.id.rlStep1);
        rlStep2 = (RelativeLayout) findViewById(R.id.rlStep2);
        rlDateOfBirth = (RelativeLayout) findViewById(R.id.rlDateOfBirth);

        cbMale = (CheckBox) findViewById(R.id.cbMale);
        cbFemale = (CheckBox) findViewById(R.id.cbFemale);
        cbOther = (CheckBox) findViewById(R.id.cbOther);

        cbXS = (CheckBox) findViewById(R.id.cbXS);
        cbS = (CheckBox) findViewById(R.id.cbS);
        cbM = (CheckBox) findViewById(R.id.cbM);
        cbL = (CheckBox) findViewById(R.id.cbL);
        cbXL = (CheckBox) findViewById(R.id.cbXL);
        cbXXL = (CheckBox) findViewById(R.id.cbXXL);
    }

    @Override
    void listener() {

        rlDateOfBirth.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                showDialogDatePicker();
            }
        });

        btNextStep1.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // validStep0 marks the first failing field itself, so this only has to decide
                // whether to advance.
                if (validStep0()) {
                    updateStep(1);
                }
            }
        });

        btNextStep2.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {

                updateStep(2);
            }
        });

        btPreviousStep0.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {

                updateStep(0);
            }
        });

        btPreviousStep1.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {

                updateStep(1);
            }
        });

        ivClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etBrand.setText("");
                ivClearText.setVisibility(View.INVISIBLE);
            }
        });

        etBrand.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String sString = s.toString();
                // The clear icon is shown only while there is text. Every edit, including
                // clearing, rebuilds the grid through searchBrand.
                if (sString == null || sString.isEmpty())
                    ivClearText.setVisibility(View.INVISIBLE);
                else
                    ivClearText.setVisibility(View.VISIBLE);

                searchBrand(sString);
            }
        });

        // The three gender boxes act like radio buttons: checking one unchecks the other two, but
        // unchecking leaves all three clear.
        cbMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbOther.setChecked(false);
                    cbFemale.setChecked(false);
                }
            }
        });

        cbFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    cbMale.setChecked(false);
                    cbOther.setChecked(false);
                }
            }
        });

        cbOther.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    cbMale.setChecked(false);
                    cbFemale.setChecked(false);
                }
            }
        });

        btRegister.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Gender defaults to 1 when no gender box is checked. Female is tested before
                // other, and the listeners above keep at most one checked.
                if (!isRegister) {
                    // Gender codes: 1 = male, 2 = female, 3 = other
                    int gender = 1;

                    if (cbFemale.isChecked())
                        gender = 2;
                    else if (cbOther.isChecked())
                        gender = 3;

                    String dateOfBirth = AppUtils.getBirthDay(currentYear, currentMonth, currentDayOfMoth);
                    List<Integer> brandList = new ArrayList<>();
                    // Only brands whose select flag is set are sent, taken from the full list, so
                    // choices hidden by the current filter still count.
                    for (Brand brand : brandObjects) {
                        if (brand.isSelect())
                            brandList.add(brand.getId());
                    }

                    // Size codes run from 1 for XS to 6 for XXL and are added in that order. For
                    // example, checking S and XL sends [2, 5].
                    List<Integer> size = new ArrayList<>();
                    if (cbXS.isChecked())
                        size.add(1);

                    if (cbS.isChecked())
                        size.add(2);

                    if (cbM.isChecked())
                        size.add(3);

                    if (cbL.isChecked())
                        size.add(4);

                    if (cbXL.isChecked())
                        size.add(5);

                    if (cbXXL.isChecked())
                        size.add(6);

                    new RegisterTask(gender, dateOfBirth, brandList, size).execute();
                }
            }
        });

        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    name = etName.getText().toString();
                    mUtils.isValidNameAndSurName(etName, name);
                }
            }
        });

        etSurname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    surname = etSurname.getText().toString();
                    mUtils.isValidNameAndSurName(etSurname, surname);
                }
            }
        });

        etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    email = etEmail.getText().toString();
                    // The local email check runs first and marks the field. The server check
                    // starts only when that passes, no other check is running, and this exact text
                    // was not checked last.
                    if (mUtils.isValidEmail(etEmail, email) && !isValidating && !lastEmailCheckValid.equals(email))
                        new EmailCheckTask(email).execute();
                }
            }
        });

        etUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    userName = etUserName.getText().toString();
                    // The same gating as the email check, using lastUserNameCheckValid.
                    if (mUtils.isValidUserName(etUserName, userName) && !isValidating && !lastUserNameCheckValid.equals(userName))
                        new UserNameCheckTask(userName).execute();
                }
            }
        });

        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    password = etPassword.getText().toString();
                    mUtils.isValidPassword(etPassword, password);
                }
            }
        });

        etRePassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Compares against the password field saved on its last focus loss or by
                // validStep0, not the current text of etPassword.
                if (!hasFocus)
                    mUtils.isValidMatchPassword(password, etRePassword);
            }
        });

        etDateOfBirth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The date field behaves like a button: gaining focus hides the keyboard and opens
                // the picker instead of allowing typing.
                if (hasFocus) {
                    hiddenKeyboard();
                    showDialogDatePicker();
                }
            }
        });

        etRePassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done, Search and a hardware Enter key down all act as the Next button of step 0.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // validStep0 marks the fields here, and the step changes only when they pass,
                    // like the Next button.
                    if (validStep0()) {
                        updateStep(1);
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    void loadData() {

        mSharedPreferences = UserPreferences.getInstanceSharedPreferences(this);
        mConnection = new ServerApi(this);
        mUtils = new AppUtils(this);

        // A limit equal to the page count keeps all three pages alive while swiping.
        viewPager.setOffscreenPageLimit(MAX_STEP);
        viewPager.setPageTransformer(true, new ScalePageTransformer());
        mPagerAdapter = new RegisterPagerAdapter(getSupportFragmentManager(), MAX_STEP);
        viewPager.setAdapter(mPagerAdapter);

        // Brands are shown three per row. The view cache of 12 items keeps recently scrolled rows
        // without rebinding.
        GridLayoutManager glm = new GridLayoutManager(this, 3);
        rvFavoritesBrand.setLayoutManager(glm);
        rvFavoritesBrand.setItemViewCacheSize(12);
        rvFavoritesBrand.setDrawingCacheEnabled(true);
        rvFavoritesBrand.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Shows the default birth date before the user has picked one, so the field is never
        // empty.
        String birthDay = AppUtils.getBirthDay(currentYear, currentMonth, currentDayOfMoth);
        etDateOfBirth.setText(AppUtils.getDateFormatLocale(birthDay));
        // The thread pool executor lets the brand load run alongside the email and username checks
        // instead of queueing behind them on the default serial executor.
        new BrandLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Case-insensitive prefix filter over brandObjects. For example, "Ad" matches "adidas" but not
     * "Nomad". A new adapter is created on each call, so the RecyclerView is fully redrawn.
     */
    private void searchBrand(String input) {

        if (input.isEmpty()) {
            brandShowObjects = brandObjects;
        } else {
            brandShowObjects = new ArrayList<>();
            for (Brand brand : brandObjects) {
                if (brand.getBrandName().toLowerCase().startsWith(input.toLowerCase()))
                    brandShowObjects.add(brand);
            }
        }

        brandAdapter = new BrandAdapter(brandShowObjects);
        rvFavoritesBrand.setAdapter(brandAdapter);
    }

    private void showDialogDatePicker() {
        // A new dialog is built only when none is showing, which stops the click and focus paths
        // from stacking two dialogs. Each new dialog opens at the currently stored date.
        if (datePickerDialog == null || !datePickerDialog.isShowing()) {
            datePickerDialog = new DatePickerDialog(this,
                    this, currentYear, currentMonth - 1, currentDayOfMoth);
            datePickerDialog.show();
        }
    }

    /**
     * Only the tab colours and the visibility of the three step layouts change here. The ViewPager
     * page is left as it is. Any value other than 0 or 1 shows step 2.
     */
    private void updateStep(int position) {

        // Hides the keyboard first so it does not stay open over the newly shown step.
        hiddenKeyboard();
        switch (position) {
            case 0:
                tab0.setBackgroundResource(R.drawable.button_black_);
                tab0.setTextColor(Color.WHITE);
                tab1.setBackgroundResource(R.drawable.button_white_);
                tab1.setTextColor(Color.BLACK);
                tab2.setBackgroundResource(R.drawable.button_white_);
                tab2.setTextColor(Color.BLACK);
                rlStep0.setVisibility(View.VISIBLE);
                rlStep1.setVisibility(View.INVISIBLE);
                rlStep2.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tab0.setBackgroundResource(R.drawable.button_white_);
                tab0.setTextColor(Color.BLACK);
                tab1.setBackgroundResource(R.drawable.button_black_);
                tab1.setTextColor(Color.WHITE);
                tab2.setBackgroundResource(R.drawable.button_white_);
                tab2.setTextColor(Color.BLACK);
                rlStep0.setVisibility(View.INVISIBLE);
                rlStep1.setVisibility(View.VISIBLE);
                rlStep2.setVisibility(View.INVISIBLE);
                break;
            case 2:
            default:
                tab0.setBackgroundResource(R.drawable.button_white_);
                tab0.setTextColor(Color.BLACK);
                tab1.setBackgroundResource(R.drawable.button_white_);
                tab1.setTextColor(Color.BLACK);
                tab2.setBackgroundResource(R.drawable.button_black_);
                tab2.setTextColor(Color.WHITE);
                rlStep0.setVisibility(View.INVISIBLE);
                rlStep1.setVisibility(View.INVISIBLE);
                rlStep2.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Copies every field into the shared fields before checking, so RegisterTask later sends
     * exactly what was validated here.
     */
    private boolean validStep0() {
        name = etName.getText().toString();
        surname = etSurname.getText().toString();
        email = etEmail.getText().toString();
        password = etPassword.getText().toString();
        userName = etUserName.getText().toString();

        // The checks run in order and stop at the first failure, so later fields are not checked
        // in that pass. The server check of the username runs only when its field loses focus.
        return mUtils.isValidNameAndSurName(etName, name) &&
                mUtils.isValidNameAndSurName(etSurname, surname) &&
                mUtils.isValidEmail(etEmail, email) &&
                mUtils.isValidUserName(etUserName, userName) &&
                mUtils.isValidPassword(etPassword, password) &&
                mUtils.isValidMatchPassword(password, etRePassword);
    }

    private BroadcastReceiver broadCastChangeBrand = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("EXTRA_POSITION", 0);
            int id = intent.getIntExtra("EXTRA_ID", -1);
            boolean isSelect = intent.getBooleanExtra("EXTRA_BOOLEAN", false);

            // Ignores broadcasts that arrive before the brands are loaded or that carry a position
            // outside the current filtered list.
            if (brandObjects == null || brandShowObjects == null || brandAdapter == null
                    || position < 0 || position >= brandShowObjects.size())
                return;

            // Updates the master list by id, because the position refers only to the filtered list
            // and can differ from the index in brandObjects.
            for (Brand brand : brandObjects) {
                if (brand.getId() == id) {
                    brand.setSelect(isSelect);
                    break;
                }
            }


            // Sets the flag again through the filtered list and tells the adapter which row
            // changed so only that cell is redrawn. When both lists share the object, this second
            // set is a no-op.
            Brand brand = brandShowObjects.get(position);
            brand.setSelect(isSelect);
            brandShowObjects.set(position, brand);
            brandAdapter.notifyItemChanged(position);
        }
    };

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        currentYear = year;
        // DatePicker months are 0-based, so picking March gives monthOfYear 2 and currentMonth 3.
        currentMonth = monthOfYear + 1;
        currentDayOfMoth = dayOfMonth;
        String birthDay = AppUtils.getBirthDay(currentYear, currentMonth, currentDayOfMoth);
        etDateOfBirth.setText(AppUtils.getDateFormatLocale(birthDay));
        // After a date is picked, focus and a forced keyboard move to the email field if the
        // stored email does not yet pass the local check.
        if (!mUtils.isValidEmail(null, email)) {
            etEmail.requestFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(broadCastChangeBrand);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    class BrandLoadTask extends AsyncTask<Void, Void, ApiResponse> {

        @Override
        protected void onPreExecute() {

            // A fresh list is created on the UI thread before loading, so brandObjects is non-null
            // while the request runs.
            brandObjects = new ArrayList<>();
            pbLoadBrand.setVisibility(View.VISIBLE);
        }

        @Override
        protected ApiResponse doInBackground(Void... voids) {
            return mConnection.getBrand();
        }

        @Override
        protected void onPostExecute(ApiResponse apiResponse) {

            // A transport failure shows the error text. A reply that parses but is not "success"
            // shows the first server message instead.
            if (apiResponse.isResponseState()) {

                String responseData = apiResponse.getResponseData();

                try {
                    JSONObject result = new JSONObject(responseData);
                    String status = result.getString("status");
                    if (status.equals("success")) {
                        JSONObject data = result.getJSONObject("data");
                        JSONObject userReturn = data.getJSONObject("user");
                        // The expected brand array sits under data.user.brandList. A missing key
                        // or malformed JSON ends in the JSONException branch.
                        JSONArray brandList = userReturn.getJSONArray("brandList");
                        int size = brandList.length();
                        List<String> itemBrand = new ArrayList<>();

                        // An empty brand list leaves both adapters unset, so the grid stays empty
                        // and the broadcast receiver keeps ignoring selections.
                        if (size > 0) {

                            for (int i = 0; i < size; i++) {
                                JSONObject object = brandList.getJSONObject(i);
                                Brand brand = new Brand(object);
                                brandObjects.add(brand);
                                itemBrand.add(brand.getBrandName());
                            }

                            // Both lists start as the same object, so an empty filter and the full
                            // list stay identical.
                            brandShowObjects = brandObjects;
                            brandAdapter = new BrandAdapter(brandShowObjects);
                            rvFavoritesBrand.setAdapter(brandAdapter);

                            // This local ArrayAdapter of names drives the autocomplete dropdown
                            // and shadows the brandAdapter field, which keeps the grid adapter.
                            ArrayAdapter<String> brandAdapter = new ArrayAdapter<>(RegisterActivity.this, android.R.layout.simple_dropdown_item_1line, itemBrand);
                            etBrand.setAdapter(brandAdapter);
                        }
                    } else {
                        JSONArray jMessage = result.getJSONArray("messageList");
                        Toast.makeText(RegisterActivity.this, jMessage.getString(0), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    AppUtils.toastExceptionJson(RegisterActivity.this);
                }
            } else
                Toast.makeText(RegisterActivity.this, apiResponse.getError(), Toast.LENGTH_LONG).show();

            // The spinner is hidden on every path, including errors and JSON failures.
            pbLoadBrand.setVisibility(View.INVISIBLE);
            super.onPostExecute(apiResponse);
        }
    }

    class RegisterTask extends AsyncTask<Void, Void, ApiResponse> {

        private int gender;
        private String dateOfBirth;
        private List<Integer> brandList;
        private List<Integer> size;

        public RegisterTask(int gender, String dateOfBirth, List<Integer> brandList, List<Integer> size) {
            this.gender = gender;
            this.dateOfBirth = dateOfBirth;
            this.brandList = brandList;
            this.size = size;
        }

        @Override
        protected void onPreExecute() {
            // Set before the request so further register taps are ignored. Together with the
            // loading dialog, it blocks a second submission.
            isRegister = true;
            showDialogLoading();
        }

        @Override
        protected ApiResponse doInBackground(Void... voids) {
            // Uses the shared name, surname, email, userName and password fields as they stand
            // when the request runs, last written by validStep0 or the focus listeners.
            return mConnection.register(name, surname, gender, dateOfBirth, email, userName, password, brandList, size);
        }

        @Override
        protected void onPostExecute(ApiResponse response) {

            if (response.isResponseState()) {

                // postRegister may call finish on success. The loading dialog is still dismissed
                // afterwards on every path.
                postRegister(response);
            } else {
                Toast.makeText(RegisterActivity.this, response.getError(), Toast.LENGTH_LONG)
                        .show();
            }

            dismissDialogLoading();
            isRegister = false;
            super.onPostExecute(response);
        }
    }

    private void postRegister(ApiResponse apiResponse) {

        String responseData = apiResponse.getResponseData();

        try {
            JSONObject result = new JSONObject(responseData);
            String status = result.getString("status");
            // On success the raw user string from data.user is stored and the screen closes with
            // RESULT_OK. On any other status the first server message is shown and the user stays
            // on the form.
            if (status.equals("success")) {
                JSONObject data = result.getJSONObject("data");
                String user = data.getString("user");
                mSharedPreferences.setUserData(user);
                resultActivity = RESULT_OK;
                finish();
            } else {
                JSONArray jMessage = result.getJSONArray("messageList");
                Toast.makeText(this, jMessage.getString(0), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            AppUtils.toastExceptionJson(this);
        }
    }

    class EmailCheckTask extends AsyncTask<Void, Void, ApiResponse> {

        private ProgressDialog dialog;
        private String mEmail;

        public EmailCheckTask(String mEmail) {
            this.mEmail = mEmail;
            // Recorded before the request, so the same address is not rechecked on the next focus
            // loss even if this check failed.
            lastEmailCheckValid = mEmail;
        }

        @Override
        protected void onPreExecute() {
            isValidating = true;
        }

        @Override
        protected ApiResponse doInBackground(Void... voids) {
            return mConnection.validEmail(mEmail);
        }

        @Override
        protected void onPostExecute(ApiResponse apiResponse) {

            // A transport failure is silent here. Only a reply that is not "success" marks the
            // email field with the server message and moves focus back to it.
            if (apiResponse.isResponseState()) {
                String responseData = apiResponse.getResponseData();

                try {
                    JSONObject result = new JSONObject(responseData);
                    String status = result.getString("status");

                    if (!status.equals("success")) {
                        JSONArray jMessage = result.getJSONArray("messageList");
                        etEmail.setError(jMessage.getString(0));
                        etEmail.requestFocus();
                    }
                } catch (JSONException e) {
                    AppUtils.toastExceptionJson(RegisterActivity.this);
                }
            }
            // Cleared on every outcome so later focus changes can start new checks.
            isValidating = false;
            super.onPostExecute(apiResponse);
        }
    }

    class UserNameCheckTask extends AsyncTask<Void, Void, ApiResponse> {

        private ProgressDialog dialog;
        private String mUserName;

        public UserNameCheckTask(String mUserName) {
            this.mUserName = mUserName;
            // Recorded before the request, for the same reason as in EmailCheckTask.
            lastUserNameCheckValid = mUserName;
        }

        @Override
        protected void onPreExecute() {
            isValidating = true;
        }

        @Override
        protected ApiResponse doInBackground(Void... voids) {
            return mConnection.validUserName(mUserName);
        }

        @Override
        protected void onPostExecute(ApiResponse apiResponse) {

            if (apiResponse.isResponseState()) {

                String responseData = apiResponse.getResponseData();

                try {
                    JSONObject result = new JSONObject(responseData);
                    String status = result.getString("status");

                    // A rejected username gets the first server message as the field error and
                    // takes focus back.
                    if (!status.equals("success")) {
                        JSONArray jMessage = result.getJSONArray("messageList");
                        etUserName.setError(jMessage.getString(0));
                        etUserName.requestFocus();
                    }
                } catch (JSONException e) {
                    AppUtils.toastExceptionJson(RegisterActivity.this);
                }
            }
            // Cleared on every outcome, which re-enables both server checks.
            isValidating = false;
            super.onPostExecute(apiResponse);
        }
    }


}
