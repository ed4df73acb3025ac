/*
 * Shows the signed-in user's profile screen. The name and picture come from the shared
 * ApplicationContextHolder, and the wallet balance is fetched from the server as soon as the view
 * is built. One onClick switch routes taps to four actions: opening the edit screen through the
 * host activity, a change-password dialog, a withdraw dialog, and picking a new picture. Picture
 * picking is handed to Imageutils, which needs this fragment's activity and permission results
 * forwarded to it and reports back through image_attachment. Every server call goes through
 * Controller with a map carrying the endpoint URL and API key, and each reply is read as a JSON
 * array whose first object holds the result.
 */
package com.synetor.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synetor.R;
import com.synetor.utils.API;
import com.synetor.utils.ApplicationContextHolder;
import com.synetor.utils.AsyncTaskCompleteListener;
import com.synetor.utils.Controller;
import com.synetor.utils.FragmentChangeListener;
import com.synetor.utils.Imageutils;
import com.synetor.utils.ProfilePictureUpdateListener;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement both FragmentChangeListener and ProfilePictureUpdateListener,
 * because onCreateView casts getActivity() to each; a host lacking either fails with
 * ClassCastException when the view is created.
 */
public class MyProfileFragment extends Fragment implements View.OnClickListener, Imageutils.ImageAttachmentListener{

    /**
     * Holds the logged-in user's stored details. It is read for the user ID and profile fields,
     * and updateImageViaAPI writes it back after a new picture is uploaded.
     */
    private ApplicationContextHolder App;
    private ImageView profilePicImageView;
    private Button updateProfilePicButton;
    private TextView usernameTextView;
    private Button editProfileButton;
    private Button changePasswordButton;
    private FragmentChangeListener listener;
    private ProfilePictureUpdateListener profilePicUpdateListener;
    private TextView walletBalanceTextView;
    private Button withdrawButton;
    private TextView instructionsTextView;

    public MyProfileFragment(){
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_my_profile, container, false);
        // Built here in onCreateView, so it exists before any click can reach updateProfilePicture
        // or any result can reach onActivityResult. This fragment is passed as its attachment
        // listener.
        imageutils=new Imageutils(getActivity(),this,true);
        // Both listeners are taken from the host once per view creation and kept for later
        // callbacks: listener for navigation and profilePicUpdateListener after an upload.
        listener = (FragmentChangeListener) getActivity();
        profilePicUpdateListener = (ProfilePictureUpdateListener) getActivity();
        // Must be set before initView, which reads the user name, picture URL and ID from it.
        App = ApplicationContextHolder.getAppInstance();

        initView(mView);
        return mView;
    }

    private void initView(View mView) {

        usernameTextView = (TextView) mView.findViewById(R.id.my_profile_txt_user_name);
        walletBalanceTextView = (TextView) mView.findViewById(R.id.my_profile_txt_wallet_balance);
        instructionsTextView = (TextView) mView.findViewById(R.id.my_profile_txt_wallet_balance_instructions);
        editProfileButton = (Button) mView.findViewById(R.id.my_profile_btn_edit_profile);
        updateProfilePicButton = (Button) mView.findViewById(R.id.my_profile_btn_update_profile_pic);
        changePasswordButton = (Button) mView.findViewById(R.id.my_profile_btn_change_password);
        withdrawButton = (Button) mView.findViewById(R.id.my_profile_btn_withdraw);
        profilePicImageView = (ImageView) mView.findViewById(R.id.my_profile_img_user_profile_pic);

        // Load the profile picture if a URL is available
        if (App.getProfilePicture() != null && !TextUtils.isEmpty(App.getProfilePicture()))
            Picasso.with(getActivity()).load(App.getProfilePicture()).into(profilePicImageView);

        usernameTextView.setText(App.getUserName());

        editProfileButton.setOnClickListener(this);
        updateProfilePicButton.setOnClickListener(this);
        changePasswordButton.setOnClickListener(this);
        profilePicImageView.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);

        // Called last so that every view field the reply handler writes to has already been found.
        getWalletBalance();
    }

    /**
     * Posts user_id to the balance endpoint. On status "true" it shows the balance, and it makes
     * the withdraw button visible only when the amount parses above 500: "750" shows it, while
     * "500" leaves it as the layout set it. Any other status hides the balance and instruction
     * text and toasts the server message. A JSON error hides them without a message, and a null
     * reply or empty array leaves the screen unchanged.
     */
    private void getWalletBalance() {

        HashMap<String, String> params = new HashMap<>();
        params.put("url", API.GET_WALLET_BALANCE);
        params.put("key", API.API_KEY);
        params.put("user_id", App.getUserID());
        new Controller(getActivity(), params, "", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String s) {
                if (s != null){
                    try {
                        JSONArray jsonArray = new JSONArray(s);
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            if (jsonObject.getString("status").equalsIgnoreCase("true")){
                                String amount = jsonObject.getString("balance");
                                walletBalanceTextView.setText("Wallet Balance : " + amount+"/-*");
                                if (Integer.parseInt(amount) > 500){
                                    withdrawButton.setVisibility(View.VISIBLE);
                                }
                            }else {
                                String message = jsonObject.getString("message");
                                walletBalanceTextView.setVisibility(View.GONE);
                                instructionsTextView.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        walletBalanceTextView.setVisibility(View.GONE);
                        instructionsTextView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.my_profile_btn_change_password:
                changeUserPassword();
                break;

            case R.id.my_profile_btn_edit_profile:
                editUserProfile();
                break;

            case R.id.my_profile_btn_update_profile_pic:
            case R.id.my_profile_img_user_profile_pic:
                updateProfilePicture();
                break;

            case R.id.my_profile_btn_withdraw:
                withDrawBalance();
                break;
        }
    }

    /**
     * Opens a cancelable dialog that asks for a payment number and checks it locally. It then
     * sends the number as pymentdetails together with a fixed amount of "500". The dialog stays
     * open after a validation error and after a null or empty reply. It is dismissed once a reply
     * object or a JSON error arrives.
     */
    private void withDrawBalance() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View withdrawPopupView = getActivity().getLayoutInflater().inflate(R.layout.popup_withdraw, null);

        builder.setView(withdrawPopupView);
        builder.setCancelable(true);
        // show() both displays the dialog and returns it. The final reference lets the click
        // handlers below dismiss it.
        final AlertDialog dialog = builder.show();

        final EditText paytmNumberEditText = (EditText) withdrawPopupView.findViewById(R.id.popup_withdraw_edt_paytm_number);
        ImageView closeButton = (ImageView) withdrawPopupView.findViewById(R.id.popup_btn_close);
        // This is the button inside the popup. Within this method it hides the withdrawButton
        // field of the same name.
        Button withdrawButton = (Button) withdrawPopupView.findViewById(R.id.popup_withdraw_btn_withdraw);

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String paytmNumber = paytmNumberEditText.getText().toString().trim();
                // The trimmed input is checked only for emptiness and length: 9 characters gets
                // "Invalid", and 10 or more is sent.
                if (TextUtils.isEmpty(paytmNumber))
                    paytmNumberEditText.setError("Please enter your paytm number");
                else if (paytmNumber.length() < 10) {
                    paytmNumberEditText.setError("Invalid paytm number");
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("url", API.WITHDRAW_BALANCE);
                    params.put("key", API.API_KEY);
                    params.put("user_id", App.getUserID());
                    params.put("pymentdetails", paytmNumber);
                    params.put("amount","500");
                    new Controller(getActivity(), params, "", new AsyncTaskCompleteListener() {
                        @Override
                        public void onTaskCompleted(String s) {
                            if (s != null){
                                try {
                                    JSONArray jsonArray = new JSONArray(s);
                                    if (jsonArray.length() > 0) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                                        // The reply must carry a status key, because getString
                                        // throws JSONException when the key is absent and control
                                        // moves to the catch block. The message is shown whatever
                                        // the status value is.
                                        jsonObject.getString("status");
                                        String message = jsonObject.getString("message");
                                        dialog.dismiss();
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    dialog.dismiss();
                                    Toast.makeText(getActivity(), "We were unable to process your request!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Starts the picker with option 2. The chosen image comes back later through onActivityResult
     * and then image_attachment.
     */
    private void updateProfilePicture() {
        imageutils.imagepicker(2);
    }

    /**
     * Opens a cancelable dialog with old, new and confirm fields. Checks run in order and stop at
     * the first failure: each field must be non-empty, all three must be longer than 4 characters,
     * and new must equal confirm exactly after trimming. Only then is the request sent. The dialog
     * closes only when change_password is "true"; otherwise the server message is toasted and the
     * dialog stays open for another try.
     */
    private void changeUserPassword() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View changePasswordPopup = getActivity().getLayoutInflater().inflate(R.layout.dialogue_change_password, null);

        builder.setView(changePasswordPopup);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.show();

        final EditText oldPasswordEditText = (EditText) changePasswordPopup.findViewById(R.id.change_password_edt_old_password);
        final EditText newPasswordEditText = (EditText) changePasswordPopup.findViewById(R.id.change_password_edt_new_password);
        final EditText confirmPasswordEditText = (EditText) changePasswordPopup.findViewById(R.id.change_password_edt_confirm_password);
        Button cancelPasswordButton = (Button) changePasswordPopup.findViewById(R.id.change_password_btn_cancel);
        Button submitButton = (Button) changePasswordPopup.findViewById(R.id.change_password_btn_submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPassword = oldPasswordEditText.getText().toString().trim();
                String newPassword = newPasswordEditText.getText().toString().trim();
                String confirmPassword = confirmPasswordEditText.getText().toString().trim();

                if (TextUtils.isEmpty(oldPassword))
                    oldPasswordEditText.setError("Please enter old password");
                else if (TextUtils.isEmpty(newPassword))
                    newPasswordEditText.setError("Please enter new password");
                else if (TextUtils.isEmpty(confirmPassword))
                    confirmPasswordEditText.setError("Please enter confirm password");
                else if (oldPassword.length() <= 4 || newPassword.length() <= 4 || confirmPassword.length() <= 4)
                    Toast.makeText(getActivity(), getActivity().getString(R.string.error_field_required), Toast.LENGTH_SHORT).show();
                else {
                    if (newPassword.equals(confirmPassword)) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("url", API.CHANGE_PASSWORD);
                        params.put("key", API.API_KEY);
                        params.put("uid", App.getUserID());
                        params.put("old_pass", oldPassword);
                        params.put("new_pass", newPassword);
                        params.put("conf_pass", confirmPassword);
                        new Controller(getActivity(), params, "", new AsyncTaskCompleteListener() {
                            @Override
                            public void onTaskCompleted(String s) {
                                if (s != null) {
                                    try {
                                        JSONArray jsonArray = new JSONArray(s);
                                        if (jsonArray.length() > 0) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                                            if (jsonObject.getString("change_password").equalsIgnoreCase("true")) {
                                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                                dialog.dismiss();
                                            } else {
                                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A reply that cannot be parsed leaves the dialog open
                                        // with no message.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } else {
                        // Only the confirm field is cleared, so the user retypes it while the old
                        // and new fields keep their text.
                        confirmPasswordEditText.setError("Password and Confirm Password must match");
                        confirmPasswordEditText.setText("");
                    }
                }
            }
        });

        cancelPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void editUserProfile() {
        // Navigation is handed to the host by screen name. The two empty strings pass no keys or
        // values, unlike ShortListFragment, which passes comma-joined pairs.
        listener.onFragmentChanged("Update Profile Fragment", "", "");
    }

    /**
     * Set in onCreateView and used by every picture callback below.
     */
    Imageutils imageutils;
    Uri outPutfileUri;
    private String mCurrentPhotoPath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Fragment", "onActivityResult: ");
        // Picker results arrive at this fragment and are passed on unchanged to Imageutils, which
        // holds this fragment as its attachment listener.
        imageutils.onActivityResult(requestCode, resultCode, data);
    }


    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("Fragment", "onRequestPermissionsResult: " + requestCode);
        // Permission answers are passed to Imageutils in the same way as activity results.
        imageutils.request_permission_result(requestCode, permissions, grantResults);
    }

    @Override
    public void image_attachment(int from, String filename, Bitmap file, Uri uri) {

        if (checkIfImageIsValid(imageutils.getPath(uri))) {
            profilePicImageView.setImageBitmap(file);
            imageutils.createImage(file, filename, Environment.getExternalStorageDirectory() + File.separator + "Profile Pictures" + File.separator, false);

            updateImageViaAPI(imageutils.getPath(uri));
        } else {
            Toast.makeText(getActivity(), "Please select an image having lower size!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The size is divided by 1024 twice using integer division, so the limit counts whole
     * mebibytes rounded down. A 3,900,000-byte file gives 3 and passes; a 4,194,304-byte file
     * gives 4 and fails. A path to a missing file has length 0 and passes.
     */
    private boolean checkIfImageIsValid(String filePath) {
        long imageSize = new File(filePath).length()/1024/1024; // Size in MB
        if (imageSize <= 3)
            return true;
        else
            return false;
    }

    /**
     * Reads the whole file into memory in 8 KB chunks, Base64-encodes it and posts it as photo. If
     * the file cannot be opened, nothing is sent. A read error partway through still sends the
     * bytes read so far. On a reply it loads the returned image_url into the view, notifies the
     * host activity, saves the user record again with only the picture URL changed, and toasts the
     * message.
     */
    private void updateImageViaAPI(String filePath) {

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (inputStream == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int bytesRead;
        try {
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        byte[] bytes = byteArrayOutputStream.toByteArray();
        // Base64.DEFAULT inserts line breaks into the output, so the server receives a wrapped
        // string.
        String encodedImage = Base64.encodeToString(bytes, Base64.DEFAULT);

        HashMap<String, String> params = new HashMap<>();
        params.put("url", API.UPDATE_PROFILE_PICTURE);
        params.put("key", API.API_KEY);
        params.put("uid", App.getUserID());
        params.put("photo", encodedImage);

        new Controller(getActivity(), params, "Updating profile picture", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String s) {
                if (s != null){
                    try {
                        JSONArray jsonArray = new JSONArray(s);
                        if (jsonArray.length() > 0){
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String message = jsonObject.getString("message");
                            // If image_url is missing, getString throws before the view, host or
                            // stored record is touched, and the error is only logged.
                            String imageURL = jsonObject.getString("image_url");

                            Picasso.with(getActivity()).load(imageURL).into(profilePicImageView);
                            profilePicUpdateListener.onProfilePictureUpdated(App.getUserName(), App.getUserMobile(), imageURL);

                            // saveUser takes every profile field, so each current value is read
                            // back from App and passed again, with imageURL in the last position.
                            // The argument order must stay aligned with saveUser's parameters.
                            App.saveUser(App.getUserID(), App.getUserName(), App.getFathersName(), App.getCityVillage(),
                                    App.getDistrict(), App.getState(), App.getCountry(), App.getUserMobile(), App.getUserEmail(),
                                    App.getLastExamPassed(), App.getCast(), App.getReligion(),
                                    App.getGender(), App.getDOB(), imageURL);

                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

}
