/*
 * Shows a profile-editing form filled from the values held by ApplicationContextHolder, checks the
 * edits, and posts them to the server through Controller requests. The location fields load one
 * after another. The country list arrives first. Choosing a country loads its states. Choosing a
 * state loads its district suggestions. The spinner callbacks write countryId, stateId, cast and
 * lastExamPassed, and verifyAndDoUpdate reads them at submit time. On a successful update the
 * returned user data replaces the stored profile, and the host activity is told through two
 * listener interfaces, which it must implement for onCreateView's casts to succeed.
 */
package com.synetor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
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
import com.synetor.bean.DistrictBean;
import com.synetor.bean.StateBean;
import com.synetor.utils.API;
import com.synetor.utils.ApplicationContextHolder;
import com.synetor.utils.AsyncTaskCompleteListener;
import com.synetor.utils.AutoPopBackListener;
import com.synetor.utils.Controller;
import com.synetor.utils.ProfilePictureUpdateListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own view clicks and spinner selections, so onClick and onItemSelected both branch on
 * the id of the view that fired them.
 */
public class UpdateProfileFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener{

    /**
     * Holds the inflated layout; initView looks up every widget through it, and verifyAndDoUpdate
     * looks up the checked gender button through it.
     */
    private View rootview;
    private EditText nameEditText, fathersNameEditText, cityVillageEditText,mobileEditText, emailEditText;
    private Spinner countrySpinner, stateSpinner, castSpinner, lastExamSpinner;
    private ImageView countryImageview, stateImageview, castImageview, lastExamImageview;
    private TextView dateOfBirthTextView;
    private AutoCompleteTextView districtAutoCompleteTextView;
    private RadioGroup genderRadioGroup;
    /**
     * Reassigned on each update attempt to whichever gender button is checked; it stays null when
     * neither is checked.
     */
    private RadioButton maleRadioButton, femaleRadioButton, genderRadioButton;
    private Button updateButton;

    private ApplicationContextHolder App;
    /**
     * Runs parallel to countryNameList, with a placeholder at index 0 whose id is null, so a
     * spinner position indexes straight into this list.
     */
    private ArrayList<CountryBean> countryList;
    /**
     * Runs parallel to stateNameList with the same placeholder at index 0, and is replaced each
     * time getAllStates gets a response.
     */
    private ArrayList<StateBean> stateList;
    /**
     * Holds id and name pairs in the same order as districtNameList; it is rebuilt on each
     * district response.
     */
    private ArrayList<DistrictBean> districtList;
    private ArrayList<String> countryNameList, stateNameList, districtNameList;
    /**
     * Fixed lists read from string resources; onItemSelected picks the chosen text by spinner
     * position.
     */
    private List<String> lastExamPassedList, castList;

    /**
     * Set only by the spinner callbacks and read by verifyAndDoUpdate. They start as null, and an
     * empty string means "nothing chosen"; TextUtils.isEmpty treats both the same way.
     */
    private String lastExamPassed, cast, countryId, stateId;

    // To get Birth Date
    private int mYear, mMonth, mDay;

    /**
     * The host activity, used to leave this screen once the success dialog is confirmed.
     */
    private AutoPopBackListener listener;
    /**
     * The host activity, told the new name, mobile and photo after a successful update.
     */
    private ProfilePictureUpdateListener profilePicUpdateListener;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public UpdateProfileFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootview = inflater.inflate(R.layout.fragment_update_profile, container, false);

        // Both casts throw ClassCastException if the host activity does not implement
        // ProfilePictureUpdateListener and AutoPopBackListener.
        profilePicUpdateListener = (ProfilePictureUpdateListener) getActivity();
        listener = (AutoPopBackListener) getActivity();

        // App must be set before initView, which reads the stored profile values from it.
        App = ApplicationContextHolder.getAppInstance();
        initView();
        return rootview;
    }

    /**
     * Hides the soft keyboard using the window token of the focused view; when no view has focus,
     * a new detached View is used so that getWindowToken has an object to be called on.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Binds the widgets and registers this fragment as their click and selection listener before
     * any adapter is set. That order lets the selections made by populateSpinners and by the
     * network callbacks reach onItemSelected and fill the selection fields. It then starts the
     * country request and fills the text fields from the stored profile.
     */
    private void initView() {
        nameEditText = rootview.findViewById(R.id.update_profile_edt_name);
        fathersNameEditText = rootview.findViewById(R.id.update_profile_edt_father_name);
        countrySpinner = rootview.findViewById(R.id.update_profile_spnr_country);
        countryImageview = rootview.findViewById(R.id.update_profile_img_country);
        stateSpinner = rootview.findViewById(R.id.update_profile_spnr_state);
        stateImageview = rootview.findViewById(R.id.update_profile_img_state);
        districtAutoCompleteTextView = rootview.findViewById(R.id.update_profile_auto_district);
        cityVillageEditText = rootview.findViewById(R.id.update_profile_edt_city_village);
        mobileEditText = rootview.findViewById(R.id.update_profile_edt_mobile);
        emailEditText = rootview.findViewById(R.id.update_profile_edt_email);
        lastExamSpinner = rootview.findViewById(R.id.update_profile_spnr_last_exam_passed);
        lastExamImageview = rootview.findViewById(R.id.update_profile_img_last_exam_passed);
        dateOfBirthTextView = rootview.findViewById(R.id.update_profile_txt_date_of_birth);
        genderRadioGroup = rootview.findViewById(R.id.radioGroup);
        maleRadioButton = rootview.findViewById(R.id.radioButtonMale);
        femaleRadioButton = rootview.findViewById(R.id.radioButtonFemale);
        castSpinner = rootview.findViewById(R.id.update_profile_spnr_cast);
        castImageview = rootview.findViewById(R.id.update_profile_img_cast);
        updateButton = rootview.findViewById(R.id.update_profile_btn_update);

        updateButton.setOnClickListener(this);
        countryImageview.setOnClickListener(this);
        stateImageview.setOnClickListener(this);
        lastExamImageview.setOnClickListener(this);
        castImageview.setOnClickListener(this);
        dateOfBirthTextView.setOnClickListener(this);

        countrySpinner.setOnItemSelectedListener(this);
        stateSpinner.setOnItemSelectedListener(this);
        lastExamSpinner.setOnItemSelectedListener(this);
        castSpinner.setOnItemSelectedListener(this);

        // The exam and cast spinners come from local resources, so they are filled at once and
        // preselected from the stored profile.
        populateSpinners();

        // Asynchronous. The country spinner is filled later in the callback, and its selection
        // starts the state and district requests in turn.
        getCountryList();

        nameEditText.setText(App.getUserName());
        fathersNameEditText.setText(App.getFathersName());
        cityVillageEditText.setText(App.getCityVillage());
        mobileEditText.setText(App.getUserMobile());
        emailEditText.setText(App.getUserEmail());
        dateOfBirthTextView.setText(getProperDOB());
        // Only a stored gender equal to "Male" (ignoring case) checks the male button; any other
        // value checks the female button.
        if(App.getGender().equalsIgnoreCase("Male")){
            maleRadioButton.setChecked(true);
        }
        else{
            femaleRadioButton.setChecked(true);
        }

        // Warns while the state spinner still shows its placeholder, because district suggestions
        // are fetched per state. The toast repeats on every text change.
        districtAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(stateSpinner.getSelectedItemPosition() == 0){
                    Toast.makeText(getActivity(), "Please select the state first to get district suggestions!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Turns the stored dashed date into the slash form the form uses by reversing its three parts.
     * For example, "1999-04-07" becomes "07/04/1999". A value with fewer than three dash-separated
     * parts throws ArrayIndexOutOfBoundsException.
     */
    private String getProperDOB(){
        String dob = App.getDOB();
        String[] dobArr = dob.split("-");
        return dobArr[2]+"/"+dobArr[1]+"/"+dobArr[0];
    }

    /**
     * Index 0 of each resource array is the placeholder that verifyAndDoUpdate rejects ("Last Exam
     * Passed" and "Cast"). When the stored value is not in the list, getIndex returns 0, so the
     * placeholder is shown.
     */
    private void populateSpinners(){
        // Get all arrays from resources
        lastExamPassedList = Arrays.asList(getResources().getStringArray(R.array.last_exam_passed));
        castList = Arrays.asList((getResources().getStringArray(R.array.cast)));

        ArrayAdapter<String> lastExamPassedDataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, lastExamPassedList);
        ArrayAdapter<String> castDataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, castList);

        lastExamPassedDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        castDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        lastExamSpinner.setAdapter(lastExamPassedDataAdapter);
        castSpinner.setAdapter(castDataAdapter);

        lastExamSpinner.setSelection(getIndex(lastExamSpinner, App.getLastExamPassed()));
        castSpinner.setSelection(getIndex(castSpinner, App.getCast()));
    }

    /**
     * Requests the states of one country. The response is a JSON object in one of two shapes.
     * Either it holds keys "1" to "n", each mapping to a state object, or it is itself a single
     * state with state_id and state_name. A placeholder "Select State" with a null id is always
     * put at index 0, so spinner positions match stateList.
     */
    private void getAllStates(String countryId) {
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("url", API.GET_ALL_STATES);
        queryParams.put("key", API.API_KEY);
        queryParams.put("country_id", countryId);

        new Controller(getActivity(), queryParams, "Please wait...", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String response) {
                if(response!=null) {
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        if(responseObj.length() > 0){
                            stateList = new ArrayList<>();
                            stateList.add(new StateBean(null, "Select State"));

                            stateNameList = new ArrayList<>();
                            stateNameList.add("Select State");
                            if(responseObj.has("1")){
                                // count is the number of keys, so the loop assumes they run from
                                // "1" to count without gaps. The pre-increment reads "1", then
                                // "2", and so on. For example, {"1":{...},"2":{...}} gives count 2
                                // and reads "1" and "2". A missing key throws JSONException, which
                                // is caught below.
                                int count = responseObj.length(), index = 0;
                                JSONObject obj;
                                while(index < count){
                                    obj = responseObj.getJSONObject(String.valueOf(++index));
                                    String stateId = obj.getString("state_id");
                                    String stateName = obj.getString("state_name");
                                    stateList.add(new StateBean(stateId, stateName));
                                    stateNameList.add(stateName);

                                    // Rebuilds the adapter on every pass, so the spinner ends with
                                    // the full list after the last state.
                                    populateStateSpinner();
                                }
                            }
                            else{
                                String stateId = responseObj.getString("state_id");
                                String stateName = responseObj.getString("state_name");
                                stateList.add(new StateBean(stateId, stateName));
                                stateNameList.add(stateName);

                                populateStateSpinner();
                            }
                        }
                        else{
                            // A country without states leaves only the placeholder, which clears
                            // stateId, so no state of the previous country can be sent.
                            stateList = new ArrayList<>();
                            stateList.add(new StateBean(null, "Select State"));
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

    /**
     * Re-enables the state controls and installs a fresh adapter. It then selects the stored state
     * by name, or position 0 when that name is not in the list. A non-zero selection makes
     * onItemSelected set stateId and load districts.
     */
    private void populateStateSpinner(){

        stateSpinner.setClickable(true);
        stateImageview.setClickable(true);

        ArrayAdapter<String> stateDataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, stateNameList);
        stateDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(stateDataAdapter);

        stateSpinner.setSelection(getIndex(stateSpinner, App.getState()));
    }
    /**
     * Requires the whole text to match Android's EMAIL_ADDRESS pattern; null is rejected before
     * matching.
     */
    private boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
    private boolean isPasswordValid(String password){
        return password.length() > 4;
    }

    private void ShowErrorAlert(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("Error!");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }
    /**
     * Each arrow image opens the dropdown of the spinner next to it through performClick, and the
     * date text opens the date picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.update_profile_btn_update:
                verifyAndDoUpdate();
                break;
            case R.id.update_profile_img_country:
                countrySpinner.performClick();
                break;
            case R.id.update_profile_img_state:
                stateSpinner.performClick();
                break;
            case R.id.update_profile_img_last_exam_passed:
                lastExamSpinner.performClick();
                break;
            case R.id.update_profile_img_cast:
                castSpinner.performClick();
                break;
            case R.id.update_profile_txt_date_of_birth:
                selectBirthDate();
                break;
        }
    }

    /**
     * The picker always opens on today's date, not on the date already shown.
     */
    private void selectBirthDate() {

        // Get Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // monthOfYear is zero-based, so 1 is added. Day and month are not
                        // zero-padded; 5 March 2001 shows as "5/3/2001".
                        dateOfBirthTextView.setText(dayOfMonth + "/"
                                + (monthOfYear + 1) + "/" + year);

                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Checks the fields in a fixed order with an else-if chain. Only the first failure is reported
     * and focused, so a user fixes one field per attempt. Email format and mobile digits are
     * checked only after every required field has a value.
     */
    private void verifyAndDoUpdate() {

        // Reset errors.
        nameEditText.setError(null);
        emailEditText.setError(null);
        mobileEditText.setError(null);
        fathersNameEditText.setError(null);
        cityVillageEditText.setError(null);

        // Store values at the time of the update attempt.
        String district = districtAutoCompleteTextView.getText().toString().trim();
        String name = nameEditText.getText().toString().trim();
        String mobile = mobileEditText.getText().toString().trim();
        String email = emailEditText.getText().toString().trim();
        String fathersName = fathersNameEditText.getText().toString().trim();
        String cityVillage = cityVillageEditText.getText().toString().trim();
        String dateOfBirth = dateOfBirthTextView.getText().toString().trim();
        String gender = null;
        // getCheckedRadioButtonId returns -1 when nothing is checked, findViewById then returns
        // null, and gender stays null so the gender check below fails.
        genderRadioButton = rootview.findViewById(genderRadioGroup.getCheckedRadioButtonId());
        if(genderRadioButton != null){
            gender = genderRadioButton.getText().toString();
        }

        boolean cancel = false;
        View focusView = null;

        if(TextUtils.isEmpty(name)) {
            nameEditText.setError(getString(R.string.error_field_required));
            focusView = nameEditText;
            cancel = true;
        }
        else if(TextUtils.isEmpty(fathersName)) {
            fathersNameEditText.setError(getString(R.string.error_field_required));
            focusView = fathersNameEditText;
            cancel = true;
        }
        else if(TextUtils.isEmpty(countryId)){
            focusView = countrySpinner;
            cancel = true;
            Snackbar.make(focusView, "Please select your country", Snackbar.LENGTH_SHORT).show();
        }
        else if(TextUtils.isEmpty(stateId)){
            focusView = stateSpinner;
            cancel = true;
            Snackbar.make(focusView, "Please select your state", Snackbar.LENGTH_SHORT).show();
        }
        else if(TextUtils.isEmpty(district)){
            focusView = districtAutoCompleteTextView;
            districtAutoCompleteTextView.setError(getString(R.string.error_field_required));
            cancel = true;
        }
        else if(TextUtils.isEmpty(cityVillage)){
            cityVillageEditText.setError(getString(R.string.error_field_required));
            focusView = cityVillageEditText;
            cancel = true;
        }
        else if(TextUtils.isEmpty(mobile)) {
            mobileEditText.setError(getString(R.string.error_field_required));
            focusView = mobileEditText;
            cancel = true;
        }
        else if(TextUtils.isEmpty(email)) {
            emailEditText.setError(getString(R.string.error_field_required));
            focusView = emailEditText;
            cancel = true;
        }
        else if(TextUtils.isEmpty(lastExamPassed) || lastExamPassed.equals("Last Exam Passed")){
            focusView = lastExamSpinner;
            cancel = true;
            Snackbar.make(focusView, "Please select your last exam passed", Snackbar.LENGTH_SHORT).show();
        }
        else if(TextUtils.isEmpty(dateOfBirth) || dateOfBirth.equals("Date of Birth")){
            focusView = dateOfBirthTextView;
            cancel = true;
            Snackbar.make(stateSpinner, "Please select your date of birth", Snackbar.LENGTH_SHORT).show();
        }
        else if(TextUtils.isEmpty(gender)){
            focusView = genderRadioGroup;
            cancel = true;
            Snackbar.make(focusView, "Please select your gender", Snackbar.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(cast) || cast.equals("Cast")){
            focusView = castSpinner;
            cancel = true;
            Snackbar.make(focusView, "Please select your cast", Snackbar.LENGTH_SHORT).show();
        }
        else if (!isValidEmail(email)) {
            emailEditText.setError(getString(R.string.error_invalid_email));
            focusView = emailEditText;
            cancel = true;
        }
        else if(!TextUtils.isDigitsOnly(mobile)){
            mobileEditText.setError(getString(R.string.error_invalid_mobile));
            focusView = mobileEditText;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt the update and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Do update
            hideKeyboard(getActivity());
            // Encode gender to be send to server
            String gen;
            // Only the exact text "Male" is sent as "0"; any other checked button text is sent as
            // "1".
            if(gender.equals("Male")) gen = "0";
            else gen = "1";
            // stateId and countryId come from the spinner callbacks, not from the visible text, so
            // the server gets ids for those two fields and plain text for district.
            doUpdate(name, fathersName, cityVillage, district, stateId, countryId, mobile, lastExamPassed, email, cast, gen, dateOfBirth);
        }
    }

    /**
     * Posts the edited profile. The date of birth is converted back to dashed order first. The
     * response is expected to be a JSON array whose first object carries an "update_profile" flag
     * string and a "message". If a key is missing, a JSONException is thrown and caught, and no
     * dialog appears.
     */
    private void doUpdate(String name, String fathersName, String cityVillage, String district,
                          String state, String country, String mobile, String lastExamPassed,
                          String email, String cast, String gender, String dateOfBirth) {

        HashMap<String, String> params = new HashMap<>();
        params.put("url", API.UPDATE_PROFILE);
        params.put("key", API.API_KEY);
        // The user id comes from the stored profile, not from the form.
        params.put("uid", App.getUserID());
        params.put("name", name);
        params.put("father_name", fathersName);
        params.put("city_village", cityVillage);
        params.put("district", district);
        params.put("state", state);
        params.put("country", country);
        params.put("mobile", mobile);
        params.put("email", email);
        params.put("last_exam_passed", lastExamPassed);
        params.put("cast", cast);
        params.put("gender", gender);
        params.put("dob", getFormattedDOB(dateOfBirth));

        new Controller(getActivity(), params, "Updating profile...", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String response) {
                if(response != null) {
                    try {
                        String updateStatus, dialogMsg  = "";
                        JSONArray array = new JSONArray(response);
                        JSONObject obj = array.getJSONObject(0);
                        updateStatus = obj.getString("update_profile");
                        dialogMsg = obj.getString("message");

                        // Only "false" (ignoring case) takes the error path. Every other value
                        // reads user_data and saves it, and showErrorOrSuccessDialog then decides
                        // the dialog type by checking for "true".
                        if(updateStatus.equalsIgnoreCase("false")){
                            // Has error
                            showErrorOrSuccessDialog(updateStatus, dialogMsg);
                        }
                        else{
                            JSONObject dataObj = obj.getJSONObject("user_data");
                            String userId = dataObj.getString("user_id");
                            String userName = dataObj.getString("user_name");
                            String fathersName = dataObj.getString("father_name");
                            String cityVillage = dataObj.getString("city_village");
                            String district = dataObj.getString("district");
                            String state = dataObj.getString("state");
                            String country = dataObj.getString("country");
                            String mobile = dataObj.getString("mobile");
                            String email = dataObj.getString("email");
                            String lastExamPassed = dataObj.getString("last_exam_passed");
                            String cast = dataObj.getString("cast");
                            // religion and profile_photo are not edited on this form, but they are
                            // read back so that saveUser can store the complete profile.
                            String religion = dataObj.getString("religion");
                            String gender = dataObj.getString("gender");
                            String dob = dataObj.getString("dob");
                            String profilePhoto = dataObj.getString("profile_photo");

                            // Overwrites the stored profile, so the next time this form opens it
                            // is filled with the server's values.
                            App.saveUser(userId, userName, fathersName, cityVillage, district, state, country,
                                    mobile, email, lastExamPassed, cast, religion, gender, dob, profilePhoto);

                            // Lets the host activity refresh the name, mobile and photo it
                            // displays.
                            profilePicUpdateListener.onProfilePictureUpdated(userName, mobile, profilePhoto);
                            showErrorOrSuccessDialog(updateStatus, dialogMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A status of "true" (ignoring case) shows a success dialog whose confirm button dismisses it
     * and then pops back through the listener. Any other status shows an error dialog and leaves
     * the user on the form.
     */
    private void showErrorOrSuccessDialog(String status, String msg) {
        if(status.equalsIgnoreCase("true")){
            new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText("Great!")
                    .setContentText(msg)
                    .setConfirmText("Ok")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            listener.doPopBack();
                        }
                    })
                    .show();
        }
        else{
            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Oops...")
                    .setContentText(msg)
                    .show();
        }
    }

    /**
     * The reverse of getProperDOB. It splits on "/" and joins the parts with "-" in reverse order,
     * so "5/3/2001" becomes "2001-3-5". A value with fewer than three parts throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getFormattedDOB(String inputDOB){
        String[] dobArr = inputDOB.split("/");
        return dobArr[2]+"-"+dobArr[1]+"-"+dobArr[0];
    }

    /**
     * Branches on the spinner's id and uses the position as an index into that spinner's parallel
     * list. Index 0 of every list is the placeholder.
     */
    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int index, long l) {

        switch (spinner.getId()){
            case R.id.update_profile_spnr_cast:
                // The placeholder text is stored as it is, and verifyAndDoUpdate then rejects it.
                cast = castList.get(index);
                break;

            case R.id.update_profile_spnr_country:
                // Position 0 clears countryId and returns without loading states.
                if(index == 0) {
                    countryId = "";
                    Toast.makeText(getActivity(), "Please select a country!", Toast.LENGTH_SHORT).show();
                    return;
                }
                CountryBean country = countryList.get(index);
                countryId = country.getCountryId();
                // Runs on every country selection, including the automatic one made by
                // populateCountrySpinner, so the state list always belongs to the current country.
                getAllStates(countryId);
                break;
            case R.id.update_profile_spnr_last_exam_passed:
                lastExamPassed = lastExamPassedList.get(index);
                break;
            case R.id.update_profile_spnr_state:
                // Position 0 clears stateId and fetches no districts, so any earlier suggestions
                // stay on the district field.
                if(index == 0) {
                    stateId = "";
                    return;
                }
                StateBean state = stateList.get(index);
                stateId = state.getStateId();
                getDistrictBasedOnState(stateId);

                break;
        }
    }

    /**
     * Requests the districts of one state. The response is a JSON array of objects with
     * district_id and district_name. An empty array changes nothing, so the previous suggestions
     * remain. The empty progress message is passed to Controller as is.
     */
    private void getDistrictBasedOnState(String stateId) {
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("url", API.GET_DISTRICTS_BY_STATE);
        queryParams.put("key", API.API_KEY);
        queryParams.put("state_id", stateId);

        new Controller(getActivity(), queryParams, "", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String response) {
                if(response != null){
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        if(jsonArray.length() > 0){
                            districtList = new ArrayList<>();
                            districtNameList = new ArrayList<>();
                            int arrCount = jsonArray.length(), index = 0;
                            JSONObject obj;
                            while(index < arrCount){
                                obj = jsonArray.getJSONObject(index++);
                                String district_id = obj.getString("district_id");
                                String district_name = obj.getString("district_name");
                                districtList.add(new DistrictBean(district_id, district_name));
                                districtNameList.add(district_name);

                                // Rebuilds the suggestion adapter on every pass, so the last pass
                                // leaves the full list.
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
     * A threshold of 1 shows suggestions after the first typed character. The field still accepts
     * free text, and only the typed text is sent as the district.
     */
    private void populateDistrictSpinner(){
        ArrayAdapter<String> districtDataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item, districtNameList);
        districtAutoCompleteTextView.setThreshold(1);
        districtAutoCompleteTextView.setAdapter(districtDataAdapter);
    }

    /**
     * Resets each selection to its placeholder or to empty, so verifyAndDoUpdate rejects the field
     * until the user picks again.
     */
    @Override
    public void onNothingSelected(AdapterView<?> spinner) {
        switch (spinner.getId()) {
            case R.id.update_profile_spnr_cast:
                cast = castList.get(0);
                break;

            case R.id.update_profile_spnr_country:
                countryId = "";
                break;
            case R.id.update_profile_spnr_last_exam_passed:
                lastExamPassed = lastExamPassedList.get(0);
                break;

            case R.id.update_profile_spnr_state:
                stateId = "";
                break;
        }
    }

    /**
     * Requests all countries as a JSON array with countries_id and countries_name entries. A
     * placeholder is put at index 0 so spinner positions match countryList. An empty array leaves
     * the spinner without an adapter, and countryId stays null, which blocks the update.
     */
    private void getCountryList() {
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("url", API.GET_ALL_COUNTRIES);
        queryParams.put("key", API.API_KEY);

        new Controller(getActivity(), queryParams, "Please wait...", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String response) {
                if(response!=null){
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        if(jsonArray.length() > 0){
                            countryList = new ArrayList<CountryBean>();
                            countryList.add(new CountryBean(null, "Select Country"));

                            countryNameList = new ArrayList<String>();
                            countryNameList.add("Select Country");
                            int arrCount = jsonArray.length(), index = 0;
                            JSONObject obj;
                            while(index < arrCount){
                                obj = jsonArray.getJSONObject(index++);
                                String country_id = obj.getString("countries_id");
                                String country_name = obj.getString("countries_name");
                                countryList.add(new CountryBean(country_id, country_name));
                                countryNameList.add(country_name);

                                // Rebuilds the adapter on every pass, so the spinner ends with the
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
     * Selects the stored country by name. The selection then reaches onItemSelected, which sets
     * countryId and starts getAllStates.
     */
    private void populateCountrySpinner(){
        ArrayAdapter<String> countryDataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, countryNameList);
        countryDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryDataAdapter);

        countrySpinner.setSelection(getIndex(countrySpinner, App.getCountry()));
    }

    /**
     * Scans the items in order and returns the first whose text equals the target, ignoring case,
     * or 0 (the placeholder) when none does. For example, with the items "Select Country" and
     * "India", the target "india" gives 1. A null target never matches, so it gives 0.
     */
    private int getIndex(Spinner spinner, String myString){

        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                return i;
            }
        }

        return 0;
    }
}
