/*
 * Exercises the My profile screen and the edit-profile screen it opens, both reached through
 * openProfile(), which builds a dashboard and taps drawer position 1. Tests set up a user with
 * loggedInUser() and register more users with newUser(), passing this user's mobile as the third
 * argument, which raises the wallet balance. Dialogs are filled and submitted through press() and
 * changePassword(), and what reached the backend is read with backend.lastRequest, through
 * userIdOf or uidOf when it may be absent. The picture tests write files into a temporary folder
 * and hand them back through the activity-result path in pick(). HeaderDashboard captures the
 * avatar URL the profile screen passes up for the drawer header.
 */
package com.synetor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.synetor.activity.DashboardActivity;
import com.synetor.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Base64;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My profile (wallet, withdrawal, password), the profile picture, editing the profile.
 */
public class ProfileTest extends AppTestBase {

    /** A valid 1x1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /**
     * JUnit creates the folder before each test and deletes it and every file made with newFile
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Records what the profile screens pass to the dashboard for its drawer header. */
    public static class HeaderDashboard extends DashboardActivity {
        /**
         * Stays null until the profile screen reports a new picture.
         */
        String avatar;

        @Override
        public void onProfilePictureUpdated(String userName, String number, String userAvatar) {
            // The value is recorded before delegating, and super still runs, so the real header
            // update happens as usual.
            avatar = userAvatar;
            super.onProfilePictureUpdated(userName, number, userAvatar);
        }
    }

    @Test
    public void profileShowsBalanceWithdrawsAndChangesPassword() throws Exception {
        JSONObject user = loggedInUser();
        // Each newUser call with this user's mobile as the third argument adds 300 to the balance
        // here, so two calls give the 600 checked below.
        newUser(newMobile(), "secret1", user.getString("mobile"));
        newUser(newMobile(), "secret1", user.getString("mobile"));
        DashboardActivity dashboard = openProfile();
        assertEquals("Asha Rao", text(dashboard, R.id.my_profile_txt_user_name));
        assertEquals("Wallet Balance : 600/-*", text(dashboard, R.id.my_profile_txt_wallet_balance));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.my_profile_btn_withdraw).getVisibility());

        click(dashboard, R.id.my_profile_btn_withdraw);
        Dialog withdraw = ShadowDialog.getLatestDialog();
        // Withdrawing takes 500 from the 600, and the toast states that amount.
        press(withdraw, R.id.popup_withdraw_edt_paytm_number, "9812345678", R.id.popup_withdraw_btn_withdraw);
        Map<String, String> request = backend.lastRequest("api/add_withdrawn_request");
        assertEquals(user.getString("user_id"), request.get("user_id"));
        assertEquals("9812345678", request.get("pymentdetails"));
        assertEquals("Your request to withdraw 500 has been received", ShadowToast.getTextOfLatestToast());
        assertFalse(withdraw.isShowing());
        // A fresh profile screen is opened so the balance is reloaded from the backend: 600 - 500
        // = 100.
        assertEquals("Wallet Balance : 100/-*", text(openProfile(), R.id.my_profile_txt_wallet_balance));

        Dialog change = changePassword(dashboard, "secret1", "better7", "better7");
        assertEquals("Your password has been changed", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isShowing());
        // Logging out and back in with the new password proves the change was stored by the
        // backend, not only acknowledged.
        app.doLogout();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_edt_mobile, user.getString("mobile"));
        type(login, R.id.login_edt_password, "better7");
        click(login, R.id.login_btn_login);
        assertEquals(DashboardActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(user.getString("user_id"), app.getUserID());
    }

    @Test
    public void balanceOf500OrLessHidesWithdrawAndARefusedBalanceHidesTheWallet() throws Exception {
        JSONObject user = loggedInUser();
        // One newUser call gives 300, which is at or below 500, so the withdraw button is hidden.
        newUser(newMobile(), "secret1", user.getString("mobile"));
        DashboardActivity dashboard = openProfile();
        assertEquals("Wallet Balance : 300/-*", text(dashboard, R.id.my_profile_txt_wallet_balance));
        assertEquals(View.GONE, dashboard.findViewById(R.id.my_profile_btn_withdraw).getVisibility());

        // A saved user the stand-in does not know: it answers status "false" with a message.
        app.saveUser("999999", "Ghost", "", "", "", "", "", "9800000000", "", "", "", "", "Male", "2001-03-05", "");
        // Reopening the profile loads the wallet for the saved user. The refusal's message appears
        // as a toast, and both wallet views are hidden.
        dashboard = openProfile();
        assertEquals("Unknown user, please log in again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, dashboard.findViewById(R.id.my_profile_txt_wallet_balance).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.my_profile_txt_wallet_balance_instructions).getVisibility());
    }

    @Test
    public void withdrawNeedsANumberAndShowsTheStandInsRefusal() throws Exception {
        JSONObject user = loggedInUser();
        newUser(newMobile(), "secret1", user.getString("mobile"));
        newUser(newMobile(), "secret1", user.getString("mobile"));
        DashboardActivity dashboard = openProfile();

        click(dashboard, R.id.my_profile_btn_withdraw);
        Dialog withdraw = ShadowDialog.getLatestDialog();
        // An empty number sets an error on the field. The dialog stays open and nothing is sent
        // for this user.
        press(withdraw, R.id.popup_withdraw_edt_paytm_number, "", R.id.popup_withdraw_btn_withdraw);
        assertEquals("Please enter your paytm number", error(withdraw, R.id.popup_withdraw_edt_paytm_number));
        assertTrue(withdraw.isShowing());
        // userIdOf tolerates a null record; the check rules out only a request carrying this
        // user's id.
        assertNotEquals(user.getString("user_id"), userIdOf(backend.lastRequest("api/add_withdrawn_request")));

        // The first withdrawal brings the balance from 600 down to 100.
        press(withdraw, R.id.popup_withdraw_edt_paytm_number, "9812345678", R.id.popup_withdraw_btn_withdraw);
        // The button stays on the screen after one withdrawal; a second one is over the balance left.
        click(dashboard, R.id.my_profile_btn_withdraw);
        Dialog again = ShadowDialog.getLatestDialog();
        press(again, R.id.popup_withdraw_edt_paytm_number, "9812345678", R.id.popup_withdraw_btn_withdraw);
        // The refusal message is toasted and the dialog is closed, unlike the empty-number case,
        // which keeps it open.
        assertEquals("Your wallet balance (100) is below 500", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isShowing());
    }

    @Test
    public void changePasswordChecksItsFieldsAndKeepsTheDialogOnAWrongOldPassword() throws Exception {
        JSONObject user = loggedInUser();
        DashboardActivity dashboard = openProfile();

        // The three empty-field checks run in the order old, new, confirm, each putting its error
        // on its own field.
        Dialog dialog = changePassword(dashboard, "", "better7", "better7");
        assertEquals("Please enter old password", error(dialog, R.id.change_password_edt_old_password));
        dialog = changePassword(dashboard, "secret1", "", "better7");
        assertEquals("Please enter new password", error(dialog, R.id.change_password_edt_new_password));
        dialog = changePassword(dashboard, "secret1", "better7", "");
        assertEquals("Please enter confirm password", error(dialog, R.id.change_password_edt_confirm_password));
        // A four-character new password is refused with a toast rather than a field error.
        changePassword(dashboard, "secret1", "abcd", "abcd");
        assertEquals("This field is required", ShadowToast.getTextOfLatestToast());
        dialog = changePassword(dashboard, "secret1", "better7", "better8");
        // On a mismatch only the confirm field is cleared; the new password text is kept.
        assertEquals("Password and Confirm Password must match", error(dialog, R.id.change_password_edt_confirm_password));
        assertEquals("", text(dialog, R.id.change_password_edt_confirm_password));
        assertEquals("better7", text(dialog, R.id.change_password_edt_new_password));
        // None of the rejected attempts above reached the backend for this user.
        assertNotEquals(user.getString("user_id"), uidOf(backend.lastRequest("api/change_password")));

        // A wrong old password passes local checks and is sent. The backend refuses it, and the
        // dialog stays open so it can be corrected.
        dialog = changePassword(dashboard, "wrong55", "better7", "better7");
        assertEquals(user.getString("user_id"), backend.lastRequest("api/change_password").get("uid"));
        assertEquals("The old password is not correct", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void pickedPictureIsUploadedSavedAndPassedToTheHeader() throws Exception {
        JSONObject user = loggedInUser();
        HeaderDashboard dashboard = openProfile(HeaderDashboard.class);
        File png = folder.newFile("me.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(PNG);
        }
        // pick() runs the whole gallery round trip, so by now the upload has been answered.
        pick(dashboard, png);

        Map<String, String> request = backend.lastRequest("api/update_user_profile_image");
        assertEquals(user.getString("user_id"), request.get("uid"));
        // getMimeDecoder ignores line separators, so the comparison holds whether or not the app
        // wraps the Base64 text it sends.
        assertArrayEquals(PNG, Base64.getMimeDecoder().decode(request.get("photo")));
        // The expected URL is built from the backend's port, the user's id and "/1", and it must
        // reach both the saved profile and the header callback.
        String url = "http://127.0.0.1:" + backend.port() + "/photos/" + user.getString("user_id") + "/1";
        assertEquals(url, app.getProfilePicture());
        assertEquals(url, dashboard.avatar);
        assertEquals("Your profile picture has been updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCancelledOrTooLargePictureIsNotUploaded() throws Exception {
        JSONObject user = loggedInUser();
        DashboardActivity dashboard = openProfile();
        File big = folder.newFile("big.png");
        try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
            out.write(PNG);
            // setLength grows the file to 4 * 1024 * 1024 = 4,194,304 bytes, the PNG bytes
            // followed by zeros, which is over the app's size limit.
            out.setLength(4L * 1024 * 1024);
        }
        click(dashboard, R.id.my_profile_btn_update_profile_pic);
        ShadowActivity.IntentForResult picker = shadowOf(dashboard).getNextStartedActivityForResult();
        // A cancelled picker result with null data shows no toast and starts no upload.
        shadowOf(dashboard).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        pick(dashboard, big);
        // The oversized file is refused before upload, and the saved picture stays an empty
        // string.
        assertEquals("Please select an image having lower size!", ShadowToast.getTextOfLatestToast());
        assertNotEquals(user.getString("user_id"), uidOf(backend.lastRequest("api/update_user_profile_image")));
        assertEquals("", app.getProfilePicture());
    }

    @Test
    public void editProfileIsPrefilledUpdatesTheUserAndHeaderAndPopsBack() throws Exception {
        JSONObject user = loggedInUser();
        DashboardActivity dashboard = openProfile();
        click(dashboard, R.id.my_profile_btn_edit_profile);
        assertEquals("Asha Rao", text(dashboard, R.id.update_profile_edt_name));
        assertEquals("Ravi Rao", text(dashboard, R.id.update_profile_edt_father_name));
        assertEquals(user.getString("mobile"), text(dashboard, R.id.update_profile_edt_mobile));
        // The saved birth date "2001-03-05" is shown as day/month/year and sent back in its stored
        // form below.
        assertEquals("05/03/2001", text(dashboard, R.id.update_profile_txt_date_of_birth));
        // The saved gender selects the Female radio button; the request later sends gender as "1".
        assertTrue(((RadioButton) dashboard.findViewById(R.id.radioButtonFemale)).isChecked());
        assertEquals("India", selected(dashboard, R.id.update_profile_spnr_country));
        assertEquals("Maharashtra", selected(dashboard, R.id.update_profile_spnr_state));
        assertEquals("12th", selected(dashboard, R.id.update_profile_spnr_last_exam_passed));
        assertEquals("General", selected(dashboard, R.id.update_profile_spnr_cast));

        type(dashboard, R.id.update_profile_edt_name, "Asha Kulkarni");
        type(dashboard, R.id.update_profile_auto_district, "Nagpur");
        // A fresh mobile makes both the mobile and the email unique, so the backend accepts them
        // from any earlier run.
        String mobile = newMobile();
        type(dashboard, R.id.update_profile_edt_mobile, mobile);
        type(dashboard, R.id.update_profile_edt_email, "asha" + mobile + "@example.com");
        click(dashboard, R.id.update_profile_btn_update);
        Map<String, String> request = backend.lastRequest("api/update_user_profile");
        assertEquals(mobile, request.get("mobile"));
        assertEquals("asha" + mobile + "@example.com", request.get("email"));
        assertEquals(mobile, app.getUserMobile());
        assertEquals(mobile, text(dashboard, R.id.navigation_header_txt_mobile));
        assertEquals(user.getString("user_id"), request.get("uid"));
        assertEquals("Asha Kulkarni", request.get("name"));
        // The country and state spinner selections are sent as "1", not as their display names.
        assertEquals("1", request.get("country"));
        assertEquals("1", request.get("state"));
        assertEquals("Nagpur", request.get("district"));
        assertEquals("1", request.get("gender"));
        assertEquals("2001-03-05", request.get("dob"));
        assertEquals("Asha Kulkarni", app.getUserName());
        assertEquals("Nagpur", app.getDistrict());
        assertEquals("Asha Kulkarni", text(dashboard, R.id.navigation_header_txt_username));

        // Success shows a dialog whose confirm button pops the edit screen, leaving an empty back
        // stack.
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Great!", text(done, cn.pedant.SweetAlert.R.id.title_text));
        done.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        assertEquals(0, dashboard.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void editProfileRefusesAMissingFieldAndShowsTheStandInsRefusal() throws Exception {
        JSONObject user = loggedInUser();
        DashboardActivity dashboard = openProfile();
        click(dashboard, R.id.my_profile_btn_edit_profile);
        // An empty name is flagged on its field. The district is filled so that only one field is
        // missing at a time.
        type(dashboard, R.id.update_profile_edt_name, "");
        type(dashboard, R.id.update_profile_auto_district, "Nagpur");
        click(dashboard, R.id.update_profile_btn_update);
        assertEquals("This field is required", ((EditText) dashboard.findViewById(R.id.update_profile_edt_name)).getError().toString());
        type(dashboard, R.id.update_profile_edt_name, "Asha Rao");
        type(dashboard, R.id.update_profile_auto_district, "");
        click(dashboard, R.id.update_profile_btn_update);
        assertEquals("This field is required", ((EditText) dashboard.findViewById(R.id.update_profile_auto_district)).getError().toString());
        // A country without states leaves only the placeholder, so the state chosen before is gone.
        ((Spinner) dashboard.findViewById(R.id.update_profile_spnr_country)).setSelection(3);
        idle();
        assertEquals(1, ((Spinner) dashboard.findViewById(R.id.update_profile_spnr_state)).getCount());
        // A missing state is reported in a snackbar rather than on a field.
        click(dashboard, R.id.update_profile_btn_update);
        assertEquals("Please select your state",
                text(dashboard, android.support.design.R.id.snackbar_text));
        // No request was sent for this user while any field was invalid.
        assertNotEquals(user.getString("user_id"), uidOf(backend.lastRequest("api/update_user_profile")));

        // A saved user the stand-in does not know is refused with update_profile "false".
        app.saveUser("999999", "Ghost", "Ravi Rao", "Kothrud", "Pune", "Maharashtra", "India", "9800000000",
                "g@example.com", "12th", "General", "", "Male", "2001-03-05", "");
        // Reopening the profile and edit screens prefills them from the newly saved user.
        dashboard = openProfile();
        click(dashboard, R.id.my_profile_btn_edit_profile);
        // The district is typed so local validation passes and the request reaches the backend.
        type(dashboard, R.id.update_profile_auto_district, "Nagpur");
        click(dashboard, R.id.update_profile_btn_update);
        // The request does go out with the saved id "999999". The backend's refusal comes back as
        // an error dialog carrying its message.
        assertEquals("999999", uidOf(backend.lastRequest("api/update_user_profile")));
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("Oops...", text(refused, cn.pedant.SweetAlert.R.id.title_text));
        assertEquals("Unknown user, please log in again", text(refused, cn.pedant.SweetAlert.R.id.content_text));
        // The saved name is unchanged and the edit screen stays on the back stack, one entry deep.
        assertEquals("Ghost", app.getUserName());
        assertEquals(1, dashboard.getSupportFragmentManager().getBackStackEntryCount());
    }

    private DashboardActivity openProfile() {
        // Uses the plain DashboardActivity; tests needing the header callback pass HeaderDashboard
        // to the generic overload.
        return openProfile(DashboardActivity.class);
    }

    private <T extends DashboardActivity> T openProfile(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type);
        // The theme is set on the unstarted activity because setup() runs onCreate, which inflates
        // the layout with the theme in force then.
        controller.get().setTheme(R.style.AppTheme_NoActionBar);
        T dashboard = controller.setup().get();
        idle();
        ListView menu = (ListView) dashboard.findViewById(R.id.list_view_inside_nav);
        // Drawer position 1 is My profile; the click is followed by idle() so the fragment is in
        // place before returning.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        idle();
        return dashboard;
    }

    /** Update picture, then Android hands the file picked in the gallery back to the screen. */
    private static void pick(Activity dashboard, File file) {
        // The update button starts the picker for a result, which is captured and then answered by
        // hand.
        click(dashboard, R.id.my_profile_btn_update_profile_pic);
        ShadowActivity.IntentForResult picker = shadowOf(dashboard).getNextStartedActivityForResult();
        // Checks the picker asks for ACTION_PICK before answering it.
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // RESULT_OK with the file's URI as data is handed to the screen's result callback, where
        // the file is read and uploaded.
        shadowOf(dashboard).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private static Dialog changePassword(Activity dashboard, String old, String fresh, String confirm) {
        // Each call opens a new dialog and fills it, so callers check errors on the returned
        // dialog, not an earlier one.
        click(dashboard, R.id.my_profile_btn_change_password);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.change_password_edt_old_password)).setText(old);
        ((EditText) dialog.findViewById(R.id.change_password_edt_new_password)).setText(fresh);
        press(dialog, R.id.change_password_edt_confirm_password, confirm, R.id.change_password_btn_submit);
        return dialog;
    }

    private static void press(Dialog dialog, int field, String value, int button) {
        ((EditText) dialog.findViewById(field)).setText(value);
        // The field is set before the click so validation sees the new value. idle() then lets the
        // request and its answer run before checks.
        dialog.findViewById(button).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String error(Dialog dialog, int id) {
        CharSequence error = ((EditText) dialog.findViewById(id)).getError();
        // Returns null when the field has no error set.
        return error == null ? null : error.toString();
    }

    private static String selected(Activity activity, int id) {
        // String.valueOf turns an empty selection into the text "null" instead of throwing.
        return String.valueOf(((Spinner) activity.findViewById(id)).getSelectedItem());
    }

    private static String userIdOf(Map<String, String> request) {
        // lastRequest may return null when nothing was recorded. The withdrawal endpoint names the
        // user "user_id".
        return request == null ? null : request.get("user_id");
    }

    private static String uidOf(Map<String, String> request) {
        // The password, picture and profile endpoints name the user "uid" instead; this also
        // returns null when there is no record.
        return request == null ? null : request.get("uid");
    }
}
