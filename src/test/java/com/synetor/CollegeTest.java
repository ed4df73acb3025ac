/*
 * Drives the dashboard's college screens under Robolectric against the BackendStub. Each test logs
 * in a fresh user through the login screen, opens the dashboard and picks the course list from the
 * drawer at position 7. It then taps rows to reach a college's details and works inside the
 * fragment held in the frame container. Helpers idle the main looper before looking up views in
 * that top fragment, so pending fragment transactions and backend answers are finished first. Some
 * tests feed answers straight to a fragment's onTaskCompleted to reach message and error states
 * without changing the backend's data. Requests are checked through the last form the backend got
 * for a path, matched to the current user's uid.
 */
package com.synetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.synetor.activity.AdActivity;
import com.synetor.activity.DashboardActivity;
import com.synetor.activity.PhotoSliderActivity;
import com.synetor.backend.BackendStub;
import com.synetor.fragment.CollegeDetailsFragment;
import com.synetor.fragment.ApplyFragment;
import com.synetor.fragment.CollegeListFragment;
import com.synetor.fragment.CoursesFragment;
import com.synetor.fragment.ShortListFragment;
import com.synetor.fragment.UserReviewsFragment;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Courses and their colleges, college details (photos, popup ad), shortlist, apply,
 * rate and review.
 */
public class CollegeTest extends AppTestBase {

    @Test
    public void coursesListTheirCollegesAndACourseWithoutCollegesShowsTheMessage() throws Exception {
        DashboardActivity d = dashboard();
        // Drawer position 7 opens the course list, which has four courses with MBBS at row 1.
        drawer(d, 7);
        ListView courses = (ListView) view(d, R.id.courses_listview_course_list);
        assertEquals(4, courses.getAdapter().getCount());
        assertEquals("MBBS", rowText(courses, 1, R.id.row_course_txt_name));

        // The course at row 2 lists two colleges, each showing its name and location.
        tapRow(d, R.id.courses_listview_course_list, 2);
        assertTrue(top(d) instanceof CollegeListFragment);
        ListView colleges = (ListView) view(d, R.id.college_list_listview_colleges);
        assertEquals(2, colleges.getAdapter().getCount());
        assertEquals("Western Institute of Technology", rowText(colleges, 0, R.id.row_college_txt_name));
        assertEquals("Lucknow, Uttar Pradesh", rowText(colleges, 1, R.id.row_college_txt_location));
        // After an error answer, a pull shows the list and its header again.
        CollegeListFragment list = (CollegeListFragment) top(d);
        // An error answer hides the list. The pull that follows fetches again and restores the
        // list and its header.
        list.onTaskCompleted("[{\"message\":\"Course not found\"}]");
        list.onRefresh();
        idle();
        assertEquals(View.VISIBLE, colleges.getVisibility());
        assertEquals(View.VISIBLE, view(d, R.id.college_list_txt_title).getVisibility());
        assertEquals(View.GONE, view(d, R.id.empty_view).getVisibility());

        // Back returns to the courses. The course at row 3 has no colleges, so its message
        // replaces the list.
        d.onBackPressed();
        tapRow(d, R.id.courses_listview_course_list, 3);
        assertEquals("No college offers Diploma in Hotel Management yet", text(d, R.id.empty_view));
        assertEquals(View.GONE, view(d, R.id.college_list_listview_colleges).getVisibility());
    }

    @Test
    public void collegeDetailsShowSectionsPhotosAndThePopupAd() throws Exception {
        // The first college of the first course. Each section of its details comes from the
        // backend's answer, and the rating bar starts at zero stars.
        DashboardActivity d = details(0, 0);
        assertTrue(top(d) instanceof CollegeDetailsFragment);
        assertEquals("Western Institute of Technology", text(d, R.id.college_details_txt_college_name));
        assertEquals("Pune, Maharashtra", text(d, R.id.college_details_txt_college_location));
        assertEquals("Plot 12, Hinjewadi Phase 2, Pune 411057", text(d, R.id.college_details_txt_address));
        assertEquals("B.Tech: Rs 1,20,000 a year; B.Com: Rs 45,000 a year", text(d, R.id.college_details_txt_course_fees));
        assertEquals("92% placed in 2025; median package Rs 6.5 lakh", text(d, R.id.college_details_txt_placements));
        assertEquals("B.Tech Computer Science, B.Com", text(d, R.id.college_details_txt_course_list));
        assertEquals(0f, ((RatingBar) view(d, R.id.college_details_rating_bar)).getRating(), 0f);

        // Opening the details starts AdActivity with the ad's link and image and also shows a
        // popup. dialogWith searches every shown dialog because the popup need not be the latest
        // one.
        Intent ad = nextStarted(d);
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://ads.example/mock-test", ad.getStringExtra("ad_link"));
        assertTrue(ad.getStringExtra("ad_image").endsWith("/img/ad_slot2.png"));
        assertTrue(dialogWith(R.id.popup_watch_test_txt_take_test).isShowing());

        RecyclerView photos = (RecyclerView) view(d, R.id.college_details__recycler_photos);
        assertEquals(2, photos.getAdapter().getItemCount());
        // Measuring and laying out make the RecyclerView bind its rows. Without this,
        // getChildAt(1) would be null.
        photos.measure(0, 0);
        photos.layout(0, 0, 1000, 200);
        photos.getChildAt(1).performClick();
        Intent slider = nextStarted(d);
        assertEquals(PhotoSliderActivity.class.getName(), slider.getComponent().getClassName());
        // Tapping the second photo passes position 1 and the full list of photo URLs.
        assertEquals(1, slider.getIntExtra("position", -1));
        ArrayList<String> urls = slider.getStringArrayListExtra("photos");
        assertTrue(urls.get(1).endsWith("/img/college_1b.png"));

        // The slider opens its pager at the position it was given.
        ViewPager pager = (ViewPager) Robolectric.buildActivity(PhotoSliderActivity.class, slider).setup().get()
                .findViewById(R.id.photo_slider_pager);
        assertEquals(1, pager.getCurrentItem());
        AdActivity adActivity = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
        // Tapping the ad opens its link with ACTION_VIEW. The close button finishes the ad screen.
        click(adActivity, R.id.ad_img_ad);
        Intent view = nextStarted(adActivity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://ads.example/mock-test", view.getDataString());
        click(adActivity, R.id.popup_btn_close);
        assertTrue(adActivity.isFinishing());
    }

    @Test
    public void shortlistedCollegeIsListedAndOpensItsDetails() throws Exception {
        // The same college is reached through the course at row 2. That course's id, 3, is the one
        // the shortlist keeps.
        DashboardActivity d = details(2, 0);
        tap(d, R.id.college_details_btn_add_to_choice_list);
        assertEquals("Western Institute of Technology has been added to your shortlist", ShadowToast.getTextOfLatestToast());

        // Drawer position 2 opens the shortlist, which now holds the one college.
        drawer(d, 2);
        ListView list = (ListView) view(d, R.id.user_short_list_college_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Western Institute of Technology", rowText(list, 0, R.id.row_college_txt_name));
        tapRow(d, R.id.user_short_list_college_list, 0);
        assertTrue(top(d) instanceof CollegeDetailsFragment);
        assertEquals("Western Institute of Technology", text(d, R.id.college_details_txt_college_name));
        // Reopening from the shortlist asks for details under the course it was shortlisted with,
        // id 3.
        assertEquals("3", backend.lastRequest("api/get_college_information").get("course_id"));
    }

    @Test
    public void applyingSendsThePrefilledFormAndMarksTheCollegeApplied() throws Exception {
        DashboardActivity d = details(0, 0);
        // The apply form is filled in from the saved user. dob 2001-3-5 shows as 05/03/2001, and
        // gender "1" checks the female button.
        tap(d, R.id.college_details_btn_apply_now);
        assertTrue(top(d) instanceof ApplyFragment);
        assertEquals("Asha Rao", text(d, R.id.apply_edt_name));
        assertEquals("Kothrud", text(d, R.id.apply_edt_city_village));
        assertEquals("05/03/2001", text(d, R.id.apply_txt_date_of_birth));
        assertTrue(((RadioButton) view(d, R.id.apply_radio_btn_female)).isChecked());
        assertEquals("India", ((Spinner) view(d, R.id.apply_spnr_country)).getSelectedItem());
        assertEquals("12th", ((Spinner) view(d, R.id.apply_spnr_last_exam_passed)).getSelectedItem());

        ((Spinner) view(d, R.id.apply_spnr_state)).setSelection(1);
        // Choosing state 1 loads the dependent lists: a placeholder plus three states, three
        // districts, and a placeholder plus four courses.
        idle();
        assertEquals(4, ((Spinner) view(d, R.id.apply_spnr_state)).getCount());
        assertEquals(3, ((AutoCompleteTextView) view(d, R.id.apply_auto_district)).getAdapter().getCount());
        assertEquals(5, ((Spinner) view(d, R.id.apply_spnr_course)).getCount());
        fillApplyForm(d);
        // Tapping yes makes the form send experienced as 0, together with the description.
        tap(d, R.id.apply_radio_btn_yes);
        type(d, R.id.apply_edt_experience_description, "Two years at a bank");
        tap(d, R.id.apply_btn_apply);

        // The dob goes out padded as 2001-03-05, unlike the unpadded form used by registration.
        // State 1, course 2 and college 1 are sent as ids.
        Map<String, String> sent = backend.lastRequest("api/user_apply_college");
        assertEquals("0", sent.get("experienced"));
        assertEquals("Two years at a bank", sent.get("experience_details"));
        assertEquals("1", sent.get("state"));
        assertEquals("2", sent.get("course_id"));
        assertEquals("1", sent.get("college_id"));
        assertEquals("2001-03-05", sent.get("dob"));
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("Great!", dialogText(success, cn.pedant.SweetAlert.R.id.title_text));
        // Confirming the Great! dialog returns to the details. The college then counts as applied,
        // so Apply shows a toast and stays on the details.
        success.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(top(d) instanceof CollegeDetailsFragment);
        tap(d, R.id.college_details_btn_apply_now);
        assertEquals("You have already applied for this college!", ShadowToast.getTextOfLatestToast());
        assertTrue(top(d) instanceof CollegeDetailsFragment);
    }

    @Test
    public void ratingSendsStarsAndReviewWhichTheReviewsAndTheRatingShow() throws Exception {
        // The first college of the course at row 1 is Deccan Medical College, id 2. The 4 stars go
        // out as the float text 4.0.
        DashboardActivity d = details(1, 0);
        tap(d, R.id.college_details_btn_rate_this_college);
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.dialog_rate_rating_bar)).setRating(4);
        ((EditText) rate.findViewById(R.id.dialog_rate_edt_reviewbox)).setText("Good teaching hospital");
        rate.findViewById(R.id.dialog_rate_btn_submit).performClick();
        idle();
        Map<String, String> sent = backend.lastRequest("api/give_ratings_college");
        assertEquals("4.0", sent.get("rating"));
        assertEquals("Good teaching hospital", sent.get("review"));
        assertEquals("2", sent.get("college_id"));
        assertEquals("Thank you for reviewing Deccan Medical College", ShadowToast.getTextOfLatestToast());

        // Lifting a touch on the rating bar opens the reviews, which list the new review under the
        // user's name.
        touch(d, MotionEvent.ACTION_UP);
        assertTrue(top(d) instanceof UserReviewsFragment);
        ListView reviews = (ListView) view(d, R.id.user_review_list);
        assertEquals(1, reviews.getAdapter().getCount());
        assertEquals("Good teaching hospital", rowText(reviews, 0, R.id.row_review_txt_review));
        assertEquals("Asha Rao", rowText(reviews, 0, R.id.row_review_txt_name));

        // Two backs go from the reviews to the details to the college list. Reopening the college
        // shows the rating as 4 stars.
        d.onBackPressed();
        d.onBackPressed();
        tapRow(d, R.id.college_list_listview_colleges, 0);
        assertEquals(4f, ((RatingBar) view(d, R.id.college_details_rating_bar)).getRating(), 0f);
    }

    @Test
    public void courseListShowsTheServersMessageOrTheErrorText() throws Exception {
        DashboardActivity d = dashboard();
        drawer(d, 7);
        CoursesFragment courses = (CoursesFragment) top(d);
        // A message answer shows the message in place of the list.
        courses.onTaskCompleted("[{\"message\":\"No courses are available yet\"}]");
        assertEquals("No courses are available yet", text(d, R.id.empty_view));
        assertEquals(View.GONE, view(d, R.id.courses_listview_course_list).getVisibility());
        // An answer without the expected course fields shows the generic error text instead.
        courses.onTaskCompleted("[{\"id\":\"1\"}]");
        assertEquals("Opps! Something went wrong.", text(d, R.id.empty_view));

        // With the server down a pull stops its spinner on the error text; once the server is
        // back, a pull shows the list again.
        courses.onTaskCompleted("[{\"message\":\"No courses are available yet\"}]");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view(d, R.id.swipe_refresh_layout);
        // The port is kept so the restarted backend listens where api.base_url points. The finally
        // block restarts it even if a step fails, because later tests use the same backend.
        int port = backend.port();
        backend.stop();
        try {
            swipe.setRefreshing(true);
            courses.onRefresh();
            idle();
        } finally {
            backend = BackendStub.start(port, "stubs/backend-data.txt");
        }
        // The failed pull still stops the refresh spinner and shows the error text.
        assertFalse(swipe.isRefreshing());
        assertEquals("Opps! Something went wrong.", text(d, R.id.empty_view));
        // With the backend back, a pull fetches the four courses again and hides the error text.
        courses.onRefresh();
        idle();
        assertEquals(View.VISIBLE, view(d, R.id.courses_listview_course_list).getVisibility());
        assertEquals(View.GONE, view(d, R.id.empty_view).getVisibility());
        assertEquals(4, ((ListView) view(d, R.id.courses_listview_course_list)).getAdapter().getCount());
    }

    @Test
    public void detailsShowApplyOnlyWhenOfferedAndReplaceTheScreenForAMessageOrBrokenAnswer() throws Exception {
        // The second college of the course at row 2 hides Apply, while the first college of that
        // course shows it.
        DashboardActivity d = details(2, 1);
        assertEquals("Gomti College of Commerce", text(d, R.id.college_details_txt_college_name));
        assertEquals(View.GONE, view(d, R.id.college_details_btn_apply_now).getVisibility());
        d.onBackPressed();
        tapRow(d, R.id.college_list_listview_colleges, 0);
        assertEquals(View.VISIBLE, view(d, R.id.college_details_btn_apply_now).getVisibility());

        CollegeDetailsFragment details = (CollegeDetailsFragment) top(d);
        // A college without ratings may come with an empty rating: its details show, with no stars.
        details.onTaskCompleted("[{\"college_id\":\"9\",\"logo\":\"x\",\"college_name\":\"Nashik Arts College\","
                + "\"location\":\"Nashik\",\"rating\":\"\",\"details\":\"\",\"address\":\"\",\"course_fees\":\"\","
                + "\"course_list\":\"\",\"placements\":\"\",\"show_apply_button\":\"true\",\"user_applied\":\"false\","
                + "\"college_images\":[]}]");
        assertEquals("Nashik Arts College", text(d, R.id.college_details_txt_college_name));
        assertEquals(0f, ((RatingBar) view(d, R.id.college_details_rating_bar)).getRating(), 0f);
        // An answer that has only id and logo shows the error text and hides the details' scroll
        // view.
        details.onTaskCompleted("[{\"college_id\":\"1\",\"logo\":\"x\"}]");
        assertEquals("Opps! Something went wrong.", text(d, R.id.empty_view));
        assertEquals(View.GONE, view(d, R.id.college_details_scrollview).getVisibility());
        // A message answer puts the server's message in the empty view.
        details.onTaskCompleted("[{\"message\":\"College not found\"}]");
        assertEquals("College not found", text(d, R.id.empty_view));
    }

    @Test
    public void anEmptyShortlistShowsTheServersMessage() throws Exception {
        // A fresh user has nothing shortlisted, so the server's message replaces the list.
        DashboardActivity d = dashboard();
        drawer(d, 2);
        assertEquals("You have not shortlisted any college yet", text(d, R.id.empty_view));
        assertEquals(View.GONE, view(d, R.id.user_short_list_college_list).getVisibility());

        // Once a college is shortlisted, a pull shows the list in place of the message.
        post("api/add_college_choicelist", "uid", app.getUserID(), "college_id", "1", "course_id", "1");
        ((ShortListFragment) top(d)).onRefresh();
        idle();
        assertEquals(View.VISIBLE, view(d, R.id.user_short_list_college_list).getVisibility());
        assertEquals(View.GONE, view(d, R.id.empty_view).getVisibility());
    }

    @Test
    public void applyChecksRefuseTheFirstMissingOrInvalidField() throws Exception {
        DashboardActivity d = details(0, 0);
        tap(d, R.id.college_details_btn_apply_now);
        fillApplyForm(d);
        // refused changes one field of the filled form and restores it afterwards, so each check
        // starts from a valid form.
        String required = d.getString(R.string.error_field_required);
        refused(d, R.id.apply_edt_name, "", required);
        refused(d, R.id.apply_edt_mother_name, "", required);
        refused(d, R.id.apply_auto_district, "", required);
        refused(d, R.id.apply_edt_course_session, "", required);
        refused(d, R.id.apply_edt_email, "asha@", d.getString(R.string.error_invalid_email));
        // A mobile with letters and one with nine digits are both refused, while the ten-digit
        // 9812345678 used by fillApplyForm passes.
        refused(d, R.id.apply_edt_mobile, "98123abc45", d.getString(R.string.error_invalid_mobile));
        refused(d, R.id.apply_edt_mobile, "981234567", d.getString(R.string.error_invalid_mobile));
        // Every missing field is reported before a malformed one.
        type(d, R.id.apply_edt_email, "asha@");
        refused(d, R.id.apply_edt_pin_code, "", required);
        assertNull(((TextView) view(d, R.id.apply_edt_email)).getError());
        type(d, R.id.apply_edt_email, "asha@example.com");

        ((Spinner) view(d, R.id.apply_spnr_course)).setSelection(0);
        // Spinner choices are checked after the text fields, and a placeholder left in one is
        // reported in a snackbar.
        tap(d, R.id.apply_btn_apply);
        assertEquals("Please select your course", snackbar(d));
        ((Spinner) view(d, R.id.apply_spnr_state)).setSelection(0);
        tap(d, R.id.apply_btn_apply);
        assertEquals("Please select your state", snackbar(d));
        // A country without states leaves only the placeholder, so the state chosen before is gone.
        ((Spinner) view(d, R.id.apply_spnr_state)).setSelection(1);
        idle();
        ((Spinner) view(d, R.id.apply_spnr_country)).setSelection(3);
        idle();
        assertEquals(1, ((Spinner) view(d, R.id.apply_spnr_state)).getCount());
        tap(d, R.id.apply_btn_apply);
        assertEquals("Please select your state", snackbar(d));
        // None of these refusals let an application from this user reach the backend.
        assertFalse(sent("api/user_apply_college"));
    }

    @Test
    public void aRefusedApplicationShowsTheServersMessageAndLeavesTheCollegeUnapplied() throws Exception {
        DashboardActivity d = details(0, 0);
        tap(d, R.id.college_details_btn_apply_now);
        fillApplyForm(d);
        // Applying once straight to the backend makes the form's application a second one, which
        // the server refuses.
        post("api/user_apply_college", "uid", app.getUserID(), "college_id", "1", "course_id", "1", "name", "A",
                "father_name", "B", "mother_name", "C", "city_village", "D", "street_name", "E", "pin_code", "1",
                "district", "F", "state", "1", "country", "1", "gender", "Male", "guardian_mobile", "9812345678",
                "email", "a@b.co", "last_exam_passed", "12th", "last_exam_year", "2019", "last_exam_percent", "1",
                "entrance_exam", "G", "percentile_rank", "1", "dob", "2001-3-5", "course_session", "H");
        tap(d, R.id.apply_btn_apply);
        // The refusal shows the server's message in an Oops... dialog. The form stays open and the
        // static isApplied stays false.
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Oops...", dialogText(error, cn.pedant.SweetAlert.R.id.title_text));
        assertEquals("You have already applied to Western Institute of Technology",
                dialogText(error, cn.pedant.SweetAlert.R.id.content_text));
        assertTrue(top(d) instanceof ApplyFragment);
        assertFalse(CollegeDetailsFragment.isApplied);
    }

    @Test
    public void anEmptyReviewIsRefusedAndACollegeWithoutReviewsShowsTheText() throws Exception {
        // The second college of the course at row 2 is used here; it has no reviews in the
        // backend's data.
        DashboardActivity d = details(2, 1);
        tap(d, R.id.college_details_btn_rate_this_college);
        Dialog rate = ShadowDialog.getLatestDialog();
        EditText review = (EditText) rate.findViewById(R.id.dialog_rate_edt_reviewbox);
        // A review of only spaces counts as empty: the field shows an error, the dialog stays open
        // and nothing is sent.
        review.setText("   ");
        rate.findViewById(R.id.dialog_rate_btn_submit).performClick();
        idle();
        assertEquals("Please write your experience", review.getError().toString());
        assertTrue(rate.isShowing());
        assertFalse(sent("api/give_ratings_college"));

        // A touch going down on the rating bar does not change the screen; the lift that follows
        // opens the reviews.
        touch(d, MotionEvent.ACTION_DOWN);
        assertTrue(top(d) instanceof CollegeDetailsFragment);
        touch(d, MotionEvent.ACTION_UP);
        assertTrue(top(d) instanceof UserReviewsFragment);
        assertEquals("No reviews yet. Be the first to rate this college!", text(d, R.id.empty_view));
        assertEquals(View.GONE, view(d, R.id.user_review_list).getVisibility());

        // Once the college has a review, a pull shows the list in place of the text.
        post("api/give_ratings_college", "uid", app.getUserID(), "rating", "3.0", "review", "Friendly staff",
                "college_id", backend.lastRequest("api/get_all_reviews").get("college_id"));
        ((UserReviewsFragment) top(d)).onRefresh();
        idle();
        assertEquals(View.VISIBLE, view(d, R.id.user_review_list).getVisibility());
        assertEquals(View.GONE, view(d, R.id.empty_view).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** Sets the field to value, taps Apply and expects the error on that field and no request. */
    private void refused(DashboardActivity d, int field, String value, String error) {
        // The current text is kept so that the field can be restored at the end.
        String before = ((TextView) view(d, field)).getText().toString();
        type(d, field, value);
        tap(d, R.id.apply_btn_apply);
        // String.valueOf turns a missing error into "null", so the comparison fails instead of
        // throwing.
        assertEquals(error, String.valueOf(((TextView) view(d, field)).getError()));
        assertFalse(sent("api/user_apply_college"));
        type(d, field, before);
    }

    /** Whether the saved user's request reached path. */
    private boolean sent(String path) {
        // Matching the uid ignores forms that other tests' users sent to the shared backend; a
        // path that was never requested gives null and counts as not sent.
        Map<String, String> form = backend.lastRequest(path);
        return form != null && app.getUserID().equals(form.get("uid"));
    }

    private static String snackbar(DashboardActivity d) {
        // Searches the whole activity rather than the top fragment's view.
        return ((TextView) d.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /** Chooses Maharashtra and the MBBS course and fills every other field the form requires. */
    private static void fillApplyForm(DashboardActivity d) {
        ((Spinner) view(d, R.id.apply_spnr_state)).setSelection(1);
        // Idle after choosing the state so its districts and courses load before the course is
        // chosen.
        idle();
        ((Spinner) view(d, R.id.apply_spnr_course)).setSelection(2);
        idle();
        type(d, R.id.apply_edt_mother_name, "Meera Rao");
        type(d, R.id.apply_auto_district, "Pune");
        type(d, R.id.apply_edt_street_name, "Lane 4");
        type(d, R.id.apply_edt_pin_code, "411038");
        type(d, R.id.apply_edt_mobile, "9812345678");
        type(d, R.id.apply_edt_last_exam_year, "2019");
        type(d, R.id.apply_edt_last_exam_percentage, "88");
        type(d, R.id.apply_edt_entrance_exam, "NEET UG");
        type(d, R.id.apply_edt_percentile_rank, "97");
        type(d, R.id.apply_edt_course_session, "2026-27");
    }

    private static void touch(DashboardActivity d, int action) {
        // Builds an event at x 5, y 5 with down time and event time 0, and sends it straight to
        // the rating bar.
        view(d, R.id.college_details_rating_bar).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
        idle();
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Casting to TextView also covers the EditText and AutoCompleteTextView fields of the apply
     * form.
     */
    private static void type(DashboardActivity d, int id, String text) {
        ((TextView) view(d, id)).setText(text);
    }

    private static void tap(DashboardActivity d, int id) {
        // Idles so that the fragment change or request the click starts is finished before the
        // test goes on.
        view(d, id).performClick();
        idle();
    }

    private DashboardActivity dashboard() throws Exception {
        // A fresh user per dashboard means the shortlist, reviews and applications start empty for
        // each test.
        loggedInUser();
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle();
        return d;
    }

    /** A dashboard showing the details of the college at row college of the course at row course. */
    private DashboardActivity details(int course, int college) throws Exception {
        DashboardActivity d = dashboard();
        drawer(d, 7);
        tapRow(d, R.id.courses_listview_course_list, course);
        tapRow(d, R.id.college_list_listview_colleges, college);
        return d;
    }

    /** The last shown dialog that holds the view id. */
    private static Dialog dialogWith(int id) {
        // When several shown dialogs hold the id, the last one shown is kept; null is returned
        // when none holds it.
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(id) != null) found = dialog;
        }
        return found;
    }

    private static void drawer(DashboardActivity d, int position) {
        ListView list = (ListView) d.findViewById(R.id.list_view_inside_nav);
        // Builds the row with the adapter and passes the position as both position and id, as the
        // drawer's item listener receives them.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static Fragment top(DashboardActivity d) {
        // Idling first commits pending fragment transactions, so the fragment returned is the
        // current one.
        idle();
        return d.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static View view(DashboardActivity d, int id) {
        // Only the top fragment's views are searched, so ids from fragments below it are not
        // found.
        return top(d).getView().findViewById(id);
    }

    private static String text(DashboardActivity d, int id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    private static void tapRow(DashboardActivity d, int listId, int position) {
        ListView list = (ListView) view(d, listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static String rowText(ListView list, int position, int id) {
        // The row is built fresh from the adapter, so it does not depend on which rows the
        // ListView has laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
