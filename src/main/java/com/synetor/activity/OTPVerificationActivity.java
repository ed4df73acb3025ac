/*
 * Verifies a mobile OTP for the user id taken from the "user_id" extra, and every request made
 * here sends that same id. Verify posts the typed code through Controller. When the first object
 * of the JSON array reply has "verify" true, user_data is stored with LoginActivity.saveUserData
 * and this screen is replaced by the welcome screen. Resend asks the server for a new code and
 * toasts its message, and userId is not changed after onCreate.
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
 * Verifies the mobile OTP of the user passed as the "user_id" extra; on success the user is saved
 * and the welcome screen opens.
 */
public class OTPVerificationActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText otpEditText;
    private String userId;
    private ApplicationContextHolder App;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);
        App = ApplicationContextHolder.getAppInstance();
        // Read once here; verifyOTP and resendOTP both send this id.
        userId = getIntent().getStringExtra("user_id");
        otpEditText = (EditText) findViewById(R.id.otp_edt_otp);
        Button verifyButton = (Button) findViewById(R.id.otp_btn_verify);
        TextView resendTextView = (TextView) findViewById(R.id.otp_txt_resend);
        verifyButton.setOnClickListener(this);
        resendTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.otp_btn_verify:
                verifyOTP();
                break;
            case R.id.otp_txt_resend:
                resendOTP();
                break;
        }
    }

    private void verifyOTP() {
        String otp = otpEditText.getText().toString().trim();
        // An empty code stops here with an inline error, and no request is sent.
        if (TextUtils.isEmpty(otp)) {
            otpEditText.setError("Please enter the OTP");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("url", API.VERIFY_MOBILE_OTP);
        map.put("key", API.API_KEY);
        map.put("user_id", userId);
        map.put("otp", otp);
        new Controller(this, map, "Verifying OTP...", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String response) {
                if (response == null) return;   // the request failed
                try {
                    // A malformed reply, an empty array or a missing "verify" key throws
                    // JSONException, which is only logged, so the user sees no message and stays
                    // on this screen.
                    JSONObject object = new JSONArray(response).getJSONObject(0);
                    if (object.getString("verify").equalsIgnoreCase("true")) {
                        LoginActivity.saveUserData(App, object.getJSONObject("user_data"));
                        startActivity(new Intent(OTPVerificationActivity.this, WelcomeActivity.class));
                        // finish drops this screen so back from the welcome screen does not lead
                        // to OTP entry again.
                        finish();
                    } else {
                        Toast.makeText(OTPVerificationActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends only the key and the user id. The reply's message is shown whatever it says, and the
     * typed OTP is left as it is.
     */
    private void resendOTP() {
        HashMap<String, String> map = new HashMap<>();
        map.put("url", API.RESEND_MOBILE_OTP);
        map.put("key", API.API_KEY);
        map.put("user_id", userId);
        new Controller(this, map, "Sending OTP...", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String response) {
                if (response == null) return;   // the request failed
                try {
                    JSONObject object = new JSONArray(response).getJSONObject(0);
                    Toast.makeText(OTPVerificationActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
