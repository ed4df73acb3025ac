package com.synetor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.synetor.activity.LoginActivity;
import com.synetor.backend.BackendStub;
import com.synetor.utils.ApplicationContextHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the backend stand-in once per JVM on a free loopback port and points the app at it
 * before any app class reads API.BASE_URL. Requests run inline, so a test idles the main looper
 * to deliver each answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendStub backend;
    private static int nextMobile = 0;
    protected ApplicationContextHolder app;

    @BeforeClass
    public static void startBackend() throws IOException {
        if (backend == null) {
            backend = BackendStub.start(0, "stubs/backend-data.txt");
            System.setProperty("api.base_url", "http://127.0.0.1:" + backend.port() + "/");
        }
    }

    @Before
    public void runRequestsInline() {
        // Controller's AsyncTask then requests on the calling thread and posts onPostExecute to
        // the main looper, which idle() runs.
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        app = ApplicationContextHolder.getAppInstance();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String newMobile() {
        return String.format("98%08d", ++nextMobile);
    }

    /** Posts a form to the stand-in as the app does, and returns its answer. */
    protected static JSONArray post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder("key=YOUR_API_KEY");
        for (int i = 0; i < fields.length; i += 2) {
            body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONArray(scanner.useDelimiter("\\A").next());
        }
    }

    /** Registers a user at the stand-in and verifies its mobile; returns its user_data. */
    protected static JSONObject newUser(String mobile, String password, String parentCode) throws Exception {
        String userId = post("api/user_registration", "name", "Asha Rao", "father_name", "Ravi Rao",
                "city_village", "Kothrud", "district", "Pune", "state", "1", "country", "1", "mobile", mobile,
                "last_exam_passed", "12th", "email", "u" + mobile + "@example.com", "cast", "General",
                "religion", "", "gender", "1", "dob", "2001-3-5", "password", password, "parent_code", parentCode)
                .getJSONObject(0).getString("user_id");
        return post("api/verify_login_otp", "user_id", userId, "otp", backend.lastOtp())
                .getJSONObject(0).getJSONObject("user_data");
    }

    /** A new user, logged in through the login screen; returns its user_data. */
    protected JSONObject loggedInUser() throws Exception {
        String mobile = newMobile();
        JSONObject user = newUser(mobile, "secret1", "");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_edt_mobile, mobile);
        type(login, R.id.login_edt_password, "secret1");
        click(login, R.id.login_btn_login);
        return user;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
