/*
 * Walks a user through a three-step password reset on one screen: request a one-time code for an
 * email, verify that code, then submit a new password. The continue button's label is the only
 * step marker: onClick reads it and dispatches, and each step's success path rewrites it to move
 * forward. Each step builds a string map with an endpoint url, the API key and form values, and
 * hands it with a callback to a Controller. The callback parses the result as a JSON array whose
 * first object holds the reply. The verify step stores the returned user id, which the reset step
 * sends back, and a successful reset saves the returned profile and opens the welcome screen.
 */
package com.synetor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.synetor.R;
import com.synetor.utils.API;
import com.synetor.utils.ApplicationContextHolder;
import com.synetor.utils.AsyncTaskCompleteListener;
import com.synetor.utils.Controller;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout otpLayout, passwordResetLayout;
    private EditText emailEditText, otpEditText, newPasswordEditText, confirmPasswordEditText;
    private Button continueButton;
    /**
     * Filled from the verify reply's user_id and sent as uid by the reset step, so a reset request
     * relies on a successful verify having run earlier in this activity instance.
     */
    private String userId = "";
    /**
     * Application-wide holder, used after a successful reset to store the returned user profile.
     */
    private ApplicationContextHolder App;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        App = ApplicationContextHolder.getAppInstance();
        // The up arrow's press arrives as android.R.id.home in onOptionsItemSelected, which closes
        // this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
    }

    private void initView() {
        otpLayout = findViewById(R.id.forgot_password_linear_otp);
        passwordResetLayout = findViewById(R.id.forgot_password_linear_reset_password);
        emailEditText = findViewById(R.id.forgot_password_edt_email);
        otpEditText = findViewById(R.id.forgot_password_edt_otp);
        continueButton = findViewById(R.id.forgot_password_btn_continue);
        newPasswordEditText = findViewById(R.id.forgot_password_edt_new_password);
        confirmPasswordEditText = findViewById(R.id.forgot_password_edt_confirm_password);

        // Only the continue button is wired, so all three steps go through this one click.
        continueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        //------------CONTINUE BUTTON---------------
        if (view.getId() == R.id.forgot_password_btn_continue) {
            callAPIandDoProcedure();
        }
    }

    /**
     * Chooses the step by comparing the button label, ignoring case, with three labels. The code
     * itself sets "Verify OTP" in showSuccessOTPDialog and "Reset Password" in callVerifyOTPAPI. A
     * label matching none of them makes the click do nothing.
     */
    private void callAPIandDoProcedure() {
        if (continueButton.getText().toString().equalsIgnoreCase("Continue")) {
            callRequestOTPAPI();
        }else if (continueButton.getText().toString().equalsIgnoreCase("Verify OTP")) {
            callVerifyOTPAPI();
        }else if (continueButton.getText().toString().equalsIgnoreCase("Reset Password")) {
            callResetPasswordAPI();
        }
    }

    /**
     * Checks run in order and stop at the first failure, each putting an error on one field: empty
     * new, empty confirm, new shorter than 6, confirm shorter than 6, then mismatch. For example,
     * new "abc12" (5 characters) with confirm "abc123" gets the length error on the new field, not
     * the mismatch error. Both values are trimmed first, so surrounding spaces neither count
     * toward the length nor break a match.
     */
    private void callResetPasswordAPI() {
        String newPassword = newPasswordEditText.getText().toString().trim();
        String confirmPassword = confirmPasswordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(newPassword)){
            newPasswordEditText.setError("Please enter new password");
        }else if (TextUtils.isEmpty(confirmPassword)){
            confirmPasswordEditText.setError("Please enter confirm password");
        }else if (newPassword.length() < 6) {
            newPasswordEditText.setError(getResources().getString(R.string.error_invalid_password));
        }else if (confirmPassword.length() < 6) {
            confirmPasswordEditText.setError(getResources().getString(R.string.error_invalid_password));
        }else if (newPassword.equals(confirmPassword)){
            HashMap<String,String> map = new HashMap<>();
            map.put("url",API.RESET_PASSWORD);
            map.put("key",API.API_KEY);
            map.put("uid",userId);
            map.put("new_pass",newPassword);
            map.put("conf_pass",confirmPassword);
            // Both new_pass and conf_pass are sent, although they are equal by this point; uid is
            // the id stored by the verify step.
            new Controller(this, map, "Resetting Password...", new AsyncTaskCompleteListener() {
                @Override
                public void onTaskCompleted(String result) {
                    // When the result is null nothing happens: no dialog is shown and the screen
                    // stays on the reset step.
                    if (result != null){
                        try {
                            JSONArray array = new JSONArray(result);
                            // An empty array makes getJSONObject(0) throw JSONException, which
                            // lands in the catch below and shows the generic error dialog.
                            JSONObject object = array.getJSONObject(0);
                            // getString throws when a key is missing, so any absent field,
                            // including each user_data key read below, goes to the same catch.
                            String reset_password = object.getString("reset_password");
                            String message = object.getString("message");
                            if (reset_password.equalsIgnoreCase("true")) {
                                JSONObject user = object.getJSONObject("user_data");
                                String user_id = user.getString("user_id");
                                String user_name = user.getString("user_name");
                                String father_name = user.getString("father_name");
                                String city_village = user.getString("city_village");
                                String district = user.getString("district");
                                String state = user.getString("state");
                                String country = user.getString("country");
                                String mobile = user.getString("mobile");
                                String email = user.getString("email");
                                String last_exam_passed = user.getString("last_exam_passed");
                                String cast = user.getString("cast");
                                String religion = user.getString("religion");
                                String gender = user.getString("gender");
                                String date_of_birth = user.getString("dob");
                                String profile_photo = user.getString("profile_photo");
                                // The fifteen values are passed by position, so their order here
                                // has to match the order saveUser takes them in.
                                App.saveUser(user_id,user_name,father_name,city_village,district,state
                                        ,country,mobile,email,last_exam_passed,cast,religion,gender
                                        ,date_of_birth,profile_photo);
                                startActivity(new Intent(ForgotPasswordActivity.this,WelcomeActivity.class));
                                // Finishing removes this screen, so going back from the welcome
                                // screen does not return to the reset form.
                                finish();
                            }else {
                                Toast.makeText(ForgotPasswordActivity.this,"New Password and Confirm Password do not match!",Toast.LENGTH_SHORT).show();
                                // Clearing the confirm field makes the user retype it before
                                // trying again, while the new password and the Reset Password
                                // label stay as they are.
                                confirmPasswordEditText.setText("");
                                showErrorDialog("Error!",message,"Ok");
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            showErrorDialog("Error!","Opps! Something went wrong.","Ok");
                        }
                    }
                }
            });
        }else {
            confirmPasswordEditText.setError("Password and Confirm Password must match");
        }
    }

    /**
     * The email must be non-empty and match the platform email pattern before any request is sent.
     * The empty case is checked first so it gets its own message.
     */
    private void callRequestOTPAPI() {
        String email = emailEditText.getText().toString().trim();
        if (TextUtils.isEmpty(email)){
            emailEditText.setError("Please enter your email!");
        }else if (isValidEmail(email)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("url",API.REQUEST_OTP_VIA_EMAIL);
            map.put("key",API.API_KEY);
            map.put("email", email);
            new Controller(this, map, "Requesting OTP...", new AsyncTaskCompleteListener() {
                @Override
                public void onTaskCompleted(String result) {
                    if (result != null){
                        try {
                            JSONArray array = new JSONArray(result);
                            // Unlike the other two replies, an empty array is checked explicitly
                            // here and gets the generic error instead of falling into the catch.
                            if (array.length() > 0){
                                JSONObject object = array.getJSONObject(0);
                                String status = object.getString("status");
                                String message = object.getString("message");
                                if (status.equalsIgnoreCase("true")) {
                                    // The step change happens in this dialog's confirm handler,
                                    // not here, so the label moves on only when its Ok button is
                                    // pressed.
                                    showSuccessOTPDialog(message);
                                } else {
                                    showErrorDialog("Error!", message, "Ok");
                                }
                            }else {
                                showErrorDialog("Error!","Looks like something went wrong! Please try again later.","Sure!");
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            showErrorDialog("Error!","Looks like something went wrong! Please try again later.","Sure!");
                        }
                    } else {
                        showErrorDialog("Error!","Looks like something went wrong! Please try again later.","Sure!");
                    }
                }
            });
        }else {
            emailEditText.setError("Please enter a valid email address!");
        }
    }

    /**
     * Reads the email again from its field, which showSuccessOTPDialog disabled, so the code is
     * checked against the address it was requested for. The OTP itself is only checked for
     * emptiness.
     */
    private void callVerifyOTPAPI() {
        String email = emailEditText.getText().toString().trim();
        String otp = otpEditText.getText().toString().trim();
        if (TextUtils.isEmpty(otp)){
            otpEditText.setError("Please enter the OTP");
        }else{
            HashMap<String,String> map = new HashMap<>();
            map.put("url",API.VERIFY_OTP);
            map.put("key",API.API_KEY);
            map.put("email",email);
            map.put("otp", otp);
            new Controller(this, map, "Verifying OTP...", new AsyncTaskCompleteListener() {
                @Override
                public void onTaskCompleted(String result) {
                    if (result != null){
                        try {
                            JSONArray array = new JSONArray(result);
                            JSONObject object = array.getJSONObject(0);
                            String status = object.getString("verify");
                            if (status.equalsIgnoreCase("true")){
                                // Stored before the layout switch so that callResetPasswordAPI has
                                // it on the next click.
                                userId = object.getString("user_id");
                                // The two sections are swapped together with the label change; the
                                // label alone decides what the next click does.
                                otpLayout.setVisibility(View.GONE);
                                passwordResetLayout.setVisibility(View.VISIBLE);
                                continueButton.setText("Reset Password");
                            }else {
                                // message is read only on failure, so a successful reply needs no
                                // message key.
                                String message = object.getString("message");
                                showErrorDialog("Error!",message,"Ok");
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            showErrorDialog("Error!","Looks like something went wrong! Please try again later.","Sure!");
                        }
                    } else {
                        showErrorDialog("Error!","Looks like something went wrong! Please try again later.","Sure!");
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        // super still runs after finish, for the home item as well as any other item.
        return super.onOptionsItemSelected(item);
    }

    private void showSuccessOTPDialog(String message) {
        new SweetAlertDialog(ForgotPasswordActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("Success!")
                .setContentText(message)
                .setConfirmText("Ok")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        otpEditText.setVisibility(View.VISIBLE);
                        // Locking the email field keeps the address used by callVerifyOTPAPI the
                        // same as the one the code was sent to. The new label sends the next click
                        // to the verify step.
                        emailEditText.setEnabled(false);
                        continueButton.setText("Verify OTP");
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }


    /**
     * Used for every failure on this screen. Its confirm button only closes the dialog, leaving
     * the current step and label unchanged.
     */
    private void showErrorDialog(String title, String message, String buttonText) {
        new SweetAlertDialog(ForgotPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText(buttonText)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    /**
     * Checks whether the given text is a valid email address.
     */
    private boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Static, and uses only the activity passed in, not any state of this screen.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
