/*
 * Runs a sign-up screen that collects a user's personal details, sends them to a remote
 * registration endpoint and, on success, opens OTP verification. Location data comes in a chain of
 * Controller requests: the country list arrives on create, choosing a country fetches its states,
 * and choosing a state fetches district suggestions. onItemSelected turns spinner positions into
 * the shared countryId, stateId, lastExamPassed and cast fields. verifyAndDoSignUp reads those
 * fields with the text inputs and stops at the first failing check before doSignUp builds the
 * request. Scrolling ads and terms text are loaded at the same time to fill the toolbar title and
 * the terms popup.
 */
package com.synetor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.synetor.R;
import com.synetor.bean.CountryBean;
import com.synetor.bean.DistrictBean;
import com.synetor.bean.StateBean;
import com.synetor.utils.API;
import com.synetor.utils.AsyncTaskCompleteListener;
import com.synetor.utils.Controller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the sign-up button, the dropdown icons, the date field and the
 * terms link, and as the selection listener for all four spinners; both callbacks dispatch on the
 * view id.
 */
public class RegistrationActivity extends AppCompatActivity
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Input widgets bound in initView; every other method assumes initView has already run, so
     * none of these is null when a callback uses it.
     */
    private EditText nameEditText, fathersNameEditText, cityVillageEditText, mobileEditText,
            emailEditText, passwordEditText, confirmPasswordEditText, parentCodeEditText;
    private Spinner countrySpinner, stateSpinner, lastExamSpinner, castSpinner;
    /**
     * Icons next to each spinner; a tap on one calls performClick on the matching spinner so the
     * icon opens the same dropdown.
     */
    private ImageView countryImageview, stateImageview, lastExamImageview, castImageview;
    private Button signUpButton;
    private RadioGroup genderRadioGroup;
    private RadioButton genderRadioButton;
    private TextView dateOfBirthTextView;
    private AutoCompleteTextView districtAutoCompleteTextView;
    private CheckBox agreementCheckBox;
    private TextView termsAndConditionsTextView;

    /**
     * Ids of the selected country and state: null before any selection, "" when the placeholder
     * row is selected, otherwise the id from the bean list. TextUtils.isEmpty in verifyAndDoSignUp
     * treats null and "" alike as not chosen.
     */
    private String countryId, stateId;

    /**
     * Built from string-array resources in populateSpinners; spinner positions index straight into
     * these lists in onItemSelected and onNothingSelected.
     */
    private List<String> lastExamPassedList;
    private List<String> castList;

    /**
     * Each bean list runs in parallel with its name list, so the same index refers to the same
     * entry in both. For countries and states, index 0 is a placeholder with a null id that
     * matches the spinner's first row.
     */
    private ArrayList<CountryBean> countryList;
    private ArrayList<String> countryNameList;
    private ArrayList<StateBean> stateList;
    private ArrayList<String> stateNameList;
    /**
     * District lists have no placeholder entry; the names feed only the auto-complete suggestions,
     * and the typed district text is what gets sent.
     */
    private ArrayList<DistrictBean> districtList;
    private ArrayList<String> districtNameList;

    /**
     * Filled with today's date each time the picker opens, and used as the picker's starting date.
     */
    private int mYear, mMonth, mDay;
    /**
     * Raw text of the selected last-exam and cast rows, checked against their placeholder labels
     * during validation.
     */
    private String lastExamPassed, cast;
    /**
     * Builds up the toolbar text in getScrollingAds by appending each ad after a " | " separator.
     */
    String ad = "";
    /**
     * Starts as an empty string and is never changed in this class, so doSignUp always sends it
     * unchanged.
     */
    private String religion = "";
    /**
     * HTML body shown in the terms popup; it stays null until the terms request returns a
     * non-empty array.
     */
    String termsAndConditions;
    TextView headingTextView;

    private static final String TAG = "Google-Sign-In";

    /**
     * headingTextView is looked up before getScrollingAds, which writes to it. initView runs
     * before getCountryList, so countrySpinner is bound before populateCountrySpinner sets its
     * adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registeration);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        headingTextView = toolbar.findViewById(R.id.toolbar_title);
        getScrollingAds();
        initView();
        getCountryList();
        getTermsAndCondition();
    }

    /**
     * Static so any activity can use it. If nothing has focus, a throwaway View is used so that
     * getWindowToken is not called on null.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(
                currentFocusedView.getWindowToken(), 0);
    }

    /**
     * Sends only the URL and API key, with an empty progress message string. A null response
     * leaves the title unchanged, and a JSON error only prints a stack trace.
     */
    private void getScrollingAds() {
        HashMap<String, String> datamap = new HashMap<>();
        datamap.put("url", API.GET_SCROLLING_ADS);
        datamap.put("key", API.API_KEY);

        new Controller(RegistrationActivity.this, datamap, "", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String response) {

                if (response != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject firstAdObject = jsonArray.getJSONObject(0);
                        // When the first element has a "scrolling_advertise" key, no ads are
                        // shown: the title gets fixed text and is deselected so it does not
                        // scroll.
                        if (firstAdObject.has("scrolling_advertise")) {
                            headingTextView.setText("Kool Education");
                            headingTextView.setSelected(false);
                        } else {
                            int i = 0;

                            // Every element must carry "advertise_text", or getString throws and
                            // the loop stops. With ads "A" and "B", the title ends up as " | A |
                            // B".
                            while (i < jsonArray.length()) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ad = ad + " | " + jsonObject.getString("advertise_text");
                                headingTextView.setText(ad);
                                // Setting the view selected lets a marquee-configured TextView
                                // start scrolling; a deselected one stays still.
                                headingTextView.setSelected(true);
                                i++;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Stores only the "terms_text" of the first array element; an empty array or a failed request
     * leaves termsAndConditions as it was.
     */
    private void getTermsAndCondition() {
        HashMap<String, String> datamap = new HashMap<>();
        datamap.put("url", API.GET_TERMS_AND_CONDITIONS);
        datamap.put("key", API.API_KEY);

        new Controller(RegistrationActivity.this, datamap, "", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String response) {

                if (response != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            termsAndConditions = jsonObject.getString("terms_text");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * On a non-empty array, both country lists are rebuilt with the "Select Country" placeholder
     * at index 0 and the fetched countries after it, in response order.
     */
    private void getCountryList() {
        HashMap<String, String> datamap = new HashMap<>();
        datamap.put("url", API.GET_ALL_COUNTRIES);
        datamap.put("key", API.API_KEY);

        new Controller(RegistrationActivity.this, datamap, "", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String response) {

                if (response != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray.length() > 0) {
                            countryList = new ArrayList<CountryBean>();
                            countryList.add(new CountryBean(null, "Select Country"));
                            countryNameList = new ArrayList<String>();
                            countryNameList.add("Select Country");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String countryId = jsonObject.getString("countries_id");
                                String countryName = jsonObject.getString("countries_name");
                                countryList.add(new CountryBean(countryId, countryName));
                                countryNameList.add(countryName);
                                // Each call rebuilds the adapter from the lists built so far, so
                                // the call after the last element leaves the spinner holding the
                                // full list.
                                populateCountrySpinner();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Setting the adapter and then the selection makes the spinner report a selection through
     * onItemSelected. If "India" is present, that report fetches its states at once; if not,
     * getIndex returns 0 and the placeholder clears countryId.
     */
    private void populateCountrySpinner() {
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(RegistrationActivity.this,
                R.layout.spinner_item, countryNameList);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        int spinnerPosition = getIndex(countrySpinner, "India");
        countrySpinner.setSelection(spinnerPosition);
    }

    /**
     * Compares the displayed text of each item, ignoring case, and returns the first match. If
     * nothing matches it returns 0, which lands on the placeholder row. With items ["Select
     * Country", "Nepal", "India"] and "india", it returns 2.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns false for null and otherwise needs the whole string to match the platform's email
     * pattern; "a@b" without a dot-separated domain does not match.
     */
    private boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Checks only length, with a minimum of 6 characters: "abc12" fails and "abc123" passes. The
     * caller already rejects an empty password first.
     */
    private boolean isPasswordValid(String password) {
        return password.length() >= 6;
    }

    /**
     * Not cancelable, so only the OK button, which dismisses the dialog, can close it.
     */
    private void ShowErrorAlert(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                RegistrationActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Setting Dialog Title
        alertDialog.setTitle("Error!");
        // Setting Dialog Message
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Showing Alert Message
        alertDialog.show();
    }

    private void initView() {
        nameEditText = (EditText) findViewById(R.id.registration_edt_name);
        fathersNameEditText = (EditText) findViewById(R.id.registration_edt_father_name);
        countrySpinner = (Spinner) findViewById(R.id.registration_spnr_country);
        countryImageview = (ImageView) findViewById(R.id.registration_img_country);
        stateSpinner = (Spinner) findViewById(R.id.registration_spnr_state);
        stateImageview = (ImageView) findViewById(R.id.registration_img_state);
        districtAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.registration_auto_district);
        cityVillageEditText = (EditText) findViewById(R.id.registration_edt_city_village);
        mobileEditText = (EditText) findViewById(R.id.registration_edt_mobile);
        emailEditText = (EditText) findViewById(R.id.registration_edt_email);
        lastExamSpinner = (Spinner) findViewById(R.id.registration_spnr_last_exam_passed);
        lastExamImageview = (ImageView) findViewById(R.id.registration_img_last_exam_passed);
        dateOfBirthTextView = (TextView) findViewById(R.id.registration_txt_date_of_birth);
        genderRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        castSpinner = (Spinner) findViewById(R.id.registration_spnr_cast);
        castImageview = (ImageView) findViewById(R.id.registration_img_cast);
        passwordEditText = (EditText) findViewById(R.id.registration_edt_password);
        confirmPasswordEditText = (EditText) findViewById(R.id.registration_edt_confirm_password);
        parentCodeEditText = (EditText) findViewById(R.id.registration_edt_parent_code);
        agreementCheckBox = (CheckBox) findViewById(R.id.registration_chk_agreement);
        termsAndConditionsTextView = (TextView) findViewById(R.id.registration_txt_terms_and_conditions);
        signUpButton = (Button) findViewById(R.id.registration_btn_sign_up);
        // populateSpinners runs before the selection listeners are attached below.
        signUpButton.setOnClickListener(this);

        populateSpinners();
        countryImageview.setOnClickListener(this);
        stateImageview.setOnClickListener(this);
        lastExamImageview.setOnClickListener(this);
        castImageview.setOnClickListener(this);

        dateOfBirthTextView.setOnClickListener(this);
        termsAndConditionsTextView.setOnClickListener(this);

        countrySpinner.setOnItemSelectedListener(this);
        stateSpinner.setOnItemSelectedListener(this);
        lastExamSpinner.setOnItemSelectedListener(this);
        castSpinner.setOnItemSelectedListener(this);

        districtAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Position 0 is the "Select State" placeholder. While it is selected, no district
                // list has been loaded for a state, so every keystroke shows this hint toast.
                if (stateSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(RegistrationActivity.this, "Please select the state first to get" +
                            " district suggestions!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Positions in these adapters line up with the lists kept in the fields, which is what
     * onItemSelected relies on when it reads an entry by position.
     */
    private void populateSpinners() {
        lastExamPassedList = Arrays.asList(getResources().getStringArray(R.array.last_exam_passed));
        castList = Arrays.asList(getResources().getStringArray(R.array.cast));

        ArrayAdapter<String> lastExamAdapter = new ArrayAdapter<String>(RegistrationActivity.this,
                R.layout.spinner_item, lastExamPassedList);
        ArrayAdapter<String> castAdapter = new ArrayAdapter<String>(RegistrationActivity.this,
                R.layout.spinner_item, castList);

        lastExamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        castAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        lastExamSpinner.setAdapter(lastExamAdapter);
        castSpinner.setAdapter(castAdapter);
    }

    /**
     * The states response is a JSON object keyed by one-based index strings rather than an array.
     * For three states, the keys "1", "2" and "3" are read in order, and a missing key throws
     * JSONException, which ends the loop.
     */
    private void getAllStates(final String selectedCountry) {
        HashMap<String, String> datamap = new HashMap<>();
        datamap.put("url", API.GET_ALL_STATES);
        datamap.put("key", API.API_KEY);
        datamap.put("country_id", selectedCountry);

        new Controller(RegistrationActivity.this, datamap, "", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String response) {

                if (response != null) {
                    try {
                        JSONObject statesObject = new JSONObject(response);
                        // Each new list replaces the previous country's states. Setting a new
                        // adapter resets the state spinner, so its listener receives the new
                        // selection.
                        if (statesObject.length() > 0) {
                            stateList = new ArrayList<StateBean>();
                            stateList.add(new StateBean(null, "Select State"));
                            stateNameList = new ArrayList<String>();
                            stateNameList.add("Select State");
                            for (int i = 0; i < statesObject.length(); i++) {
                                JSONObject jsonObject = statesObject.getJSONObject(String.valueOf(i + 1));
                                String stateId = jsonObject.getString("state_id");
                                String stateName = jsonObject.getString("state_name");
                                stateList.add(new StateBean(stateId, stateName));
                                stateNameList.add(stateName);
                                populateStateSpinner();
                            }
                        } else {
                            // A country without states leaves only the placeholder, which clears
                            // stateId, so no state of the previous country can be sent.
                            stateList = new ArrayList<StateBean>();
                            stateList.add(new StateBean(null, "Select State"));
                            stateNameList = new ArrayList<String>();
                            stateNameList.add("Select State");
                            populateStateSpinner();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Re-enables the state spinner and its icon whenever new state data arrives, so they become
     * usable once a country's states are loaded.
     */
    private void populateStateSpinner() {
        stateSpinner.setClickable(true);
        stateImageview.setClickable(true);
        ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(RegistrationActivity.this,
                R.layout.spinner_item, stateNameList);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(stateAdapter);
    }

    @Override
    public void onClick(View v) {

        // Ids not listed here are ignored; only views that initView registered with this listener
        // reach the method.
        switch (v.getId()) {
            case R.id.registration_img_country:
                countrySpinner.performClick();
                break;
            case R.id.registration_img_state:
                stateSpinner.performClick();
                break;
            case R.id.registration_img_last_exam_passed:
                lastExamSpinner.performClick();
                break;
            case R.id.registration_img_cast:
                castSpinner.performClick();
                break;
            case R.id.registration_txt_date_of_birth:
                selectBirthDate();
                break;
            case R.id.registration_btn_sign_up:
                verifyAndDoSignUp();
                break;
            case R.id.registration_txt_terms_and_conditions:
                showTermsAndConditionsPopup();
                break;
        }
    }

    /**
     * Not cancelable, so the dialog closes only through "I Agree", which also ticks the agreement
     * box. Opening the popup is therefore one way to satisfy the agreement check.
     */
    private void showTermsAndConditionsPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Terms & Conditions");
        builder.setCancelable(false);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The HTML is loaded from the string already fetched rather than from a URL, with an empty
        // base URL and UTF-8 encoding.
        webView.loadDataWithBaseURL("", termsAndConditions, "text/html", "UTF-8", "");
        webView.setWebViewClient(new webViewClient());
        builder.setView(webView);

        builder.setPositiveButton("I Agree",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        agreementCheckBox.setChecked(true);
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * Loads every link tapped in the terms page inside the same WebView. Returning true tells the
     * WebView that the app has handled the navigation itself.
     */
    class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * The picker opens on today's date. Its month is zero-based, hence the +1: picking 5 March
     * 2001 gives monthOfYear 2 and the text "5/3/2001".
     */
    private void selectBirthDate() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        dateOfBirthTextView.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Errors from any earlier attempt are cleared first, so only the field that fails this time
     * shows one.
     */
    private void verifyAndDoSignUp() {
        nameEditText.setError(null);
        emailEditText.setError(null);
        mobileEditText.setError(null);
        passwordEditText.setError(null);
        confirmPasswordEditText.setError(null);
        fathersNameEditText.setError(null);
        cityVillageEditText.setError(null);

        String district = districtAutoCompleteTextView.getText().toString().trim();
        String name = nameEditText.getText().toString().trim();
        String mobile = mobileEditText.getText().toString().trim();
        String email = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        String confirmPassword = confirmPasswordEditText.getText().toString().trim();
        String fathersName = fathersNameEditText.getText().toString().trim();
        String cityVillage = cityVillageEditText.getText().toString().trim();
        String dob = dateOfBirthTextView.getText().toString().trim();
        int radioButtonId = genderRadioGroup.getCheckedRadioButtonId();
        genderRadioButton = (RadioButton) findViewById(radioButtonId);

        // gender stays null when no radio button is checked, because getCheckedRadioButtonId
        // returns -1 and findViewById(-1) finds nothing.
        String gender = null;
        if (genderRadioButton != null) {
            gender = genderRadioButton.getText().toString();
        }

        // The else-if chain stops at the first failure, so only one problem is reported per tap.
        // Every failing branch sets both cancel and focusView, so focusView is never null when
        // cancel is true.
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(name)) {
            nameEditText.setError(getString(R.string.error_field_required));
            focusView = nameEditText;
            cancel = true;
        } else if (TextUtils.isEmpty(fathersName)) {
            fathersNameEditText.setError(getString(R.string.error_field_required));
            focusView = fathersNameEditText;
            cancel = true;
        } else if (TextUtils.isEmpty(countryId)) {
            focusView = countrySpinner;
            cancel = true;
            Snackbar.make(focusView, "Please select your country", Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(stateId)) {
            focusView = stateSpinner;
            cancel = true;
            Snackbar.make(focusView, "Please select your state", Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(district)) {
            focusView = districtAutoCompleteTextView;
            districtAutoCompleteTextView.setError(getString(R.string.error_field_required));
            cancel = true;
        } else if (TextUtils.isEmpty(cityVillage)) {
            cityVillageEditText.setError(getString(R.string.error_field_required));
            focusView = cityVillageEditText;
            cancel = true;
        } else if (TextUtils.isEmpty(mobile)) {
            mobileEditText.setError(getString(R.string.error_field_required));
            focusView = mobileEditText;
            cancel = true;
        } else if (TextUtils.isEmpty(email)) {
            emailEditText.setError(getString(R.string.error_field_required));
            focusView = emailEditText;
            cancel = true;
        } else if (TextUtils.isEmpty(lastExamPassed) || lastExamPassed.equals("Last Exam Passed")) {
            focusView = lastExamSpinner;
            cancel = true;
            Snackbar.make(focusView, "Please select your last exam passed", Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(dob) || dob.equals("Date of Birth")) {
            focusView = dateOfBirthTextView;
            cancel = true;
            Snackbar.make(stateSpinner, "Please select your date of birth", Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(gender)) {
            focusView = genderRadioGroup;
            cancel = true;
            Snackbar.make(focusView, "Please select your gender", Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(cast) || cast.equals("Cast")) {
            focusView = castSpinner;
            cancel = true;
            Snackbar.make(focusView, "Please select your cast", Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.error_field_required));
            focusView = passwordEditText;
            cancel = true;
        } else if (TextUtils.isEmpty(confirmPassword)) {
            confirmPasswordEditText.setError(getString(R.string.error_field_required));
            focusView = confirmPasswordEditText;
            cancel = true;

        } else if (!isValidEmail(email)) {
            emailEditText.setError(getString(R.string.error_invalid_email));
            focusView = emailEditText;
            cancel = true;
        } else if (!TextUtils.isDigitsOnly(mobile)) {
            mobileEditText.setError(getString(R.string.error_invalid_mobile));
            focusView = mobileEditText;
            cancel = true;
        } else if (mobile.length() < 10) {
            mobileEditText.setError(getString(R.string.error_invalid_mobile));
            focusView = mobileEditText;
            cancel = true;
        } else if (!isPasswordValid(password)) {
            passwordEditText.setError(getString(R.string.error_invalid_password));
            focusView = passwordEditText;
            cancel = true;
        } else if (!password.equals(confirmPassword)) {
            confirmPasswordEditText.setError("Password and Confirm Password must match");
            focusView = confirmPasswordEditText;
            confirmPasswordEditText.setText("");
            cancel = true;
        } else if (!agreementCheckBox.isChecked()) {
            focusView = agreementCheckBox;
            cancel = true;
            Snackbar.make(focusView, "Please agree to the terms & conditions", Snackbar.LENGTH_SHORT).show();
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            hideKeyboard(RegistrationActivity.this);

            // Only the exact text "Male" maps to "0"; any other checked button's text maps to "1".
            String genderCode;
            if (gender.equals("Male")) {
                genderCode = "0";
            } else {
                genderCode = "1";
            }
            doSignUp(name, fathersName, cityVillage, district, stateId, countryId, mobile,
                    lastExamPassed, email, cast, religion, genderCode, dob, password);
        }
    }

    /**
     * Takes validated values; the parent code is read directly from its field and sent even when
     * empty, because it is never validated. The date of birth must be in the d/m/yyyy form written
     * by selectBirthDate, because getFormattedDOB splits it on "/".
     */
    private void doSignUp(String name, String fathersName, String cityVillage, String district,
                          String stateId, String countryId, String mobile, String lastExamPassed, String email,
                          String cast, String religion, String gender, String dob, String password) {

        HashMap<String, String> datamap = new HashMap<>();
        datamap.put("url", API.DO_REGISTER);
        datamap.put("key", API.API_KEY);
        datamap.put("name", name);
        datamap.put("father_name", fathersName);
        datamap.put("city_village", cityVillage);
        datamap.put("district", district);
        datamap.put("state", stateId);
        datamap.put("country", countryId);
        datamap.put("mobile", mobile);
        datamap.put("last_exam_passed", lastExamPassed);
        datamap.put("email", email);
        datamap.put("cast", cast);
        datamap.put("religion", religion);
        datamap.put("gender", gender);
        datamap.put("dob", getFormattedDOB(dob));
        datamap.put("password", password);
        datamap.put("parent_code", parentCodeEditText.getText().toString().trim());

        // This request passes a progress message, unlike the lookup calls, which pass an empty
        // one.
        new Controller(RegistrationActivity.this, datamap, "Registering you...", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String response) {

                if (response != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        String registration = jsonObject.getString("registration");
                        String message = jsonObject.getString("message");
                        Toast.makeText(RegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
                        // "registration" is compared as the string "true". On success, the user id
                        // and the origin tag go to OTPVerificationActivity, and finish removes
                        // this screen from the back stack.
                        if (registration.equals("true")) {
                            String user_id = jsonObject.getString("user_id");
                            Intent intent = new Intent(RegistrationActivity.this, OTPVerificationActivity.class);
                            intent.putExtra("user_id", user_id);
                            intent.putExtra("from", "Registration");
                            startActivity(intent);
                            finish();
                        } else {
                            // A rejected registration clears the typed fields but keeps the email,
                            // the district and every spinner choice.
                            clearEverything();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(RegistrationActivity.this, "Oops ! Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    // Converts d/m/yyyy into yyyy-m-d
    private String getFormattedDOB(String dob) {
        // For "5/3/2001", the parts are ["5", "3", "2001"], giving "2001-3-5"; with fewer than
        // three parts, array[2] throws.
        String[] array = dob.split("/");
        return (array[2] + "-" + array[1] + "-" + array[0]);
    }

    /**
     * Leaves the email, the district, the gender, the agreement box and all spinner selections as
     * they are.
     */
    private void clearEverything() {
        nameEditText.setText("");
        fathersNameEditText.setText("");
        cityVillageEditText.setText("");
        mobileEditText.setText("");
        passwordEditText.setText("");
        confirmPasswordEditText.setText("");
        parentCodeEditText.setText("");
        dateOfBirthTextView.setText("Date of Birth");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {

            // Only a real country triggers a states request; returning to the placeholder clears
            // countryId but keeps the old state list in the state spinner.
            case R.id.registration_spnr_country:
                if (position == 0) {
                    countryId = "";
                } else {
                    countryId = countryList.get(position).getCountryId();
                    getAllStates(countryId);
                }
                break;
            // stateList must already hold the loaded states, because the state spinner's rows come
            // from stateNameList, which has the same indices.
            case R.id.registration_spnr_state:
                if (position == 0) {
                    stateId = "";
                } else {
                    stateId = stateList.get(position).getStateId();
                    getDistrictBasedOnState(stateId);
                }
                break;
            // Stores the row text even for the placeholder, and verifyAndDoSignUp rejects that
            // text later.
            case R.id.registration_spnr_last_exam_passed:
                lastExamPassed = lastExamPassedList.get(position);
                break;
            case R.id.registration_spnr_cast:
                cast = castList.get(position);
                break;
        }
    }

    /**
     * Only a non-empty array replaces the suggestions; an empty array or a failed request keeps
     * the previous state's districts.
     */
    private void getDistrictBasedOnState(String stateId) {
        HashMap<String, String> datamap = new HashMap<>();
        datamap.put("url", API.GET_DISTRICTS_BY_STATE);
        datamap.put("key", API.API_KEY);
        datamap.put("state_id", stateId);

        new Controller(RegistrationActivity.this, datamap, "", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String response) {

                if (response != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray.length() > 0) {
                            districtList = new ArrayList<DistrictBean>();
                            districtNameList = new ArrayList<String>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String districtId = jsonObject.getString("district_id");
                                String districtName = jsonObject.getString("district_name");
                                districtList.add(new DistrictBean(districtId, districtName));
                                districtNameList.add(districtName);
                                populateDistrictSpinner();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A threshold of 1 shows suggestions from the first typed character.
     */
    private void populateDistrictSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegistrationActivity.this,
                android.R.layout.select_dialog_item, districtNameList);
        districtAutoCompleteTextView.setThreshold(1);//will start working from first character
        districtAutoCompleteTextView.setAdapter(adapter);//setting the adapter data into the AutoCompleteTextView
    }

    /**
     * Resets each field to the same value as choosing the placeholder row, which keeps the
     * validation checks consistent.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        switch (parent.getId()) {

            case R.id.registration_spnr_country:
                countryId = "";
                break;
            case R.id.registration_spnr_state:
                stateId = "";
                break;
            case R.id.registration_spnr_last_exam_passed:
                lastExamPassed = lastExamPassedList.get(0);
                break;
            case R.id.registration_spnr_cast:
                cast = castList.get(0);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow, enabled in onCreate, closes this screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
