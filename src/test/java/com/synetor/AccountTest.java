/*
 * Drives the account screens under Robolectric against the BackendStub. Each test builds an
 * activity and uses the AppTestBase helpers to type and click, then checks field errors, toasts,
 * dialogs, the user saved in ApplicationContextHolder, the form the backend last received and the
 * next started intent. Accounts come from newMobile and newUser, so each test gets its own number
 * on a backend that lives for the whole JVM. Every click idles the main looper, so an answer is
 * delivered before the next assertion. nextStarted removes the intent it returns, so its calls
 * must follow the order in which screens were opened.
 */
package com.synetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.synetor.activity.DashboardActivity;
import com.synetor.activity.ForgotPasswordActivity;
import com.synetor.activity.LoginActivity;
import com.synetor.activity.OTPVerificationActivity;
import com.synetor.activity.RegistrationActivity;
import com.synetor.activity.WelcomeActivity;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Start, log in, register, OTP, forgotten password, welcome.
 */
public class AccountTest extends AppTestBase {

    @Test
    public void startShowsLoginFormWithoutSavedUserAndDashboardWithOne() throws Exception {
        // With no saved user the login screen keeps its form and starts no other activity.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(login.findViewById(R.id.login_btn_login));
        assertNull(nextStarted(login));

        // This number cannot clash with newMobile: its counter is pre-incremented, so the first
        // number it gives is 9800000001. Once a user is saved, a fresh login activity forwards to
        // the dashboard and finishes itself.
        app.saveUser("7", "Asha", "", "", "", "", "", "9800000000", "", "", "", "", "Female", "2001-03-05", "");
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertStarted(DashboardActivity.class, again);
        assertTrue(again.isFinishing());
    }

    @Test
    public void logInSavesTheUserAndOpensDashboardAndAWrongPasswordShowsTheMessage() throws Exception {
        String mobile = newMobile();
        newUser(mobile, "secret1", "");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Submitting with only the mobile filled puts the required-field error on the password
        // field.
        type(login, R.id.login_edt_mobile, mobile);
        click(login, R.id.login_btn_login);
        assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.login_edt_password)).getError());

        type(login, R.id.login_edt_password, "wrong-one");
        click(login, R.id.login_btn_login);
        // The backend's refusal shows as a toast and nothing is saved, so the user id stays empty.
        assertEquals("Wrong mobile number or password", ShadowToast.getTextOfLatestToast());
        assertEquals("", app.getUserID());

        type(login, R.id.login_edt_password, "secret1");
        click(login, R.id.login_btn_login);
        assertEquals(mobile, app.getUserMobile());
        // Maharashtra is the name saved for the state id "1" that newUser sent.
        assertEquals("Maharashtra", app.getState());
        assertStarted(DashboardActivity.class, login);
    }

    @Test
    public void loginScreenLeadsToRegistrationAndForgottenPassword() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_txt_register);
        // assertStarted consumes the intent it checks, so after the second click the
        // ForgotPassword intent is next in the queue.
        assertStarted(RegistrationActivity.class, login);
        click(login, R.id.login_txt_forgot_password);
        assertStarted(ForgotPasswordActivity.class, login);
    }

    @Test
    public void registerCascadesCountryStateDistrictAndSignUpOpensOtpScreen() {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Idling lets the country list load, so India is selected before the form is filled.
        idle();
        assertEquals("India", ((Spinner) registration.findViewById(R.id.registration_spnr_country)).getSelectedItem());
        String mobile = fillRegistration(registration);
        AutoCompleteTextView district = registration.findViewById(R.id.registration_auto_district);
        // fillRegistration chose state 1, which loaded that state's districts with Pune first.
        assertEquals("Pune", district.getAdapter().getItem(0));

        click(registration, R.id.registration_btn_sign_up);

        // The sent form shows how values are converted. updateDate(2001, 2, 5) takes a zero-based
        // month, so dob goes out unpadded as 2001-3-5. State and country at position 1 go out as
        // id 1. The first gender button goes out as 0. Last exam at position 2 goes out as 12th.
        Map<String, String> sent = backend.lastRequest("api/user_registration");
        assertEquals(mobile, sent.get("mobile"));
        assertEquals("2001-3-5", sent.get("dob"));
        assertEquals("1", sent.get("state"));
        assertEquals("1", sent.get("country"));
        assertEquals("0", sent.get("gender"));
        assertEquals("12th", sent.get("last_exam_passed"));
        // A successful sign-up opens OTP verification with the new user_id and finishes the form.
        Intent otp = nextStarted(registration);
        assertEquals(OTPVerificationActivity.class.getName(), otp.getComponent().getClassName());
        assertNotNull(otp.getStringExtra("user_id"));
        assertTrue(registration.isFinishing());
    }

    @Test
    public void registrationChecksEachRuleInOrderAndShowsTheServersRefusal() throws Exception {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        idle();
        String mobile = fillRegistration(registration);
        String required = registration.getString(R.string.error_field_required);

        // Each check blanks or breaks one field of an otherwise valid form and expects the error
        // on that field alone. The field is then made valid again, so the next check reaches the
        // following rule.
        type(registration, R.id.registration_edt_name, "");
        assertRefused(registration, R.id.registration_edt_name, required);
        type(registration, R.id.registration_edt_name, "Meera Iyer");
        type(registration, R.id.registration_edt_email, "not-an-email");
        assertRefused(registration, R.id.registration_edt_email, registration.getString(R.string.error_invalid_email));
        type(registration, R.id.registration_edt_email, "meera" + mobile + "@example.com");
        // The mobile is refused both for a non-digit and for having only six digits.
        type(registration, R.id.registration_edt_mobile, "98765x4321");
        assertRefused(registration, R.id.registration_edt_mobile, registration.getString(R.string.error_invalid_mobile));
        type(registration, R.id.registration_edt_mobile, "987654");
        assertRefused(registration, R.id.registration_edt_mobile, registration.getString(R.string.error_invalid_mobile));
        type(registration, R.id.registration_edt_mobile, mobile);
        type(registration, R.id.registration_edt_password, "abc12");
        assertRefused(registration, R.id.registration_edt_password, registration.getString(R.string.error_invalid_password));
        type(registration, R.id.registration_edt_password, "secret1");
        type(registration, R.id.registration_edt_confirm_password, "secret2");
        // After a mismatched confirmation the message shows and the confirmation field is emptied.
        assertRefused(registration, R.id.registration_edt_confirm_password, "Password and Confirm Password must match");
        assertEquals("", ((EditText) registration.findViewById(R.id.registration_edt_confirm_password)).getText().toString());
        type(registration, R.id.registration_edt_confirm_password, "secret1");
        // A country without states leaves only the placeholder, so the state chosen before is gone.
        Spinner country = registration.findViewById(R.id.registration_spnr_country);
        country.setSelection(3);
        idle();
        assertEquals(1, ((Spinner) registration.findViewById(R.id.registration_spnr_state)).getCount());
        // Once the country change has reset the state to its placeholder, the missing state is
        // reported in a snackbar, not on a field.
        click(registration, R.id.registration_btn_sign_up);
        assertEquals("Please select your state",
                ((TextView) registration.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // Country 1 brings back a state list with entries, so state 1 can be chosen again.
        country.setSelection(1);
        idle();
        ((Spinner) registration.findViewById(R.id.registration_spnr_state)).setSelection(1);
        idle();
        ((CheckBox) registration.findViewById(R.id.registration_chk_agreement)).setChecked(false);
        // With the agreement unticked, no request for this mobile reaches the backend. The last
        // registration may be null or belong to another test's user, because the backend is shared
        // by all tests in the JVM.
        click(registration, R.id.registration_btn_sign_up);
        Map<String, String> last = backend.lastRequest("api/user_registration");
        assertTrue(last == null || !mobile.equals(last.get("mobile")));

        // A mobile number already registered: the server refuses it, its message shows and the
        // form's text fields are cleared.
        String taken = newMobile();
        // Registered and verified directly, so this number is already taken when the form submits
        // it.
        newUser(taken, "secret1", "");
        ((CheckBox) registration.findViewById(R.id.registration_chk_agreement)).setChecked(true);
        type(registration, R.id.registration_edt_mobile, taken);
        click(registration, R.id.registration_btn_sign_up);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already registered"));
        assertEquals("", ((EditText) registration.findViewById(R.id.registration_edt_name)).getText().toString());
        // A refused sign-up opens no OTP screen.
        assertNull(nextStarted(registration));
    }

    @Test
    public void otpScreenRefusesAWrongOtpResendsAndVerifiesTheNewOne() throws Exception {
        String mobile = newMobile();
        // Registers straight on the backend with gender 0, which lets the OTP screen be tested
        // without the form. lastOtp then holds the code sent for this user.
        String userId = post("api/user_registration", "name", "Kiran Das", "father_name", "Anil Das",
                "city_village", "Baner", "district", "Pune", "state", "1", "country", "1", "mobile", mobile,
                "last_exam_passed", "10th", "email", "k" + mobile + "@example.com", "cast", "OBC", "religion", "",
                "gender", "0", "dob", "2002-11-20", "password", "secret1", "parent_code", "")
                .getJSONObject(0).getString("user_id");
        String firstOtp = backend.lastOtp();
        // The screen reads the user id and the screen it came from out of these extras.
        Intent intent = new Intent().putExtra("user_id", userId).putExtra("from", "Registration");
        Activity otp = Robolectric.buildActivity(OTPVerificationActivity.class, intent).setup().get();

        // Picks a code that cannot match the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        type(otp, R.id.otp_edt_otp, firstOtp.equals("000000") ? "111111" : "000000");
        click(otp, R.id.otp_btn_verify);
        assertEquals("The OTP is not correct", ShadowToast.getTextOfLatestToast());

        // Resending replaces the code, so the value read from lastOtp after the resend is the one
        // that verifies.
        click(otp, R.id.otp_txt_resend);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("A new OTP has been sent"));
        type(otp, R.id.otp_edt_otp, backend.lastOtp());
        click(otp, R.id.otp_btn_verify);
        // Verifying saves the user: gender 0 is read back as Male, and the dob is kept exactly as
        // sent.
        assertEquals(userId, app.getUserID());
        assertEquals("Male", app.getGender());
        assertEquals("2002-11-20", app.getDOB());
        assertStarted(WelcomeActivity.class, otp);
    }

    @Test
    public void forgottenPasswordTakesEmailOtpAndNewPasswordThenLogsIn() throws Exception {
        String mobile = newMobile();
        JSONObject user = newUser(mobile, "secret1", "");
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        EditText otpField = forgot.findViewById(R.id.forgot_password_edt_otp);
        Button button = forgot.findViewById(R.id.forgot_password_btn_continue);

        // An unknown email gives an Error! dialog and leaves the OTP field hidden.
        type(forgot, R.id.forgot_password_edt_email, "nobody@example.com");
        click(forgot, R.id.forgot_password_btn_continue);
        assertEquals("Error!", latestSweetTitle());
        assertEquals(View.GONE, otpField.getVisibility());

        type(forgot, R.id.forgot_password_edt_email, user.getString("email"));
        click(forgot, R.id.forgot_password_btn_continue);
        // The OTP field appears only after the success dialog's confirm button is pressed and the
        // looper has idled.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        assertEquals(View.VISIBLE, otpField.getVisibility());
        assertEquals("Verify OTP", button.getText().toString());

        String otp = backend.lastOtp();
        // Uses the same choice of a code that cannot match as the OTP test.
        type(forgot, R.id.forgot_password_edt_otp, otp.equals("000000") ? "111111" : "000000");
        click(forgot, R.id.forgot_password_btn_continue);
        assertEquals("Error!", latestSweetTitle());
        type(forgot, R.id.forgot_password_edt_otp, otp);
        click(forgot, R.id.forgot_password_btn_continue);
        // A correct OTP turns the button into Reset Password and shows the password fields.
        assertEquals("Reset Password", button.getText().toString());
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.forgot_password_linear_reset_password).getVisibility());

        type(forgot, R.id.forgot_password_edt_new_password, "newpass1");
        type(forgot, R.id.forgot_password_edt_confirm_password, "newpass2");
        click(forgot, R.id.forgot_password_btn_continue);
        assertEquals("Password and Confirm Password must match",
                ((EditText) forgot.findViewById(R.id.forgot_password_edt_confirm_password)).getError().toString());
        // A mismatched pair logs no one in.
        assertEquals("", app.getUserID());
        type(forgot, R.id.forgot_password_edt_confirm_password, "newpass1");
        click(forgot, R.id.forgot_password_btn_continue);
        // A matching pair saves the user and opens Welcome. The direct login afterwards shows that
        // the backend stored newpass1.
        assertEquals(user.getString("user_id"), app.getUserID());
        assertStarted(WelcomeActivity.class, forgot);
        assertEquals("true", post("api/login", "mobile", mobile, "password", "newpass1").getJSONObject(0).getString("login"));
    }

    @Test
    public void welcomeShowsTheServersTextAndGoesOnToTheDashboard() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle();
        // The welcome text is fetched from the backend, which is why the looper is idled before it
        // is read.
        assertTrue(((TextView) welcome.findViewById(R.id.welcome_txt_text)).getText().toString().startsWith("Welcome to Synetor!"));
        click(welcome, R.id.welcome_btn_continue);
        assertStarted(DashboardActivity.class, welcome);
        assertTrue(welcome.isFinishing());
    }

    /** Fills every field of the registration form validly; returns the new mobile number. */
    private String fillRegistration(RegistrationActivity registration) {
        // Every field is set to a value the sign-up checks accept, so a test can break one field
        // at a time.
        String mobile = newMobile();
        ((Spinner) registration.findViewById(R.id.registration_spnr_state)).setSelection(1);
        // Idling after choosing the state lets its district list load before a district is typed.
        idle();
        type(registration, R.id.registration_edt_name, "Meera Iyer");
        type(registration, R.id.registration_edt_father_name, "Suresh Iyer");
        type(registration, R.id.registration_auto_district, "Pune");
        type(registration, R.id.registration_edt_city_village, "Aundh");
        type(registration, R.id.registration_edt_mobile, mobile);
        type(registration, R.id.registration_edt_email, "meera" + mobile + "@example.com");
        ((Spinner) registration.findViewById(R.id.registration_spnr_last_exam_passed)).setSelection(2);
        ((Spinner) registration.findViewById(R.id.registration_spnr_cast)).setSelection(1);
        // Idle so the spinner selections are handled before the date picker opens.
        idle();
        // The date of birth is set through the picker dialog. Month 2 is March, so sign-up later
        // sends 2001-3-5.
        click(registration, R.id.registration_txt_date_of_birth);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(2001, 2, 5);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RadioGroup gender = registration.findViewById(R.id.radioGroup);
        // The first gender button is the one sent as "0".
        gender.getChildAt(0).performClick();
        type(registration, R.id.registration_edt_password, "secret1");
        type(registration, R.id.registration_edt_confirm_password, "secret1");
        // Taps the terms link and accepts the dialog it opens.
        click(registration, R.id.registration_txt_terms_and_conditions);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return mobile;
    }

    /**
     * Presses sign up and expects the error on that field with the activity still open, so no OTP
     * screen replaced it.
     */
    private static void assertRefused(Activity activity, int fieldId, String error) {
        click(activity, R.id.registration_btn_sign_up);
        assertEquals(error, ((EditText) activity.findViewById(fieldId)).getError().toString());
        assertFalse(activity.isFinishing());
    }

    private static String latestSweetTitle() {
        // The cast fails if the latest dialog is of another type, such as the date picker.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString();
    }

    private static void assertStarted(Class<? extends Activity> expected, Activity from) {
        // Fails with a NullPointerException when no activity was started, because nextStarted then
        // returns null.
        assertEquals(expected.getName(), nextStarted(from).getComponent().getClassName());
    }
}
