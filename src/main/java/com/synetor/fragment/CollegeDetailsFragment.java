/*
 * Shows one college's details and lets the user shortlist it, apply, rate it or read its reviews.
 * onCreateView reads two comma-separated argument strings, and initView wires every view and at
 * once requests the details. onTaskCompleted either shows the server's message in place of the
 * content or fills the views through updateUI. The college id from that reply is kept in collegeId
 * for the reviews, apply and rating actions, while shortlisting resends the original argument
 * pairs. Screen changes go through the host activity's FragmentChangeListener, and the applied
 * flag and apply button are static, so all instances share them.
 */
package com.synetor.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import at.blogc.android.views.ExpandableTextView;

import com.synetor.R;
import com.synetor.activity.PhotoSliderActivity;
import com.synetor.adapter.FeaturedPhotosAdapter;
import com.synetor.bean.CollegeBean;
import com.synetor.utils.API;
import com.synetor.utils.ApplicationContextHolder;
import com.synetor.utils.AsyncTaskCompleteListener;
import com.synetor.utils.Controller;
import com.synetor.utils.FragmentChangeListener;
import com.synetor.utils.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollegeDetailsFragment extends Fragment implements  AsyncTaskCompleteListener, View.OnClickListener {

    private ScrollView mainScrollView;
    private TextView collegeNameTextView, collegeLocationTextView, emptyView;
    private ExpandableTextView detailsTextView, addressTextView, courseFeesTextView,courseListTextView,placementTextView;
    private Button addToChoiceListButton,rateButton, entranceExamButton;
    /**
     * Public and static, so the button of the most recently created view is reachable from other
     * classes; updateUI only ever makes it visible or greys it.
     */
    public static Button applyButton;
    private RatingBar ratingBar;
    private ImageView collegeLogoImageView, detailsImageView, addressImageView, placementImageView;
    private RecyclerView photosRecyclerView;
    private static RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private ArrayList<CollegeBean> collegeList;
    private ApplicationContextHolder App;
    private FragmentChangeListener listener;
    private String paramName, paramValue, collegeId;
    /**
     * Set from the reply's user_applied field and read by doApplyForThisCollege; because it is
     * static it keeps the value from the last college loaded.
     */
    public static boolean isApplied;

    /**
     * Start angle of the arrow being turned, read from that arrow before each turn.
     */
    int rotationAngle = 0;


    public CollegeDetailsFragment() {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_college_details, container, false);
        // The host activity must implement FragmentChangeListener, otherwise this cast throws
        // ClassCastException.
        listener = (FragmentChangeListener) getActivity();
        App = ApplicationContextHolder.getAppInstance();
        // Both arguments are required: fetchCollegeDetails splits them, so without arguments the
        // fields stay null and the request can't be built.
        if (getArguments()!=null){
            paramName = getArguments().getString("param_name");
            paramValue = getArguments().getString("param_value");
        }
        initView(view);
        return  view;
    }


    private void initView(View view){

        photosRecyclerView = (RecyclerView) view.findViewById(R.id.college_details__recycler_photos);
        collegeLogoImageView = (ImageView) view.findViewById(R.id.college_details_img_college_logo);

        collegeNameTextView = (TextView) view.findViewById(R.id.college_details_txt_college_name);
        collegeLocationTextView = (TextView) view.findViewById(R.id.college_details_txt_college_location);
        detailsTextView = (ExpandableTextView) view.findViewById(R.id.college_details_txt_details);
        addressTextView = (ExpandableTextView) view.findViewById(R.id.college_details_txt_address);
        courseFeesTextView = (ExpandableTextView) view.findViewById(R.id.college_details_txt_course_fees);
        courseListTextView = (ExpandableTextView) view.findViewById(R.id.college_details_txt_course_list);
        placementTextView = (ExpandableTextView) view.findViewById(R.id.college_details_txt_placements);

        detailsImageView = (ImageView) view.findViewById(R.id.college_details_img_details);
        addressImageView = (ImageView) view.findViewById(R.id.college_details_img_address);
        placementImageView = (ImageView) view.findViewById(R.id.college_details_img_placements);

        addToChoiceListButton = (Button) view.findViewById(R.id.college_details_btn_add_to_choice_list);
        applyButton = (Button) view.findViewById(R.id.college_details_btn_apply_now);
        rateButton = (Button) view.findViewById(R.id.college_details_btn_rate_this_college);
        entranceExamButton = (Button) view.findViewById(R.id.college_details_btn_entrance_exam);

        ratingBar = (RatingBar) view.findViewById(R.id.college_details_rating_bar);
        ratingBar.setOnClickListener(this);

        emptyView = (TextView) view.findViewById(R.id.empty_view);
        mainScrollView = (ScrollView) view.findViewById(R.id.college_details_scrollview);

        // Photos scroll horizontally in a single row.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        photosRecyclerView.setLayoutManager(layoutManager);
        photosRecyclerView.setItemAnimator(new DefaultItemAnimator());

        addToChoiceListButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        entranceExamButton.setOnClickListener(this);

        // Returning true consumes every touch, so the bar never takes input and only shows the
        // fetched rating; lifting the finger opens the reviews screen for collegeId, which is null
        // until the details have loaded.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showUserRatings();
                }
                return true;
            }
        });


        // Each expandable section overshoots slightly as it opens or closes.
        detailsTextView.setExpandInterpolator(new OvershootInterpolator());
        detailsTextView.setCollapseInterpolator(new OvershootInterpolator());
        addressTextView.setExpandInterpolator(new OvershootInterpolator());
        addressTextView.setCollapseInterpolator(new OvershootInterpolator());
        courseFeesTextView.setExpandInterpolator(new OvershootInterpolator());
        courseFeesTextView.setCollapseInterpolator(new OvershootInterpolator());
        courseListTextView.setExpandInterpolator(new OvershootInterpolator());
        courseListTextView.setCollapseInterpolator(new OvershootInterpolator());
        placementTextView.setExpandInterpolator(new OvershootInterpolator());
        placementTextView.setCollapseInterpolator(new OvershootInterpolator());

        // The text and the arrow of the details, address and placement sections go to one handler;
        // course fees and course list register only their text.
        detailsTextView.setOnClickListener(this);
        addressTextView.setOnClickListener(this);
        courseFeesTextView.setOnClickListener(this);
        courseListTextView.setOnClickListener(this);
        placementTextView.setOnClickListener(this);
        detailsImageView.setOnClickListener(this);
        addressImageView.setOnClickListener(this);
        placementImageView.setOnClickListener(this);


        // The details are requested only after every field above is assigned, because the callback
        // writes to those views.
        fetchCollegeDetails();
    }


    private void fetchCollegeDetails(){
        // paramName and paramValue each hold two comma-separated entries
        String[] keys = paramName.split(",");
        // For example the list screen passes "college_id,course_id" and "42,7", giving the pairs
        // college_id=42 and course_id=7; only the first two entries are used, and fewer than two
        // throws ArrayIndexOutOfBoundsException.
        String[] values = paramValue.split(",");

        HashMap<String,String> params = new HashMap<>();
        params.put("url", API.GET_COLLEGES_DETAILS);
        params.put("key", API.API_KEY);
        params.put("user_id",App.getUserID());
        params.put(keys[0],values[0]);
        params.put(keys[1],values[1]);
        new Controller(getActivity(),params,"Getting college details....",this);
    }


    @Override
    public void onTaskCompleted(String result) {
        // A null result leaves the screen unchanged. Otherwise only the first object of the array
        // is read, and a "message" key marks an error answer whose text replaces the content.
        if (result!=null){
            /*parse data*/
            try {
                JSONArray jsonArray = new JSONArray(result);
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject jo = jsonArray.getJSONObject(0);         // for error
                    if (jo.has("message")) {
                        hideUI(jo.getString("message"));
                    }else {

                        ArrayList<String> image_url_list = new ArrayList<>();

                        // for success
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        // Every field is read with getString or getJSONArray, so one missing key
                        // throws JSONException and the catch below shows the generic message
                        // instead of a half-filled page.
                        String logo_url = jsonObject.getString("logo");
                        // Kept for the reviews, apply and rating actions; it stays null until a
                        // reply gets this far.
                        collegeId = jsonObject.getString("college_id");
                        String college_name = jsonObject.getString("college_name");
                        String location = jsonObject.getString("location");
                        String rating = jsonObject.getString("rating");
                        String details = jsonObject.getString("details");
                        String address = jsonObject.getString("address");
                        String course_fees = jsonObject.getString("course_fees");
                        String course_list = jsonObject.getString("course_list");
                        String placements = jsonObject.getString("placements");
                        String show_apply_button = jsonObject.getString("show_apply_button");
                        String user_applied = jsonObject.getString("user_applied");
                        // Compared without case, so "TRUE" also counts; any other text, including
                        // "1", means not applied.
                        if (user_applied.equalsIgnoreCase("true")){
                            isApplied = true;
                        }else {
                            isApplied = false;
                        }
                        // Image URLs are copied in order into one list that the photo adapter and
                        // the slider screen share.
                        JSONArray college_images = jsonObject.getJSONArray("college_images");
                        if (college_images !=null && college_images.length() > 0){
                            for (int i=0; i<college_images.length(); i++){
                                String curr_url = (String) college_images.get(i);
                                image_url_list.add(curr_url);
                            }
                        }

                        updateUI(logo_url, college_name,location,rating,details,address,course_fees,course_list,placements,image_url_list, show_apply_button,user_applied);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                hideUI("Opps! Something went wrong.");
            }
        }
    }

    private void hideUI(String message){
        mainScrollView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(message);
    }

    private void updateUI(String logoUrl, String collegeName, String location, String rating, String details, String address, String courseFees,String courseList, String placements, final ArrayList<String> imageUrlList, String showButton, String userApplied){
        // The button appears if the server allows applying or if the user already applied; in the
        // second case it gets the disabled background but still takes clicks, which
        // doApplyForThisCollege answers with a toast.
        if (showButton.equalsIgnoreCase("true")){
            applyButton.setVisibility(View.VISIBLE);
        }

        if (userApplied.equalsIgnoreCase("true")){
            applyButton.setVisibility(View.VISIBLE);
            applyButton.setBackgroundResource(R.drawable.button_background_disabled);
        }

        // fit() scales the logo to the size of the image view.
        Picasso.with(getActivity()).load(logoUrl).fit().into(collegeLogoImageView);
        collegeNameTextView.setText(collegeName);
        // The location is underlined by wrapping it in <u> and parsing it as HTML, so any markup
        // in the location text is interpreted too.
        collegeLocationTextView.setText(Html.fromHtml("<u>"+location+"</u>"));
        detailsTextView.setText(details);
        addressTextView.setText(address);
        courseFeesTextView.setText(courseFees);
        courseListTextView.setText(courseList);
        placementTextView.setText(placements);
        // A rating that is empty or not a number, as for a college without ratings, shows no stars.
        try {
            ratingBar.setRating(Float.parseFloat(rating));
        } catch (NumberFormatException e) {
            ratingBar.setRating(0);
        }

        // Tapping a photo opens the slider with the whole list and the tapped index; for example
        // position 2 starts on the third photo.
        adapter = new FeaturedPhotosAdapter(getActivity(), imageUrlList, new OnItemClickListener() {
            @Override
            public void onItemClick(int position, String url) {
                Intent intent = new Intent(getActivity(), PhotoSliderActivity.class);
                intent.putStringArrayListExtra("photos", imageUrlList);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        photosRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Details, address and placements toggle and turn their arrow whether the text or the
        // arrow is tapped; course fees and course list have no arrow and only toggle.
        switch (v.getId()){
            case R.id.college_details_btn_add_to_choice_list:
                doAddThisCollegeToShortList();
                break;
            case R.id.college_details_btn_apply_now:
                doApplyForThisCollege();
                break;
            case R.id.college_details_btn_rate_this_college:
                doRateThisCollege();
                break;
            case R.id.college_details_txt_details:
            case R.id.college_details_img_details:
                detailsTextView.toggle();
                rotateView(detailsImageView);
                break;
            case R.id.college_details_txt_address:
            case R.id.college_details_img_address:
                addressTextView.toggle();
                rotateView(addressImageView);
                break;
            case R.id.college_details_txt_course_fees:
                courseFeesTextView.toggle();
                break;
            case R.id.college_details_txt_placements:
            case R.id.college_details_img_placements:
                placementTextView.toggle();
                rotateView(placementImageView);
                break;
            case R.id.college_details_btn_entrance_exam:
                goToEntranceExam();
                break;
            case R.id.college_details_txt_course_list:
                courseListTextView.toggle();
                break;
        }
    }

    private void goToEntranceExam(){
        // Entrance exams take no parameter, so the name and the value are both empty.
        listener.onFragmentChanged("Entrance Exam","","");
    }

    /**
     * Each call turns the view half a turn from its own angle: 0→180, then 180→360, which is 0
     * again.
     */
    private void rotateView(View view){
        // The cast binds before %, so the angle is cut to whole degrees and then wrapped: 360
        // gives 0, and a tap during a running turn at 97.4 degrees gives 97 and turns to 277.
        rotationAngle = (int) view.getRotation() % 360;
        ObjectAnimator animator =  ObjectAnimator.ofFloat(view, "rotation",rotationAngle,rotationAngle+180);
        // Each turn takes half a second.
        animator.setDuration(500);
        animator.start();
    }

    private void showUserRatings(){
        listener.onFragmentChanged("User Reviews","college_id", collegeId);
    }

    /**
     * Sends the same two argument pairs as fetchCollegeDetails but puts the user id under "uid";
     * the first message of the reply is shown as a toast, and a reply that doesn't parse is only
     * logged.
     */
    private void doAddThisCollegeToShortList(){
        String[] keys = paramName.split(",");
        String[] values = paramValue.split(",");

        HashMap<String,String> params = new HashMap<>();
        params.put("url", API.ADD_COLLEGE_TO_SHORTLIST);
        params.put("key", API.API_KEY);
        params.put("uid",App.getUserID());
        params.put(keys[0],values[0]);
        params.put(keys[1],values[1]);
        new Controller(getActivity(), params, "Shortlisting...", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String result) {
                if (result!=null){
            /*parse data*/
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        JSONObject jo = jsonArray.getJSONObject(0);
                        Toast.makeText(getActivity(), jo.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    private void doApplyForThisCollege(){
        // Uses isApplied from the last details reply; before any reply it is false and the apply
        // screen opens.
        if (isApplied){
            Toast.makeText(getActivity(), "You have already applied for this college!",Toast.LENGTH_SHORT).show();
        }else {
            listener.onFragmentChanged("Apply Fragment","college_id", collegeId);
        }
    }

    private void doRateThisCollege(){
        /*open a dialog box*/
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with no parent, because the dialog provides its own container.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialogue_rating,null);

        builder.setView(view);
        builder.setCancelable(true);
        // show() builds and displays the dialog, and the returned reference lets the submit
        // handler close it.
        final AlertDialog dialog = builder.show();

        // This local bar hides the field of the same name, so the rating sent is the one picked in
        // the dialog.
        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.dialog_rate_rating_bar);
        final EditText reviewEditText = (EditText) view.findViewById(R.id.dialog_rate_edt_reviewbox);
        Button submitButton = (Button) view.findViewById(R.id.dialog_rate_btn_submit);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the review is required, and the rating isn't checked; the check uses the
                // trimmed text, but the review is sent untrimmed.
                if (TextUtils.isEmpty(reviewEditText.getText().toString().trim())){
                    reviewEditText.setError("Please write your experience");
                }else {

                    rateThisCollege(ratingBar.getRating(), reviewEditText.getText().toString());

                    // The dialog closes as soon as the request starts, before any reply arrives.
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Sends collegeId, so the details must have loaded first; the rating is sent via
     * String.valueOf, so 3.5 becomes "3.5" and 4 becomes "4.0".
     */
    private void rateThisCollege(float rating, String reviewTxt){
        HashMap<String,String> params = new HashMap<>();
        params.put("url", API.RATE_THIS_COLLEGE);
        params.put("key", API.API_KEY);
        params.put("uid",App.getUserID());
        params.put("college_id",collegeId);
        params.put("rating",String.valueOf(rating));
        params.put("review",reviewTxt);
        new Controller(getActivity(),params,"Updating your ratings...",new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String result) {
                if (result!=null){
                    /*parse data*/
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        JSONObject jo = jsonArray.getJSONObject(0);
                        Toast.makeText(getActivity(), jo.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }
}
