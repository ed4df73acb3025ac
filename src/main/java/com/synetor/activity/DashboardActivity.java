/*
 * Runs the main signed-in screen: a toolbar with a scrolling text banner, a navigation drawer
 * whose list position decides what fills the shared frame container, and a drawer header showing
 * the stored user's name, mobile number and picture. Most drawer choices replace the frame's
 * content without a back-stack entry; others open another activity, start a share chooser or log
 * out. Fragments call back through the implemented listener interfaces to stack detail screens on
 * top with named back-stack entries, refresh the header or pop the stack. Two Controller requests
 * in onCreate fill the banner and cache a popup ad that is shown before college details. Back
 * presses pop stacked screens first, then defer to the watch-and-learn screen or ask before
 * exiting.
 */
package com.synetor.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.synetor.R;
import com.synetor.adapter.NavigationListAdapter;
import com.synetor.bean.NavigationItemBean;
import com.synetor.fragment.ApplyFragment;
import com.synetor.fragment.AskExpertFragment;
import com.synetor.fragment.CollegeDetailsFragment;
import com.synetor.fragment.CollegeListFragment;
import com.synetor.fragment.CoursesFragment;
import com.synetor.fragment.EnteranceExamsFragment;
import com.synetor.fragment.HelplineFragment;
import com.synetor.fragment.MyProfileFragment;
import com.synetor.fragment.NoticesFragment;
import com.synetor.fragment.ShortListFragment;
import com.synetor.fragment.UpdateProfileFragment;
import com.synetor.fragment.UserReviewsFragment;
import com.synetor.fragment.WatchAndLearnFragment;
import com.synetor.utils.API;
import com.synetor.utils.ApplicationContextHolder;
import com.synetor.utils.AsyncTaskCompleteListener;
import com.synetor.utils.AutoPopBackListener;
import com.synetor.utils.Controller;
import com.synetor.utils.FragmentChangeListener;
import com.synetor.utils.ProfilePictureUpdateListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler for the drawer list and as the callback target for fragments that
 * open a stacked screen, refresh the drawer header or pop the back stack.
 */
public class DashboardActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        FragmentChangeListener, ProfilePictureUpdateListener, AutoPopBackListener {

    /**
     * Given only to the WatchAndLearnFragment added in goToWrapperForVideos, so onBackPressed can
     * find that fragment by tag; fragments loaded by the other menu methods get no tag.
     */
    private static final String TAG_FRAGMENT = "WEB_FRAGMENT";
    private DrawerLayout drawerLayout;
    private ListView menuList;
    private ArrayList<NavigationItemBean> navigationItemList;
    private String[] navigationNames;
    /**
     * Icon resources read by index alongside navigationNames. It is recycled at the end of
     * onCreate and must not be read after that.
     */
    private TypedArray navigationIcons;
    private NavigationListAdapter adapter;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private ApplicationContextHolder App;
    private TextView navigationHeaderUsername, navigationHeaderMobile;
    private CircleImageView navigationHeaderProfilePic;
    private String adLinkForSlotOne;
    private String adImageUrlForSlotOne;
    /**
     * Filled by the getPopupAds callback and null until that response is parsed, so College
     * Details shows no popup ad before then.
     */
    private String adLinkForSlotTwo;
    private String adImageUrlForSlotTwo;
    TextView headingTextView;
    /**
     * Banner text built by getScrollingAds. Each ad adds " | " before its text, so a non-empty
     * banner always begins with the separator.
     */
    String ad="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_dashboard_new);
        App = ApplicationContextHolder.getAppInstance();
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // The banner callback writes to headingTextView, and the popup callback fills the slot-two
        // fields that onFragmentChanged reads.
        getScrollingAds();
        getPopupAds();

        navigationNames = getResources().getStringArray(R.array.nav_items);
        navigationIcons = getResources().obtainTypedArray(R.array.nav_icons);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        headingTextView = (TextView) findViewById(R.id.toolbar_title);
        navigationHeaderUsername = (TextView) findViewById(R.id.navigation_header_txt_username);
        navigationHeaderMobile = (TextView) findViewById(R.id.navigation_header_txt_mobile);
        navigationHeaderProfilePic = (CircleImageView) findViewById(R.id.navigation_header_img_user_profile_pic);

        // Each header field keeps its layout default when the stored value is null or empty.
        if (App.getUserMobile() != null && !TextUtils.isEmpty(App.getUserMobile()))
            navigationHeaderMobile.setText(App.getUserMobile());

        if (App.getUserName() != null && !TextUtils.isEmpty(App.getUserName()))
            navigationHeaderUsername.setText(App.getUserName());

        if (App.getProfilePicture() != null && !TextUtils.isEmpty(App.getProfilePicture()))
            Picasso.with(this).load(App.getProfilePicture()).fit().into(navigationHeaderProfilePic);

        menuList = (ListView) findViewById(R.id.list_view_inside_nav);
        menuList.setOnItemClickListener(this);
        // Must run before recycle below, because it reads resource IDs from navigationIcons, and a
        // recycled TypedArray can't be read.
        getNavigationItems();
        navigationIcons.recycle();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The overrides only call super, so the toggle behaves like a plain ActionBarDrawerToggle
        // tied to the toolbar.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        // Flips the checked state of the tapped menu item and closes the drawer. Returning true
        // tells NavigationView the selection was handled.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                if (menuItem.isChecked()) menuItem.setChecked(false);
                else menuItem.setChecked(true);
                //Closing drawer on item click
                drawerLayout.closeDrawers();
                return true;
            }
        });

        // Brings the toolbar's drawer indicator in line with the drawer's current open or closed
        // state.
        actionBarDrawerToggle.syncState();
        // Checks row 0 to match the screen loaded next, which is also what position 0 opens in
        // onItemClick.
        menuList.setItemChecked(0, true);
        goToWrapperForVideos();
    }

    /**
     * Shows a non-cancelable dialog with three actions: close, open tutorial videos, or open the
     * test. Both open actions start WrapperActivity with "url" and "title" extras and then dismiss
     * the dialog.
     */
    private void showMyCustomPopup() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.PopupActivity);

        View view = getLayoutInflater().inflate(R.layout.popup_watch_test, null);
        final LinearLayout tutorialTxt = (LinearLayout) view.findViewById(R.id.popup_watch_test_linear_watch_tutorial);
        final TextView testTxt = (TextView) view.findViewById(R.id.popup_watch_test_txt_take_test);
        final ImageView popupCloseBtn = (ImageView) view.findViewById(R.id.popup_btn_close);

        builder.setView(view);
        builder.setCancelable(false);
        // show() builds and displays the dialog in one step. The returned instance is captured by
        // the listeners below so every button can dismiss it.
        final AlertDialog dialog = builder.show();

        popupCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tutorialTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(DashboardActivity.this, WrapperActivity.class);
                in.putExtra("url", getResources().getString(R.string.tutorial_url));
                in.putExtra("title", "Tutorial Videos");
                startActivity(in);
                dialog.dismiss();
            }
        });

        testTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(DashboardActivity.this, WrapperActivity.class);
                // The URL is the test_url string resource followed by the user ID and a fixed path
                // segment, the same as in goToWrapperForTest.
                in.putExtra("url", getResources().getString(R.string.test_url) + App.getUserID() + "/YOUR_TEST_TOKEN");
                in.putExtra("title", "Test");
                startActivity(in);
                dialog.dismiss();
            }
        });
    }

    /**
     * Replaces whatever is in the frame and adds no back-stack entry, so Back from here goes to
     * the exit logic in onBackPressed.
     */
    private void loadCoursesFragment() {
        Fragment fragment = new CoursesFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Requests the slot-2 popup ad and caches its link and image URL for onFragmentChanged.
     * Nothing is shown at this point.
     */
    public void getPopupAds() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", API.GET_POPUP_ADS);
        params.put("key", API.API_KEY);
        params.put("slot", "2");

        new Controller(this, params, "", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String result) {
                // Only the first array element is read. If it lacks adv_title, the slot-two fields
                // are left unchanged. Example: [{adv_title:T, link:L,
                // popup_advertise_image:[U1,U2]}] stores L and U1.
                if (result != null) {
                    try {
                        JSONArray dataArray = new JSONArray(result);
                        JSONObject mainDataObject = dataArray.getJSONObject(0);

                        if (mainDataObject.has("adv_title")) {
                            adLinkForSlotTwo = mainDataObject.getString("link");

                            JSONArray adImageArray = mainDataObject.getJSONArray("popup_advertise_image");
                            adImageUrlForSlotTwo = adImageArray.getString(0);
                        }
                    } catch (JSONException e) {
                        // Parse errors, including an empty array or a missing link or image key,
                        // are only logged, and the fields keep their earlier values.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Requests banner texts and joins them into the toolbar title. The selected state it sets is
     * what a marquee-ellipsized TextView needs before it scrolls.
     */
    private void getScrollingAds() {

        HashMap<String,String> params=new HashMap<>();
        params.put("url",API.GET_SCROLLING_ADS);
        params.put("key",API.API_KEY);
        new Controller(this,params, "", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String result) {
                if(result != null) {
                    try {
                        JSONArray adsArray =new JSONArray(result);

                        // A first object that carries scrolling_advertise is treated as the
                        // no-banner case: the title is cleared, the selected state is removed, and
                        // no text is read.
                        if(adsArray.getJSONObject(0).has("scrolling_advertise")) {
                            headingTextView.setText("");
                            headingTextView.setSelected(false);
                            return;
                        }
                        else {
                            // Appends to the existing value of ad. Example: texts "A" and "B" on
                            // an empty ad give " | A | B". A second run of this method would
                            // append to that result.
                            for (int i = 0; i < adsArray.length(); i++) {
                                JSONObject adObject = adsArray.getJSONObject(i);
                                ad = ad + " | "+ adObject.getString("advertise_text");
                                // Set on every pass, so the title ends up showing the full joined
                                // string after the last ad.
                                headingTextView.setText(ad);
                                headingTextView.setSelected(true);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Pairs name i with icon i from the two resource arrays. -1 is used as the icon when entry i
     * isn't a resource, and the resulting list backs the drawer adapter.
     */
    private void getNavigationItems() {
        navigationItemList = new ArrayList<>();

        for (int i = 0; i < navigationNames.length; i++)
            navigationItemList.add(new NavigationItemBean(navigationNames[i], navigationIcons.getResourceId(i, -1)));

        adapter = new NavigationListAdapter(this, navigationItemList);
        menuList.setAdapter(adapter);
    }

    /**
     * Positions follow the order of R.array.nav_items, so reordering that array changes what each
     * row does. Any position outside 0–10 only closes the drawer.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.setSelected(true);
        drawerLayout.closeDrawers();
        switch (position) {
            case 0:
                goToWrapperForVideos();
                break;
            case 1:
                loadMyProfilefragment();
                break;
            case 2:
                loadShortlistFragment();
                break;
            case 3:
                loadEntranceExamUpdates();
                break;
            case 4:
                loadNoticeFragment();
                break;
            case 5:
                showAskExpertForm();
                break;
            case 6:
                showShareOption();
                break;
            case 7:
                loadCoursesFragment();
                break;
            case 8:
                goToWrapperForTest();
                break;
            case 9:
                loadHelplineFragment();
                break;
            case 10:
                doLogout();
                break;
        }
    }

    /**
     * The initial screen and drawer position 0. It replaces the frame content under TAG_FRAGMENT
     * without a back-stack entry, which is how onBackPressed later finds it.
     */
    private void goToWrapperForVideos() {
        WatchAndLearnFragment fragment = new WatchAndLearnFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment, TAG_FRAGMENT);
        fragmentTransaction.commit();
    }

    /**
     * Opens the test in WrapperActivity. The frame content stays as it was underneath.
     */
    private void goToWrapperForTest() {
        Intent in = new Intent(this, WrapperActivity.class);
        in.putExtra("url", getResources().getString(R.string.test_url) + App.getUserID() + "/YOUR_TEST_TOKEN");
        in.putExtra("title", "Test");
        startActivity(in);
    }

    /**
     * Like the other menu loaders, this replaces the frame content without adding a back-stack
     * entry.
     */
    private void showAskExpertForm() {

        Fragment fragment = new AskExpertFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.commit();
    }

    private void loadMyProfilefragment() {
        Fragment fragment = new MyProfileFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.commit();
    }

    private void loadShortlistFragment() {
        Fragment fragment = new ShortListFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.commit();
    }

    private void loadEntranceExamUpdates() {
        Fragment fragment = new EnteranceExamsFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Displays the watch/test dialog and then starts AdActivity with the cached image URL and link
     * as "ad_image" and "ad_link" extras.
     */
    private void showPopupAd(String adImageUrl, String adLink) {
        showMyCustomPopup();
        Intent in = new Intent(DashboardActivity.this, AdActivity.class);
        in.putExtra("ad_image", adImageUrl);
        in.putExtra("ad_link", adLink);
        startActivity(in);
    }

    private void loadNoticeFragment() {
        Fragment fragment = new NoticesFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Fetches a share link and hands it to a system chooser as plain text. A null result does
     * nothing.
     */
    private void showShareOption() {
        HashMap<String, String> param = new HashMap<>();
        param.put("url", API.GET_SHARE_LINK);
        param.put("key", API.API_KEY);

        new Controller(this, param, "Please wait..", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String result) {
                if (result != null) {
                    try {
                        JSONArray dataArray = new JSONArray(result);
                        JSONObject dataObject = dataArray.getJSONObject(0);

                        // getString throws JSONException when a key is absent, so a response
                        // without status or url ends in the catch and no chooser opens.
                        dataObject.getString("status");
                        String shareLink = dataObject.getString("url");

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
                        // createChooser makes the system show the app picker every time under the
                        // "Share via" title, even when a default share app exists.
                        startActivity(Intent.createChooser(shareIntent, "Share via"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void loadHelplineFragment() {
        Fragment fragment = new HelplineFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Clears the session through App, opens LoginActivity, and finishes this activity so Back
     * won't return to the dashboard.
     */
    private void doLogout() {
        App.doLogout();
        Intent i = new Intent(DashboardActivity.this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Stacked detail screens from onFragmentChanged are popped one at a time. Only with an empty
     * back stack does Back reach the watch-and-learn or exit logic.
     */
    @Override
    public void onBackPressed() {
        int fragmentCount = getSupportFragmentManager().getBackStackEntryCount();

        if (fragmentCount > 0) {
            getSupportFragmentManager().popBackStack();
            drawerLayout.closeDrawers();
        } else if (fragmentCount == 0) {

            // replace() removes earlier fragments from the frame, so this is null once another
            // menu screen has been loaded, and the exit dialog is used instead.
            WatchAndLearnFragment fragment = (WatchAndLearnFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
            if (fragment!=null && fragment.isVisible()) {
                // The fragment's own back handling decides whether to ask about quitting. When it
                // returns false, nothing more happens here.
                boolean show = fragment.onBackPressed();
                if (show)
                    askForExit();
            }
            else {
                showErrorDialog("Exit", "Are you sure you want to exit the app?", "Yes");
            }
        }
    }

    /**
     * Warning dialog: "Yes" finishes this activity and "No" only closes the dialog.
     */
    private void askForExit() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Quit?")
                .setContentText("Are you sure you want to quit this section ?")
                .setConfirmText("Yes")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        finish();
                    }
                })
                .showCancelButton(true)
                .setCancelText("No")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    /**
     * Error-styled confirmation with the given title, message and confirm label. Confirming
     * finishes the activity; the cancel button is always labelled "No" and only dismisses.
     */
    private void showErrorDialog(String title, String message, String positiveLabel) {
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText(title)
                .setContentText(message).setConfirmText(positiveLabel).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                finish();
            }
        }).showCancelButton(true).setCancelText("No").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        }).show();
    }

    /**
     * Routes a fragment's request to a stacked screen by exact name match, passing paramName and
     * paramValue as the "param_name" and "param_value" arguments. fragmentName must be non-null
     * because equals is called on it, and unknown names do nothing.
     */
    @Override
    public void onFragmentChanged(String fragmentName, String paramName, String paramValue) {
        if (fragmentName.equals("College List")) {

            Bundle bundle = new Bundle();
            bundle.putString("param_name", paramName);
            bundle.putString("param_value", paramValue);

            Fragment fragment = new CollegeListFragment();
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // add() places the new screen over the current content instead of replacing it, and
            // the named back-stack entry lets Back remove only this layer.
            fragmentTransaction.add(R.id.frame, fragment);
            fragmentTransaction.addToBackStack("college_list");
            fragmentTransaction.commit();

        } else if (fragmentName.equals("College Details")) {

            // The cached slot-2 popup ad is shown before the details screen is stacked, but only
            // if getPopupAds has already stored an image URL.
            if (adImageUrlForSlotTwo != null && !TextUtils.isEmpty(adImageUrlForSlotTwo))
                showPopupAd(adImageUrlForSlotTwo, adLinkForSlotTwo);

            Bundle bundle = new Bundle();
            bundle.putString("param_name", paramName);
            bundle.putString("param_value", paramValue);

            Fragment fragment = new CollegeDetailsFragment();
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.frame, fragment);
            fragmentTransaction.addToBackStack("college_details");
            fragmentTransaction.commit();

        } else if (fragmentName.equals("User Reviews")) {

            Bundle bundle = new Bundle();
            bundle.putString("param_name", paramName);
            bundle.putString("param_value", paramValue);

            Fragment fragment = new UserReviewsFragment();
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.frame, fragment);
            fragmentTransaction.addToBackStack("user_reviews");
            fragmentTransaction.commit();

        } else if (fragmentName.equals("Apply Fragment")) {

            Bundle bundle = new Bundle();
            bundle.putString("param_name", paramName);
            bundle.putString("param_value", paramValue);

            Fragment fragment = new ApplyFragment();
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.frame, fragment);
            fragmentTransaction.addToBackStack("apply_fragment");
            fragmentTransaction.commit();
        } else if (fragmentName.equals("Update Profile Fragment")) {

            // Each branch follows the same pattern: bundle the two parameters, add the fragment
            // over the frame, and push a back-stack entry named after the screen.
            Bundle bundle = new Bundle();
            bundle.putString("param_name", paramName);
            bundle.putString("param_value", paramValue);

            Fragment fragment = new UpdateProfileFragment();
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.frame, fragment);
            fragmentTransaction.addToBackStack("update_profile_fragment");
            fragmentTransaction.commit();
        } else if (fragmentName.equals("Entrance Exam")) {
            Bundle bundle = new Bundle();
            bundle.putString("param_name", paramName);
            bundle.putString("param_value", paramValue);

            Fragment fragment = new EnteranceExamsFragment();
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.frame, fragment);
            fragmentTransaction.addToBackStack("entrance_exam");
            fragmentTransaction.commit();
        }
    }

    /**
     * Refreshes the drawer header after a profile change. The avatar is reloaded only when a
     * non-empty URL is given, while name and number are always overwritten.
     */
    @Override
    public void onProfilePictureUpdated(String userName, String number, String userAvatar) {
        if (userAvatar != null && !TextUtils.isEmpty(userAvatar))
            Picasso.with(this).load(userAvatar).into(navigationHeaderProfilePic);
        navigationHeaderUsername.setText(userName);
        navigationHeaderMobile.setText(number);
    }

    @Override
    public void doPopBack() {
        getSupportFragmentManager().popBackStack();
    }
}
