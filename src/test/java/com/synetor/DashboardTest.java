/*
 * Drives the dashboard through Robolectric against the shared test backend. Each test sets up a
 * user with loggedInUser() and builds DashboardActivity with dashboard(). It then taps drawer rows
 * by position with drawer() and reads views, toasts, dialogs and started intents. Drawer positions
 * 0 to 10 follow the order of the array in the first test, and most tests reach a screen only by
 * that index, so reordering the drawer breaks them. Fragments are read from the R.id.frame
 * container through frame(), and what the screens send is read back with backend.lastRequest.
 */
package com.synetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synetor.activity.DashboardActivity;
import com.synetor.activity.LoginActivity;
import com.synetor.activity.WrapperActivity;
import com.synetor.backend.BackendStub;
import com.synetor.fragment.AskExpertFragment;
import com.synetor.fragment.CollegeListFragment;
import com.synetor.fragment.CoursesFragment;
import com.synetor.fragment.EnteranceExamsFragment;
import com.synetor.fragment.HelplineFragment;
import com.synetor.fragment.MyProfileFragment;
import com.synetor.fragment.NoticesFragment;
import com.synetor.fragment.ShortListFragment;
import com.synetor.fragment.WatchAndLearnFragment;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The dashboard, its drawer and the screens it opens, and the no-network rule.
 */
public class DashboardTest extends AppTestBase {

    /**
     * Longer than the 50-character minimum the ask-expert screen enforces; its first 49 characters
     * make the too-short case in a later test.
     */
    private static final String QUESTION = "Which colleges near Pune offer B.Tech with hostel and scholarships?";

    /**
     * The toolbar title is checked as the joined ad texts, each preceded by " | ", so the expected
     * string starts with the separator.
     */
    @Test
    public void dashboardShowsHeaderAdsAndEveryDrawerItemOpensItsScreen() throws Exception {
        JSONObject user = loggedInUser();
        DashboardActivity dashboard = dashboard();
        assertEquals("Asha Rao", text(dashboard, R.id.navigation_header_txt_username));
        assertEquals(user.getString("mobile"), text(dashboard, R.id.navigation_header_txt_mobile));
        assertEquals(" | Scholarship test on 15 January: register now | Free counselling every Sunday",
                text(dashboard, R.id.toolbar_title));

        // Index i of this array is drawer position i. Position 6 is the share row, which opens a
        // system chooser rather than a class, hence the null.
        Class<?>[] screens = {WatchAndLearnFragment.class, MyProfileFragment.class, ShortListFragment.class,
                EnteranceExamsFragment.class, NoticesFragment.class, AskExpertFragment.class, null,
                CoursesFragment.class, WrapperActivity.class, HelplineFragment.class, LoginActivity.class};
        // The i == 6 branch must come before isAssignableFrom, which would throw on the null
        // entry. Activities are matched by the started intent's component class name, and
        // fragments by the class found in the frame.
        for (int i = 0; i < screens.length; i++) {
            drawer(dashboard, i);
            // nextStarted pops the next recorded started intent, so each iteration sees only what
            // its own tap started.
            Intent started = nextStarted(dashboard);
            if (i == 6) {
                assertEquals(Intent.ACTION_CHOOSER, started.getAction());
            } else if (Activity.class.isAssignableFrom(screens[i])) {
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
            } else {
                assertEquals("item " + i, screens[i], frame(dashboard).getClass());
            }
        }
    }

    @Test
    public void backAsksToQuitOnStartScreenToExitOnDrawerScreensAndPopsDetailScreens() throws Exception {
        // Back has three outcomes: a quit dialog on the start screen, popping a detail screen with
        // no dialog, and an exit dialog on any other drawer screen.
        loggedInUser();
        DashboardActivity dashboard = dashboard();
        // Right after setup the start screen is at position 0, so back asks to quit.
        dashboard.onBackPressed();
        assertEquals("Quit?", dialogText(cn.pedant.SweetAlert.R.id.title_text));
        assertEquals("Are you sure you want to quit this section ?", dialogText(cn.pedant.SweetAlert.R.id.content_text));
        // Dismissed so that the later getLatestDialog comparisons start from a known dialog.
        ShadowDialog.getLatestDialog().dismiss();

        drawer(dashboard, 7);
        ListView courses = (ListView) dashboard.findViewById(R.id.courses_listview_course_list);
        // Tapping course row 0 pushes the college list as a detail screen above the courses
        // screen.
        courses.performItemClick(courses.getAdapter().getView(0, null, courses), 0, 0);
        idle();
        assertEquals(CollegeListFragment.class, frame(dashboard).getClass());
        Dialog before = ShadowDialog.getLatestDialog();
        dashboard.onBackPressed();
        idle();
        assertEquals(CoursesFragment.class, frame(dashboard).getClass());
        assertEquals(before, ShadowDialog.getLatestDialog());

        drawer(dashboard, 4);
        dashboard.onBackPressed();
        assertEquals("Exit", dialogText(cn.pedant.SweetAlert.R.id.title_text));
        assertEquals("Are you sure you want to exit the app?", dialogText(cn.pedant.SweetAlert.R.id.content_text));
        // Only the confirm button finishes the activity; showing the dialog alone does not.
        assertFalse(dashboard.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void startScreenLoadsTutorialsAndBackGoesBackInsideItsWebView() throws Exception {
        loggedInUser();
        DashboardActivity dashboard = dashboard();
        WebView web = (WebView) dashboard.findViewById(R.id.watch_and_learn_webview);
        // The start screen loads the tutorial URL string resource into its web view on creation.
        assertEquals(dashboard.getString(R.string.tutorial_url), shadowOf(web).getLastLoadedUrl());

        // Two history entries let the web view go back. Back then calls goBack exactly once
        // instead of showing the quit dialog.
        shadowOf(web).pushEntryToHistory(dashboard.getString(R.string.tutorial_url));
        shadowOf(web).pushEntryToHistory("https://backend.example/tutorials/lesson-2");
        Dialog before = ShadowDialog.getLatestDialog();
        dashboard.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void takeATestOpensWrapperOnTheUsersTestUrl() throws Exception {
        JSONObject user = loggedInUser();
        DashboardActivity dashboard = dashboard();
        drawer(dashboard, 8);
        Intent test = nextStarted(dashboard);
        // The expected URL is the test_url resource, then the user's id, then the literal
        // "/YOUR_TEST_TOKEN", passed as the "url" extra.
        String url = dashboard.getString(R.string.test_url) + user.getString("user_id") + "/YOUR_TEST_TOKEN";
        assertEquals(url, test.getStringExtra("url"));

        // The wrapper is built from the captured intent itself, so this checks that the extra it
        // carries is what the web view loads, under the title "Test".
        AppCompatActivity wrapper = Robolectric.buildActivity(WrapperActivity.class, test).setup().get();
        assertEquals(url, shadowOf((WebView) wrapper.findViewById(R.id.wrapper_webview)).getLastLoadedUrl());
        assertEquals("Test", wrapper.getSupportActionBar().getTitle());
    }

    @Test
    public void shareOpensChooserWithTheServersLink() throws Exception {
        loggedInUser();
        DashboardActivity dashboard = dashboard();
        drawer(dashboard, 6);
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT; the shared text is the
        // link the backend serves.
        Intent share = nextStarted(dashboard).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://share.example/synetor-app", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() throws Exception {
        loggedInUser();
        DashboardActivity dashboard = dashboard();
        drawer(dashboard, 10);
        // Logout leaves the user id as an empty string, not null. It also starts login and
        // finishes the dashboard.
        assertEquals("", app.getUserID());
        assertEquals(LoginActivity.class.getName(), nextStarted(dashboard).getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void entranceExamsListTheExamsAndOpenAWwwLinkOverHttp() throws Exception {
        loggedInUser();
        DashboardActivity dashboard = dashboard();
        drawer(dashboard, 3);
        ListView exams = (ListView) dashboard.findViewById(R.id.enterance_exams_listview_exam_list);
        assertEquals(3, exams.getAdapter().getCount());
        assertEquals("NEET UG", rowText(exams, 1));

        tap(exams, 1);
        Intent view = nextStarted(dashboard);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.exams.example/neet-ug", view.getDataString());
    }

    @Test
    public void entranceExamsHandleHttpAndEmptyLinksAndTheInfoAndBadAnswers() throws Exception {
        loggedInUser();
        DashboardActivity dashboard = dashboard();
        drawer(dashboard, 3);
        ListView exams = (ListView) dashboard.findViewById(R.id.enterance_exams_listview_exam_list);
        // Row 0 already starts with http and is opened unchanged. Row 2 has an empty link, so no
        // intent starts and a toast explains why.
        tap(exams, 0);
        assertEquals("http://exams.example/jee-main", nextStarted(dashboard).getDataString());
        tap(exams, 2);
        assertNull(nextStarted(dashboard));
        assertEquals("No Information available for this exam", ShadowToast.getTextOfLatestToast());

        EnteranceExamsFragment fragment = (EnteranceExamsFragment) frame(dashboard);
        TextView empty = (TextView) dashboard.findViewById(R.id.empty_view);
        // onTaskCompleted is fed raw JSON arrays directly, bypassing the network. An answer with
        // only "message" shows the generic error text.
        fragment.onTaskCompleted("[{\"message\":\"No exams\"}]");
        assertEquals("Opps! Something went wrong.", empty.getText().toString());
        // An entrance_exam_list of "false" shows exam_content in the empty view and hides the
        // list.
        fragment.onTaskCompleted("[{\"entrance_exam_list\":\"false\",\"exam_content\":\"Exams open in May\"}]");
        assertEquals("Exams open in May", empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, exams.getVisibility());

        // Pulling again brings the list back in place of the text.
        fragment.onRefresh();
        idle();
        assertEquals(View.VISIBLE, exams.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(3, exams.getAdapter().getCount());
    }

    @Test
    public void noticesShowTheServersNotice() throws Exception {
        loggedInUser();
        DashboardActivity dashboard = dashboard();
        drawer(dashboard, 4);
        assertEquals("Admissions for the 2026-27 session open on 1 March. Keep your mark sheets ready.",
                text(dashboard, R.id.notice_txt_notice));
    }

    @Test
    public void noticesShowTheMessageAnswerOverANoticeText() throws Exception {
        loggedInUser();
        DashboardActivity dashboard = dashboard();
        drawer(dashboard, 4);
        NoticesFragment fragment = (NoticesFragment) frame(dashboard);
        // When both keys are present, "message" wins over notice_text. An empty array then leaves
        // the shown text as it was.
        fragment.onTaskCompleted("[{\"message\":\"There is no notice at the moment\",\"notice_text\":\"Old\"}]");
        assertEquals("There is no notice at the moment", text(dashboard, R.id.notice_txt_notice));
        fragment.onTaskCompleted("[]");
        assertEquals("There is no notice at the moment", text(dashboard, R.id.notice_txt_notice));
    }

    @Test
    public void askExpertSendsTheTrimmedQuestionAndToastsTheReply() throws Exception {
        JSONObject user = loggedInUser();
        DashboardActivity dashboard = dashboard();
        drawer(dashboard, 5);
        // Two spaces pad each side, yet the sent "text" equals QUESTION, so the screen trims
        // before sending. The backend's reply comes back as a toast.
        type(dashboard, R.id.ask_expert_edt_query_box, "  " + QUESTION + "  ");
        click(dashboard, R.id.ask_expert_btn_submit);
        Map<String, String> sent = backend.lastRequest("api/ask_an_expert");
        assertEquals(QUESTION, sent.get("text"));
        assertEquals(user.getString("user_id"), sent.get("user_id"));
        assertEquals("Your question has been sent to our experts", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void askExpertRefusesEmptyAndShortQuestionsOnTheField() throws Exception {
        JSONObject user = loggedInUser();
        DashboardActivity dashboard = dashboard();
        drawer(dashboard, 5);
        EditText box = (EditText) dashboard.findViewById(R.id.ask_expert_edt_query_box);
        // Only spaces counts as empty once trimmed, and the error goes on the field, not a toast.
        type(dashboard, R.id.ask_expert_edt_query_box, "   ");
        click(dashboard, R.id.ask_expert_btn_submit);
        assertEquals("Please write your query", box.getError().toString());

        // 49 characters, padded past 50 with spaces that do not count.
        type(dashboard, R.id.ask_expert_edt_query_box, "   " + QUESTION.substring(0, 49) + "   ");
        // 3 + 49 + 3 = 55 characters are typed, and trimming leaves 49, one below the 50 minimum.
        click(dashboard, R.id.ask_expert_btn_submit);
        assertEquals("Please write atleast 50 characters to describe your query", box.getError().toString());
        Map<String, String> last = backend.lastRequest("api/ask_an_expert");
        // lastRequest returns null when nothing was recorded for the endpoint, or it may hold
        // another user's request, so the check only rules out a request from this user.
        assertTrue(last == null || !user.getString("user_id").equals(last.get("user_id")));
    }

    @Test
    public void helplineShowsMessageAndNumberAndDialsIt() throws Exception {
        loggedInUser();
        DashboardActivity dashboard = dashboard();
        drawer(dashboard, 9);
        assertEquals("Call us Monday to Saturday, 10:00 to 18:00, for help with admissions.",
                text(dashboard, R.id.helpline_txt_message));
        assertEquals("+911800123456", text(dashboard, R.id.helpline_txt_number));
        click(dashboard, R.id.helpline_fab_call);
        Intent dial = nextStarted(dashboard);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+911800123456", dial.getDataString());
    }

    @Test
    public void helplineWithAFalseStatusHidesTheCallButton() throws Exception {
        loggedInUser();
        DashboardActivity dashboard = dashboard();
        // The stand-in answers status "false" while it has no helpline number.
        Map<String, String> texts = standInTexts();
        // The map is the backend's live one. put returns the previous number so it can be
        // restored.
        String number = texts.put("helpline_number", "");
        // finally restores the number even if the drawer tap throws, so later tests get the normal
        // helpline answer.
        try {
            drawer(dashboard, 9);
        } finally {
            texts.put("helpline_number", number);
        }
        assertEquals("The helpline is not available at the moment", text(dashboard, R.id.helpline_txt_message));
        // A false status also hides the call button, not only the number.
        assertEquals(View.GONE, dashboard.findViewById(R.id.helpline_fab_call).getVisibility());
    }

    @Test
    public void withoutNetworkControllerToastsAndSendsNothing() throws Exception {
        loggedInUser();
        DashboardActivity dashboard = dashboard();
        // A null active network is what the app's connectivity check sees as offline.
        shadowOf((ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        drawer(dashboard, 5);
        String question = QUESTION + " " + newMobile();
        type(dashboard, R.id.ask_expert_edt_query_box, question);
        click(dashboard, R.id.ask_expert_btn_submit);
        assertEquals("Network Error ! the application cannot connect to the internet. Please check your network connection.",
                ShadowToast.getTextOfLatestToast());
        Map<String, String> last = backend.lastRequest("api/ask_an_expert");
        assertTrue(last == null || !question.equals(last.get("text")));
    }

    /**
     * setup() takes the activity through create, start and resume, which opens the start screen.
     */
    private static DashboardActivity dashboard() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle();
        // Clearing the intents recorded during startup means nextStarted later returns only what
        // the test's own taps started.
        shadowOf(dashboard).clearNextStartedActivities();
        return dashboard;
    }

    private static void drawer(Activity dashboard, int position) {
        // Drawer positions follow the array in the first test, so 1 is My profile, 5 Ask expert,
        // 10 logout, and so on.
        tap((ListView) dashboard.findViewById(R.id.list_view_inside_nav), position);
    }

    private static void tap(ListView list, int position) {
        // A fresh row view is built from the adapter for the click, and the position is passed as
        // both position and id. idle() then runs before the caller reads the screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static Fragment frame(DashboardActivity dashboard) {
        // Returns the fragment now in the R.id.frame container, or null when none is attached.
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int position) {
        // The row view must be a TextView; any other layout would throw ClassCastException here.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    private static String dialogText(int id) {
        // Reads from the most recent dialog; it throws NullPointerException if no dialog has been
        // shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Reflection reads BackendStub's private "texts" field from the shared backend instance.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, String> standInTexts() throws Exception {
        Field texts = BackendStub.class.getDeclaredField("texts");
        texts.setAccessible(true);
        // The returned map is not a copy, so writes change the backend's answers until they are
        // put back. The cast is unchecked because the field's generic type is not verified.
        return (Map<String, String>) texts.get(backend);
    }
}
