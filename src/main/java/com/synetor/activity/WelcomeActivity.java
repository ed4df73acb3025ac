/*
 * onCreate wires the continue button, then fetches the welcome text through Controller with an
 * empty progress message. The first element of the reply array carries "welcome_text", which is
 * rendered as HTML into the text view. On a failed request or bad JSON the view is left unchanged.
 * Continue opens the dashboard and finishes this screen so back does not return here.
 */
package com.synetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synetor.R;
import com.synetor.utils.API;
import com.synetor.utils.AsyncTaskCompleteListener;
import com.synetor.utils.Controller;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the server's welcome text; the button goes on to the dashboard.
 */
public class WelcomeActivity extends AppCompatActivity {

    private TextView welcomeTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        welcomeTextView = (TextView) findViewById(R.id.welcome_txt_text);
        Button continueButton = (Button) findViewById(R.id.welcome_btn_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WelcomeActivity.this, DashboardActivity.class));
                finish();
            }
        });
        // The button works before the request completes, so the user can continue without waiting
        // for the text.
        getWelcomeText();
    }

    private void getWelcomeText() {
        HashMap<String, String> map = new HashMap<>();
        map.put("url", API.GET_WELCOME_TEXT);
        map.put("key", API.API_KEY);
        new Controller(this, map, "", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String response) {
                if (response == null) return;   // the request failed
                try {
                    // Html.fromHtml turns the tags in the server text into styled spans instead of
                    // showing them literally.
                    welcomeTextView.setText(Html.fromHtml(new JSONArray(response).getJSONObject(0).getString("welcome_text")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
