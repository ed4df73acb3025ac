/*
 * Decides between the dashboard and a login form. onCreate checks the stored user id first, and
 * only when it is empty does it build the form and send its three taps to the shared onClick.
 * doLogin checks both fields, then sends them with the API key through Controller, and the
 * callback reads the first object of a JSON array reply. A "login" of true stores user_data
 * through saveUserData, which the OTP screen also uses, and replaces this screen with the
 * dashboard; any other value shows the server's message.
 */
package com.synetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synetor.R;
import com.synetor.utils.API;
import com.synetor.utils.ApplicationContextHolder;
import com.synetor.utils.AsyncTaskCompleteListener;
import com.synetor.utils.Controller;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. A saved user goes straight to the dashboard; anyone else logs in with mobile and
 * password, or moves on to registration or the forgotten-password screen.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText mobileEditText, passwordEditText;
    private ApplicationContextHolder App;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App = ApplicationContextHolder.getAppInstance();
        // A non-empty stored user id means someone is already logged in. Returning before
        // setContentView skips inflating the form, and openDashboard finishes this activity so
        // back does not come here.
        if (!TextUtils.isEmpty(App.getUserID())) {
            openDashboard();
            return;
        }
        setContentView(R.layout.activity_login);
        mobileEditText = (EditText) findViewById(R.id.login_edt_mobile);
        passwordEditText = (EditText) findViewById(R.id.login_edt_password);
        Button loginButton = (Button) findViewById(R.id.login_btn_login);
        TextView registerTextView = (TextView) findViewById(R.id.login_txt_register);
        TextView forgotPasswordTextView = (TextView) findViewById(R.id.login_txt_forgot_password);

        loginButton.setOnClickListener(this);
        registerTextView.setOnClickListener(this);
        forgotPasswordTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn_login:
                doLogin();
                break;
            case R.id.login_txt_register:
                startActivity(new Intent(this, RegistrationActivity.class));
                break;
            case R.id.login_txt_forgot_password:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
        }
    }

    private void doLogin() {
        String mobile = mobileEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        // The checks run in order and stop at the first empty field, so with both fields empty
        // only the mobile field shows the error.
        if (TextUtils.isEmpty(mobile)) {
            mobileEditText.setError(getString(R.string.error_field_required));
        } else if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.error_field_required));
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("url", API.DO_LOGIN);
            map.put("key", API.API_KEY);
            map.put("mobile", mobile);
            map.put("password", password);
            new Controller(this, map, "Logging in...", new AsyncTaskCompleteListener() {
                @Override
                public void onTaskCompleted(String response) {
                    if (response == null) return;   // the request failed
                    try {
                        // The reply must be a JSON array whose first element holds "login" and
                        // either "message" or "user_data". An empty array or a missing key throws
                        // JSONException, which lands in the toast below.
                        JSONObject object = new JSONArray(response).getJSONObject(0);
                        // The flag is compared as text with case ignored, so "true" and "TRUE"
                        // both count as success.
                        if (object.getString("login").equalsIgnoreCase("true")) {
                            saveUserData(App, object.getJSONObject("user_data"));
                            openDashboard();
                        } else {
                            Toast.makeText(LoginActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(LoginActivity.this, "Oops ! Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * finish removes this screen so back from the dashboard does not return to the login form.
     */
    private void openDashboard() {
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }

    /**
     * Saves the server's user_data object as the logged-in user.
     */
    static void saveUserData(ApplicationContextHolder App, JSONObject user) throws JSONException {
        // All fifteen keys must be present. Arguments are evaluated before the call, so the first
        // missing key throws JSONException before saveUser runs and nothing is stored.
        App.saveUser(user.getString("user_id"), user.getString("user_name"), user.getString("father_name"),
                user.getString("city_village"), user.getString("district"), user.getString("state"),
                user.getString("country"), user.getString("mobile"), user.getString("email"),
                user.getString("last_exam_passed"), user.getString("cast"), user.getString("religion"),
                user.getString("gender"), user.getString("dob"), user.getString("profile_photo"));
    }
}
