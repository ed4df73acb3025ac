/*
 * Keeps one process-wide reference to the Application and stores the signed-in user's profile in
 * the private preferences file "user". The constructor publishes the instance, which
 * getAppInstance hands to screens such as UserReviewsFragment. saveUser writes fifteen fields in
 * one commit, each getter reopens the file and reads a single key, and doLogout clears the file.
 * Getters return an empty string for any key not written, so they can be called before saveUser
 * and after doLogout.
 */
package com.synetor.utils;

import android.app.Application;
import android.content.SharedPreferences;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

/**
 * Class for binding the application context to the application
 */
public class ApplicationContextHolder extends Application{
    /**
     * Assigned in the constructor, so it is null until Android has created this Application.
     */
    public static ApplicationContextHolder instance;
    /**
     * Reassigned to the same "user" file by every method below, so its value does not depend on
     * which method ran first.
     */
    public SharedPreferences userDetailsHolder;

    private static final String TAG = ApplicationContextHolder.class.getSimpleName();


    public ApplicationContextHolder() {
        instance = this;
    }

    public static ApplicationContextHolder getAppInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs after super.onCreate and before activateApp, which reports the app activation to
        // the SDK set up here.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

    public void saveUser(String userID, String userName, String fathersName, String cityVillage,
                         String district, String state, String country, String userMobile,
                         String userEmail, String lastExamPassed, String cast, String religion,
                         String gender, String dob, String profilePhotoURL) {

        // MODE_PRIVATE: only this app can read the file.
        userDetailsHolder = getSharedPreferences("user", MODE_PRIVATE);
        // One editor collects all fifteen puts so they are written together by the single commit
        // below.
        SharedPreferences.Editor editor = userDetailsHolder.edit();
        editor.putString("user_id", userID);
        editor.putString("user_name", userName);
        editor.putString("father_name", fathersName);
        editor.putString("city_village", cityVillage);
        editor.putString("district", district);
        editor.putString("state", state);
        editor.putString("country", country);
        editor.putString("mobile", userMobile);
        editor.putString("email", userEmail);
        editor.putString("last_exam_passed", lastExamPassed);
        editor.putString("cast", cast);
        editor.putString("religion", religion);
        editor.putString("gender", gender);
        editor.putString("dob", dob);
        editor.putString("profile_photo", profilePhotoURL);
        // commit writes synchronously, so a getter called right after saveUser returns, such as
        // getUserID, already sees the new values.
        editor.commit();
    }

    /**
     * Sent as the "uid" field of the review request; it reads the "user_id" key written by
     * saveUser.
     */
    public String getUserID() {
        userDetailsHolder = getSharedPreferences("user", MODE_PRIVATE);
        // getString falls back to "" for a missing key, which also covers the time after doLogout.
        if (userDetailsHolder != null) {
            return userDetailsHolder.getString("user_id", "");
        } else {
            return "";
        }
    }

    /**
     * Same pattern as getUserID, reading the key saveUser wrote for this field.
     */
    public String getUserName() {
        userDetailsHolder = getSharedPreferences("user", MODE_PRIVATE);
        if (userDetailsHolder != null) {
            return userDetailsHolder.getString("user_name", "");
        } else {
            return "";
        }
    }

    public String getFathersName() {
        userDetailsHolder = getSharedPreferences("user", MODE_PRIVATE);
        if (userDetailsHolder != null) {
            return userDetailsHolder.getString("father_name", "");
        } else {
            return "";
        }
    }

    public String getCityVillage() {
        userDetailsHolder = getSharedPreferences("user", MODE_PRIVATE);
        if (userDetailsHolder != null) {
            return userDetailsHolder.getString("city_village", "");
        } else {
            return "";
        }
    }

    public String getDistrict() {
        userDetailsHolder = getSharedPreferences("user", MODE_PRIVATE);
        if (userDetailsHolder != null) {
            return userDetailsHolder.getString("district", "");
        } else {
            return "";
        }
    }

    public String getState() {
        userDetailsHolder = getSharedPreferences("user", MODE_PRIVATE);
        if (userDetailsHolder != null) {
            return userDetailsHolder.getString("state", "");
        } else {
            return "";
        }
    }

    public String getCountry() {
        userDetailsHolder = getSharedPreferences("user", MODE_PRIVATE);
        if (userDetailsHolder != null) {
            return userDetailsHolder.getString("country", "");
        } else {
            return "";
        }
    }

    public String getUserMobile() {
        userDetailsHolder = getSharedPreferences("user", MODE_PRIVATE);
        if (userDetailsHolder != null) {
            return userDetailsHolder.getString("mobile", "");
        } else {
            return "";
        }
    }

    public String getUserEmail() {
        userDetailsHolder = getSharedPreferences("user", MODE_PRIVATE);
        if (userDetailsHolder != null) {
            return userDetailsHolder.getString("email", "");
        } else {
            return "";
        }
    }

    public String getLastExamPassed() {
        userDetailsHolder = getSharedPreferences("user", MODE_PRIVATE);
        if (userDetailsHolder != null) {
            return userDetailsHolder.getString("last_exam_passed", "");
        } else {
            return "";
        }
    }

    public String getCast() {
        userDetailsHolder = getSharedPreferences("user", MODE_PRIVATE);
        if (userDetailsHolder != null) {
            return userDetailsHolder.getString("cast", "");
        } else {
            return "";
        }
    }

    public String getReligion() {
        userDetailsHolder = getSharedPreferences("user", MODE_PRIVATE);
        if (userDetailsHolder != null) {
            return userDetailsHolder.getString("religion", "");
        } else {
            return "";
        }
    }

    public String getGender() {
        userDetailsHolder = getSharedPreferences("user", MODE_PRIVATE);
        if (userDetailsHolder != null) {
            return userDetailsHolder.getString("gender", "");
        } else {
            return "";
        }
    }

    /**
     * Stored and returned as the exact string passed to saveUser; no parsing happens here.
     */
    public String getDOB() {
        userDetailsHolder = getSharedPreferences("user", MODE_PRIVATE);
        if (userDetailsHolder != null) {
            return userDetailsHolder.getString("dob", "");
        } else {
            return "";
        }
    }

    /**
     * Returns the URL string as given to saveUser; nothing here loads or checks the image.
     */
    public String getProfilePicture() {
        userDetailsHolder = getSharedPreferences("user", MODE_PRIVATE);
        if (userDetailsHolder != null) {
            return userDetailsHolder.getString("profile_photo", "");
        } else {
            return "";
        }
    }

    /**
     * Removes every key in the file, not just the id, so all getters return "" until the next
     * saveUser.
     */
    public void doLogout() {
        userDetailsHolder = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = userDetailsHolder.edit();
        editor.clear();
        // Synchronous like saveUser, so getters called right after already see the cleared file.
        editor.commit();
    }
}
