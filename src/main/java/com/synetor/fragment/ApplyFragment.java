/*
 * Shows a college application form prefilled from the stored user profile, loads its choice lists
 * from the server and submits the filled form. On creation, initView binds the widgets, fills the
 * last-exam spinner from a string array and starts requests for countries and courses. Picking a
 * country fetches its states, and picking a state fetches district suggestions; each reply
 * rebuilds a spinner or the district adapter. Selection callbacks keep the chosen ids in fields,
 * with "" meaning the placeholder row. Tapping apply runs verifyAndDoApply, which checks the
 * fields in a fixed order and either focuses the first bad one or sends everything through
 * doApply, whose reply picks a success or error dialog.
 */
package com.synetor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.synetor.R;
import com.synetor.bean.CountryBean;
import com.synetor.bean.CourseBean;
import com.synetor.bean.DistrictBean;
import com.synetor.bean.StateBean;
import com.synetor.utils.API;
import com.synetor.utils.ApplicationContextHolder;
import com.synetor.utils.AsyncTaskCompleteListener;
import com.synetor.utils.AutoPopBackListener;
import com.synetor.utils.Controller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Inflated layout. Every widget lookup in initView, and the radio button lookups in
     * verifyAndDoApply, go through it.
     */
    private View rootView;
    private TextView dateOfBirthTextView;
    /**
     * Starting date for the birth-date picker. selectBirthDate refreshes it to today each time it
     * runs.
     */
    private int mYear, mMonth, mDay;
    private EditText nameEditText, fathersNameEditText, mothersNameEditText,cityVillageEditText, streetNameEditText,pincodeEditText,
        guardianMobileNumberEditText, emailEditText, lastExamYearEditText, lastExamPercentageEditText,
            entranceExamEditText, percentileRankEditText,  courseSessionEditText, experienceDetailsEditText;
    private RadioGroup genderRadioGroup, experienceRadioGroup;
    private RadioButton maleRadioButton, femaleRadioButton, experienceRadioButton, genderRadioButton;
    private Spinner countrySpinner, stateSpinner, lastExamSpinner, courseSpinner;
    private AutoCompleteTextView districtAutoCompleteTextView;
    private ImageView countryImageview, stateImageview, lastExamImageview, courseImageview;
    private Button applyButton;
    /**
     * Profile store. It prefills the form and supplies the user id sent with the application.
     */
    private ApplicationContextHolder App;
    /**
     * Ids of the chosen rows, set by onItemSelected. They are null before any selection and ""
     * when the placeholder row is chosen, and verifyAndDoApply treats both as missing.
     */
    private String countryId, stateId, courseId;
    private String paramName,paramValue;
    /**
     * Each bean list runs parallel to its name list: index 0 is the placeholder, and name index i
     * is shown at spinner position i. This lets onItemSelected read the id at the same index for
     * country, state and course.
     */
    private ArrayList<CountryBean> countryList;
    private ArrayList<String> countryNameList;
    private ArrayList<StateBean> stateList;
    private ArrayList<String> stateNameList;
    /**
     * Fixed list from resources. The chosen text itself, not an id, is stored and sent.
     */
    private List<String> lastExamPassedList;
    private ArrayList<DistrictBean> districtList;
    private ArrayList<String> districtNameList;
    private ArrayList<CourseBean> courseList;
    private ArrayList<String> courseNameList;
    /**
     * Set only by the experience radio listener. When true, verifyAndDoApply also requires
     * experience details.
     */
    private boolean experienced = false;
    private String lastExamPassed;
    /**
     * Host activity, told to pop this screen after a confirmed successful submission.
     */
    private AutoPopBackListener listener;

    public ApplyFragment() {

    }

    /**
     * Hides the soft keyboard for the window of the focused view. With nothing focused, a
     * throwaway View stands in, so there is still a view to take a window token from.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_apply, container, false);
        // The host activity must implement AutoPopBackListener, or this cast throws
        // ClassCastException.
        listener = (AutoPopBackListener) getActivity();
        App = ApplicationContextHolder.getAppInstance();
        // Arguments are optional. Without them paramName and paramValue stay null, and paramValue
        // is what doApply sends as college_id.
        if(getArguments() != null) {
            paramName = getArguments().getString("param_name");
            paramValue = getArguments().getString("param_value");
        }
        // initView reads every widget from rootView, so it has to run after the inflate above.
        initView();
        return rootView;
    }
    /**
     * Fetches all countries and rebuilds the country spinner. The lists start with a placeholder
     * row with a null id, so spinner position i maps to countryList index i. A null result or an
     * empty array leaves the spinner as it was, and a parse error is only logged.
     */
    private void getCountryList() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("url", API.GET_ALL_COUNTRIES);
        urlParams.put("key", API.API_KEY);
        new Controller(getActivity(), urlParams, "Please wait...", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String result) {
                if (result != null){
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        if (jsonArray.length() > 0){
                            String countryId;
                            countryList = new ArrayList<>();
                            countryList.add(new CountryBean(null,"Select Country"));
                            countryNameList = new ArrayList<>();
                            countryNameList.add("Select Country");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                countryId = jsonObject.getString("countries_id");
                                String countryName = jsonObject.getString("countries_name");
                                countryList.add(new CountryBean(countryId, countryName ));
                                countryNameList.add(countryName);
                                // The adapter is rebuilt after each country is added, so after the
                                // loop the spinner shows the placeholder plus every country.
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
     * Shows countryNameList and preselects the India row. getIndex falls back to position 0, the
     * placeholder, when no row matches.
     */
    private void populateCountrySpinner() {
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item, countryNameList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(spinnerArrayAdapter);
        countrySpinner.setSelection(getIndex(countrySpinner, "India"));
    }
    /**
     * Returns the first position whose text equals myString ignoring case, or 0 when none does or
     * the spinner is empty. Example: for rows "Select Country" and "India", myString "india" gives
     * 1.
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
     * Binds every widget, starts the list requests and fills the form from the stored profile. The
     * lookups must come first, because populateSpinners and the server callbacks write into these
     * widgets.
     */
    private void initView() {
        nameEditText = rootView.findViewById(R.id.apply_edt_name);
        fathersNameEditText = rootView.findViewById(R.id.apply_edt_father_name);
        mothersNameEditText = rootView.findViewById(R.id.apply_edt_mother_name);
        countrySpinner = rootView.findViewById(R.id.apply_spnr_country);
        countryImageview = rootView.findViewById(R.id.apply_img_country);
        stateSpinner = rootView.findViewById(R.id.apply_spnr_state);
        stateImageview = rootView.findViewById(R.id.apply_img_state);
        districtAutoCompleteTextView = rootView.findViewById(R.id.apply_auto_district);
        cityVillageEditText = rootView.findViewById(R.id.apply_edt_city_village);
        streetNameEditText = rootView.findViewById(R.id.apply_edt_street_name);
        pincodeEditText = rootView.findViewById(R.id.apply_edt_pin_code);
        dateOfBirthTextView = rootView.findViewById(R.id.apply_txt_date_of_birth);
        genderRadioGroup = rootView.findViewById(R.id.radioGroup);
        guardianMobileNumberEditText = rootView.findViewById(R.id.apply_edt_mobile);
        maleRadioButton = rootView.findViewById(R.id.apply_radio_btn_male);
        femaleRadioButton = rootView.findViewById(R.id.apply_radio_btn_female);
        emailEditText = rootView.findViewById(R.id.apply_edt_email);
        lastExamSpinner = rootView.findViewById(R.id.apply_spnr_last_exam_passed);
        lastExamImageview = rootView.findViewById(R.id.apply_img_last_exam_passed);
        lastExamYearEditText = rootView.findViewById(R.id.apply_edt_last_exam_year);
        lastExamPercentageEditText = rootView.findViewById(R.id.apply_edt_last_exam_percentage);
        entranceExamEditText = rootView.findViewById(R.id.apply_edt_entrance_exam);
        percentileRankEditText = rootView.findViewById(R.id.apply_edt_percentile_rank);
        courseSpinner = rootView.findViewById(R.id.apply_spnr_course);
        courseImageview = rootView.findViewById(R.id.apply_img_course);
        courseSessionEditText = rootView.findViewById(R.id.apply_edt_course_session);
        experienceRadioGroup = rootView.findViewById(R.id.radio_group_experience);
        experienceDetailsEditText = rootView.findViewById(R.id.apply_edt_experience_description);
        applyButton = rootView.findViewById(R.id.apply_btn_apply);
        applyButton.setOnClickListener(this);

        // populateSpinners sets the last-exam selection before the selection listener below is
        // attached.
        populateSpinners();
        // Both requests go out one after another without waiting, and their replies fill the
        // country and course spinners independently.
        getCountryList();
        getAllCourses();

        countryImageview.setOnClickListener(this);
        stateImageview.setOnClickListener(this);
        lastExamImageview.setOnClickListener(this);
        courseImageview.setOnClickListener(this);
        dateOfBirthTextView.setOnClickListener(this);
        // All four spinners share onItemSelected, which tells them apart by view id.
        countrySpinner.setOnItemSelectedListener(this);
        stateSpinner.setOnItemSelectedListener(this);
        lastExamSpinner.setOnItemSelectedListener(this);
        courseSpinner.setOnItemSelectedListener(this);

        // Get the values from app and populate the views
        nameEditText.setText(App.getUserName());
        fathersNameEditText.setText(App.getFathersName());
        cityVillageEditText.setText(App.getCityVillage());
        emailEditText.setText(App.getUserEmail());
        // getProperDOB turns the stored date into the day/month/year form that the date check and
        // getFormattedDOB expect.
        dateOfBirthTextView.setText(getProperDOB());
        // Any stored gender other than "Male", ignoring case, checks the female button. getGender
        // must not return null here, or equalsIgnoreCase throws.
        if (App.getGender().equalsIgnoreCase("Male")){
            maleRadioButton.setChecked(true);
        }else{
            femaleRadioButton.setChecked(true);
        }

        // Only this listener changes experienced. Choosing No hides the details field again and
        // clears the flag.
        experienceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.apply_radio_btn_yes){
                    experienced = true;
                    experienceDetailsEditText.setVisibility(View.VISIBLE);
                }else if (i == R.id.apply_radio_btn_no){
                    experienceDetailsEditText.setVisibility(View.GONE);
                    experienced = false;
                }
            }
        });

        // Text watcher for district autocomplete
        districtAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Position 0 is the "Select State" placeholder. Until a real state is picked, a
                // toast appears on every keystroke, because suggestions only arrive through
                // getDistrictBasedOnState.
                if (stateSpinner.getSelectedItemPosition() == 0){
                    Toast.makeText(getActivity(), "Please select the state first to get district suggestions!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Reverses the stored date's three dash-separated parts and joins them with slashes, for
     * example "1999-04-12" becomes "12/04/1999". The stored value needs at least three parts, or
     * reading index 2 throws ArrayIndexOutOfBoundsException.
     */
    private String getProperDOB() {
        String dobArray[] = App.getDOB().split("-");
        return  dobArray[2]+"/"+dobArray[1]+"/"+dobArray[0];
    }

    /**
     * Fetches the course list and rebuilds the course spinner with a placeholder at position 0. A
     * null result, an empty array or a parse error leaves the spinner as it was.
     */
    private void getAllCourses() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("url", API.BROWSE_COURSES);
        urlParams.put("key", API.API_KEY);
        new Controller(getActivity(), urlParams, "Please wait...", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String result) {
                if (result != null){
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        if (jsonArray.length() > 0){
                            String id;
                            courseList = new ArrayList<>();
                            courseList.add(new CourseBean(null,"Select Course"));
                            courseNameList = new ArrayList<>();
                            courseNameList.add("Select Course");
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            // A reply whose first element has a "message" key is treated as no
                            // courses. No course is added and the spinner keeps any earlier
                            // adapter.
                            if (jsonObject.has("message")){
                                String message = jsonObject.getString("message");
                            }else{
                                for (int i = 0; i < jsonArray.length(); i++) {
                                     jsonObject = jsonArray.getJSONObject(i);
                                    id = jsonObject.getString("id");
                                    String courseName = jsonObject.getString("course_name");
                                    courseList.add(new CourseBean(id, courseName ));
                                    courseNameList.add(courseName);
                                    // The adapter is rebuilt as each course is added, so after the
                                    // loop it holds the placeholder and every course.
                                    populateCourseSpinner();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void populateCourseSpinner() {
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item, courseNameList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        courseSpinner.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Fills the last-exam spinner from the last_exam_passed string array. It preselects the stored
     * last exam, or position 0 when getIndex finds no match.
     */
    private void populateSpinners() {
        lastExamPassedList = Arrays.asList(getResources().getStringArray(R.array.last_exam_passed));
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item, lastExamPassedList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lastExamSpinner.setAdapter(spinnerArrayAdapter);

        // getIndex compares ignoring case, so the stored value need not match the array's
        // capitalisation.
        lastExamSpinner.setSelection(getIndex(lastExamSpinner, App.getLastExamPassed()));
    }


    /**
     * Fetches the states of the given country and rebuilds the state spinner. The reply is a JSON
     * object, not an array, and its count of keys is taken as the number of states.
     */
    private void getAllStates(String countryCode) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("url", API.GET_ALL_STATES);
        urlParams.put("key", API.API_KEY);
        urlParams.put("country_id",countryCode );
        new Controller(getActivity(), urlParams, "Please wait...", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String result) {
                if (result != null){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.length() > 0){
                            String stateCode;
                            stateList = new ArrayList<>();
                            stateList.add(new StateBean(null,"Select State"));
                            stateNameList = new ArrayList<>();
                            stateNameList.add("Select State");
                            // States are keyed "1", "2", ... in the response object
                            for (int i = 0; i < jsonObject.length(); i++) {
                                String jsonKey = String.valueOf(i + 1);
                                // A key missing from 1..n makes getJSONObject throw; the catch
                                // logs it and the spinner keeps what the earlier iterations set.
                                // Example: keys "1", "2" and "4" give length 3, so reading "3"
                                // throws after two states.
                                JSONObject stateObject = jsonObject.getJSONObject(jsonKey);
                                stateCode = stateObject.getString("state_id");
                                String stateName = stateObject.getString("state_name");
                                stateList.add(new StateBean(stateCode, stateName ));
                                stateNameList.add(stateName);
                                populateStateSpinner();
                            }
                        } else {
                            // A country without states leaves only the placeholder, which clears
                            // stateId, so no state of the previous country can be sent.
                            stateList = new ArrayList<>();
                            stateList.add(new StateBean(null,"Select State"));
                            stateNameList = new ArrayList<>();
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

    // Populate the state spinner
    private void populateStateSpinner() {
        // Turns taps back on for the state spinner and its icon before the new entries are shown.
        stateSpinner.setClickable(true);
        stateImageview.setClickable(true);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item, stateNameList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Matches the whole text against Android's EMAIL_ADDRESS pattern. Null counts as invalid.
     */
    private boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    private void ShowErrorAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("Error!");
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Dispatches by view id. The apply button validates and submits, the birth-date text opens the
     * picker, and each icon opens its spinner's dropdown through performClick.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId){
            case R.id.apply_btn_apply:
                verifyAndDoApply();
                break;
            case R.id.apply_txt_date_of_birth:
                selectBirthDate();
                break;
            case R.id.apply_img_country:
                countrySpinner.performClick();
                break;
            case R.id.apply_img_state:
                stateSpinner.performClick();
                break;
            case R.id.apply_img_last_exam_passed:
                lastExamSpinner.performClick();
                break;
            case R.id.apply_img_course:
                courseSpinner.performClick();
                break;
        }
    }

    /**
     * Opens a date picker at today's date and writes the picked date as day/month/year without
     * zero padding. The picker month is 0-based, hence the +1: 5 March 2001 arrives as monthOfYear
     * 2 and is shown as "5/3/2001".
     */
    private void selectBirthDate() {
        // Get Current Date
        final Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                dateOfBirthTextView.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Validates the form and submits it. Every value is read once up front, then the checks run as
     * one else-if chain, so only the first failure is shown. doApply is called only when no check
     * fails. All required-field checks come before the format checks, so email format and mobile
     * digits are judged only once everything is filled.
     */
    private void verifyAndDoApply() {
        // Reset errors.
        nameEditText.setError(null);
        fathersNameEditText.setError(null);
        mothersNameEditText.setError(null);
        cityVillageEditText.setError(null);
        streetNameEditText.setError(null);
        pincodeEditText.setError(null);
        guardianMobileNumberEditText.setError(null);
        emailEditText.setError(null);
        lastExamYearEditText.setError(null);
        lastExamPercentageEditText.setError(null);
        entranceExamEditText.setError(null);
        percentileRankEditText.setError(null);
        courseSessionEditText.setError(null);

        // Store values at the time of the apply attempt.

        String name = nameEditText.getText().toString().trim();
        String fathersName = fathersNameEditText.getText().toString().trim();
        String mothersName = mothersNameEditText.getText().toString().trim();
        String district = districtAutoCompleteTextView.getText().toString().trim();
        String cityVillage = cityVillageEditText.getText().toString().trim();
        String streetName = streetNameEditText.getText().toString().trim();
        String pincode = pincodeEditText.getText().toString().trim();
        String dateOfBirth = dateOfBirthTextView.getText().toString().trim();
        String guardianMobileNumber = guardianMobileNumberEditText.getText().toString().trim();
        String email = emailEditText.getText().toString().trim();
        String lastExamYear = lastExamYearEditText.getText().toString().trim();
        String lastExamPercentage = lastExamPercentageEditText.getText().toString().trim();
        String entranceExam = entranceExamEditText.getText().toString();
        String percentileRank = percentileRankEditText.getText().toString().trim();
        String courseSession = courseSessionEditText.getText().toString().trim();
        String experienceDetails = experienceDetailsEditText.getText().toString().trim();


        // getCheckedRadioButtonId returns -1 when nothing is checked, so findViewById gives null
        // and gender or expStatus stays null.
        genderRadioButton = rootView.findViewById(genderRadioGroup.getCheckedRadioButtonId());
        experienceRadioButton = rootView.findViewById(experienceRadioGroup.getCheckedRadioButtonId());

        String gender = null;
        if (genderRadioButton != null) {
            gender = genderRadioButton.getText().toString();
        }

        String expStatus = null;
        if (experienceRadioButton != null){
            // The experience code sent depends on whether the checked button's label reads
            // "Experienced", ignoring case. It stays null when neither button is checked.
            if (experienceRadioButton.getText().toString().equalsIgnoreCase("Experienced")) {
                expStatus = "0";
            } else expStatus = "1";
        }

        boolean cancel = false;
        View focusView = null;

        // Only the first invalid field is reported and focused.
        if (TextUtils.isEmpty(name)) {
            nameEditText.setError(getString(R.string.error_field_required));
            focusView = nameEditText;
            cancel = true;
        } else if (TextUtils.isEmpty(fathersName)) {
            fathersNameEditText.setError(getString(R.string.error_field_required));
            focusView = fathersNameEditText;
            cancel = true;
        } else if (TextUtils.isEmpty(mothersName)) {
            mothersNameEditText.setError(getString(R.string.error_field_required));
            focusView = mothersNameEditText;
            cancel = true;
        } else if (TextUtils.isEmpty(countryId)){
            focusView = countrySpinner;
            Snackbar.make(focusView,"Please select your country",Snackbar.LENGTH_SHORT).show();
            cancel = true;
        } else if (TextUtils.isEmpty(stateId)){
            focusView = stateSpinner;
            Snackbar.make(focusView,"Please select your state",Snackbar.LENGTH_SHORT).show();
            cancel = true;
        } else if (TextUtils.isEmpty(district)){
            focusView = districtAutoCompleteTextView;
            districtAutoCompleteTextView.setError(getString(R.string.error_field_required));
            cancel = true;
        } else if (TextUtils.isEmpty(cityVillage)){
            focusView = cityVillageEditText;
            cityVillageEditText.setError(getString(R.string.error_field_required));
            cancel = true;
        } else if (TextUtils.isEmpty(streetName)){
            focusView = streetNameEditText;
            streetNameEditText.setError(getString(R.string.error_field_required));
            cancel = true;
        } else if (TextUtils.isEmpty(pincode)){
            focusView = pincodeEditText;
            pincodeEditText.setError(getString(R.string.error_field_required));
            cancel = true;
        } else if (TextUtils.isEmpty(dateOfBirth) || dateOfBirth.equals("Date of Birth")){
            focusView = dateOfBirthTextView;
            Snackbar.make(stateSpinner,"Please select your date of birth",Snackbar.LENGTH_SHORT).show();
            cancel = true;
        } else if (TextUtils.isEmpty(gender)){
            focusView = genderRadioGroup;
            Snackbar.make(focusView,"Please select your gender",Snackbar.LENGTH_SHORT).show();
            cancel = true;
        } else if (TextUtils.isEmpty(guardianMobileNumber)) {
            guardianMobileNumberEditText.setError(getString(R.string.error_field_required));
            focusView = guardianMobileNumberEditText;
            cancel = true;
        // Check for a valid email address.
        } else if (TextUtils.isEmpty(email)) {
            emailEditText.setError(getString(R.string.error_field_required));
            focusView = emailEditText;
            cancel = true;
        } else if (TextUtils.isEmpty(lastExamPassed) || lastExamPassed.equals("Last Exam Passed")){
            focusView = lastExamSpinner;
            Snackbar.make(focusView,"Please select your last exam passed",Snackbar.LENGTH_SHORT).show();
            cancel = true;
        } else if (TextUtils.isEmpty(lastExamYear)) {
            lastExamYearEditText.setError(getString(R.string.error_field_required));
            focusView = lastExamYearEditText;
            cancel = true;
        } else if (TextUtils.isEmpty(lastExamPercentage)) {
            lastExamPercentageEditText.setError(getString(R.string.error_field_required));
            focusView = lastExamPercentageEditText;
            cancel = true;
        } else if (TextUtils.isEmpty(entranceExam)) {
            entranceExamEditText.setError(getString(R.string.error_field_required));
            focusView = entranceExamEditText;
            cancel = true;
        } else if (TextUtils.isEmpty(percentileRank)) {
            percentileRankEditText.setError(getString(R.string.error_field_required));
            focusView = percentileRankEditText;
            cancel = true;
        } else if (TextUtils.isEmpty(courseId)){
            focusView = courseSpinner;
            Snackbar.make(focusView,"Please select your course",Snackbar.LENGTH_SHORT).show();
            cancel = true;
        } else if (TextUtils.isEmpty(courseSession)) {
            courseSessionEditText.setError(getString(R.string.error_field_required));
            focusView = courseSessionEditText;
            cancel = true;
        } else if (!isValidEmail(email)) {
            emailEditText.setError(getString(R.string.error_invalid_email));
            focusView = emailEditText;
            cancel = true;
        } else if (!TextUtils.isDigitsOnly(guardianMobileNumber)){
            guardianMobileNumberEditText.setError(getString(R.string.error_invalid_mobile));
            focusView = guardianMobileNumberEditText;
            cancel = true;
        }else if (guardianMobileNumber.length() < 10){
            guardianMobileNumberEditText.setError(getString(R.string.error_invalid_mobile));
            focusView = guardianMobileNumberEditText;
            cancel = true;
        } else if (experienced){
            if (TextUtils.isEmpty(experienceDetails) || TextUtils.isEmpty(expStatus)) {
                experienceDetailsEditText.setError(getString(R.string.error_field_required));
                focusView = experienceDetailsEditText;
                cancel = true;
            }
        }


        // focusView is always set when cancel is true, because every failing branch assigns it.
        if (cancel) {
            // There was an error; don't attempt to apply and focus the
            // form field with the error.
            focusView.requestFocus();
        } else {
            hideKeyboard(getActivity());
            // dateOfBirth is passed in day/month/year form; doApply converts it for the server.
            doApply(name, fathersName, mothersName, countryId, stateId, district, cityVillage, streetName, pincode,dateOfBirth,gender,guardianMobileNumber, email, lastExamPassed, lastExamYear,
                    lastExamPercentage, entranceExam, percentileRank, courseId, courseSession, expStatus, experienceDetails);

        }

    }

    /**
     * Sends the application with the signed-in user id and paramValue as college_id. The reply is
     * expected as a JSON array whose first object holds "apply_college" and "message", and both
     * feed showErrorOrSuccessDialog. A parse failure shows a generic error dialog, while a null
     * result shows nothing.
     */
    private void doApply(String name, String fathersName, String mothersName, String countryId, String stateId, String district, String cityVillage
            ,String streetName, String pincode, String dob, String gender, String guardianMobileNumber, String email, String lastExamPassed
            ,String lastExamYear, String lastExamPercentage, String entranceExam, String percentileRank, String courseId, String courseSession
            ,String expStatus, String experienceDetails) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("url", API.APPLY_TO_THIS_COLLEGE);
        urlParams.put("key", API.API_KEY);
        urlParams.put("uid", App.getUserID());
        urlParams.put("name", name);
        urlParams.put("father_name", fathersName);
        urlParams.put("mother_name", mothersName);
        urlParams.put("city_village", cityVillage);
        urlParams.put("street_name", streetName);
        urlParams.put("pin_code", pincode);
        urlParams.put("district", district);
        urlParams.put("state", stateId);
        urlParams.put("country",countryId);
        urlParams.put("gender", gender);
        urlParams.put("guardian_mobile", guardianMobileNumber);
        urlParams.put("email", email);
        urlParams.put("last_exam_passed", lastExamPassed);
        urlParams.put("last_exam_year", lastExamYear);
        urlParams.put("last_exam_percent", lastExamPercentage);
        urlParams.put("entrance_exam", entranceExam);
        urlParams.put("percentile_rank", percentileRank);
        // Converts day/month/year to year-month-day, for example "5/3/2001" becomes "2001-3-5".
        urlParams.put("dob", getFormattedDOB(dob));
        urlParams.put("course_id", courseId);
        urlParams.put("course_session", courseSession);
        urlParams.put("experienced", expStatus);
        urlParams.put("experience_details", experienceDetails);
        urlParams.put("college_id", paramValue);

        new Controller(getActivity(), urlParams, "Submitting Application...", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String result) {
                if (result != null){
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // getString throws when either key is absent. That lands in the catch,
                        // which shows the generic error.
                        String status = jsonObject.getString("apply_college");
                        String message = jsonObject.getString("message");
                        showErrorOrSuccessDialog(status, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorOrSuccessDialog("false", "Oops..something went wrong!");
                    }
                }
            }
        });
    }

    /**
     * Only a status equal to "true", ignoring case, counts as success. Confirming the success
     * dialog marks the college screen's static apply button as disabled, sets its isApplied flag
     * and pops back. The error dialog only shows the message.
     */
    private void showErrorOrSuccessDialog(String status, String message) {
         if(status.equalsIgnoreCase("true")){
            SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
            pDialog.setTitleText("Great!")
                    .setContentText(message)
                    .setConfirmText("Ok")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            // These writes run only when the user confirms, not when the dialog
                            // first appears.
                            CollegeDetailsFragment.applyButton.setBackgroundResource(R.drawable.button_background_disabled);
                            CollegeDetailsFragment.isApplied = true;
                            listener.doPopBack();
                        }
                    }).show();
        }else{
            SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("Oops...")
                    .setContentText(message).show();
        }
    }

    /**
     * Splits on "/" and reverses the three parts. The input must have at least three parts; both
     * the profile prefill and the date picker produce that form.
     */
    private String getFormattedDOB(String dob) {
        String dobArray[] = dob.split("/");
        return  dobArray[2]+"-"+dobArray[1]+"-"+dobArray[0];
    }

    /**
     * Records the chosen row for the spinner that fired. Position 0 of the country, state and
     * course spinners is the placeholder and stores "". Any other position reads the id at the
     * same index of the matching bean list. Picking a real country starts a state request and
     * picking a real state starts a district request, so each reply replaces the list one level
     * down.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()){
            case R.id.apply_spnr_country:
                if (i == 0){
                    countryId = "";
                }else{
                    // countryList index i matches spinner position i because both lists got the
                    // placeholder first.
                    countryId = countryList.get(i).getCountryId();
                    getAllStates(countryId);
                }
                break;
            case R.id.apply_spnr_state:
                if (i == 0){
                    stateId = "";
                }else{
                    stateId = stateList.get(i).getStateId();
                    getDistrictBasedOnState(stateId);
                }
                break;
            case R.id.apply_spnr_last_exam_passed:
                // The last-exam spinner's chosen text is stored directly, since that list has no
                // id beans.
                lastExamPassed = lastExamPassedList.get(i);
                break;
            case R.id.apply_spnr_course:
                if (i == 0){
                    courseId = "";
                }else{
                    courseId = courseList.get(i).getId();
                }
                break;
        }
    }

    /**
     * Fetches the districts of a state for the autocomplete suggestions, with an empty progress
     * message. An empty array leaves earlier suggestions in place. Unlike the spinners, these
     * lists get no placeholder row.
     */
    private void getDistrictBasedOnState(String stateCode) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("url", API.GET_DISTRICTS_BY_STATE);
        urlParams.put("key", API.API_KEY);
        urlParams.put("state_id",stateCode);
        new Controller(getActivity(), urlParams, "", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String result) {
                if (result != null){
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        if (jsonArray.length() > 0){
                            String id;
                            districtList = new ArrayList<>();
                            districtNameList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                id = jsonObject.getString("district_id");
                                String districtName = jsonObject.getString("district_name");
                                districtList.add(new DistrictBean(id, districtName ));
                                districtNameList.add(districtName);
                                // The adapter is rebuilt after each district is added, so after
                                // the loop the suggestions cover every district in the reply.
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

    private void populateDistrictSpinner() {
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.select_dialog_item, districtNameList);
        // Suggestions appear from the first typed character.
        districtAutoCompleteTextView.setThreshold(1);
        districtAutoCompleteTextView.setAdapter(spinnerArrayAdapter);
    }

    /**
     * When a selection disappears, country, state and course fall back to "", and the last exam
     * falls back to the array's first entry.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        switch (adapterView.getId()) {
            case R.id.apply_spnr_country:
                countryId = "";
                break;
            case R.id.apply_spnr_state:
                stateId = "";
                break;
            case R.id.apply_spnr_last_exam_passed:
                lastExamPassed = lastExamPassedList.get(0);
                break;
            case R.id.apply_spnr_course:
                courseId = "";
                break;
        }
    }
}
