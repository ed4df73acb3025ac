/*
 * Shows a list of reviews loaded from the server, filtered by one name/value pair passed in the
 * fragment arguments. onCreateView reads that pair and calls initView, which wires the views and
 * posts the first load, and pull-to-refresh calls the same fetchAllReviews. fetchAllReviews hands
 * a form map to Controller, and the reply arrives in onTaskCompleted, which either fills the
 * ListView or shows text through updateUI. The view fields are set in initView and used by these
 * callbacks, so no load may start before initView has assigned them.
 */
package com.synetor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.synetor.R;
import com.synetor.adapter.ReviewListAdapter;
import com.synetor.bean.UserReviewBean;
import com.synetor.utils.API;
import com.synetor.utils.ApplicationContextHolder;
import com.synetor.utils.AsyncTaskCompleteListener;
import com.synetor.utils.Controller;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserReviewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AsyncTaskCompleteListener {
    private ApplicationContextHolder App;

    private ArrayList<UserReviewBean> reviewList;
    private ReviewListAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView reviewListView;
    private TextView emptyView;

    /**
     * Read from the arguments "param_name" and "param_value" and sent as one extra form field, so
     * a pair "a" and "5" posts a=5.
     */
    private String paramName, paramValue;

    public UserReviewsFragment() {
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_reviews, container, false);

        // Static instance published by the Application constructor, used here only to read the
        // stored user id.
        App = ApplicationContextHolder.getAppInstance();

        if (getArguments() != null) {
            paramName = getArguments().getString("param_name");
            paramValue = getArguments().getString("param_value");
        }

        initView(view);

        return view;
    }

    private void initView(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(this);
        reviewListView = (ListView) view.findViewById(R.id.user_review_list);
        emptyView = (TextView) view.findViewById(R.id.empty_view);

        // Posting runs the first load after the view is attached and laid out, so the spinner set
        // by setRefreshing(true) is visible; because it calls fetchAllReviews, the view fields
        // above must already be assigned.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchAllReviews();
            }
        });
    }

    private void fetchAllReviews(){
        HashMap<String, String> info = new HashMap<>();

        info.put("url", API.GET_ALL_REVIEWS);
        info.put("key", API.API_KEY);
        info.put("uid", App.getUserID());
        // With the example pair the map holds url, key, uid and a; Controller drops url before
        // posting the rest.
        info.put(paramName, paramValue);

        // Controller starts the request itself. The result comes back through onTaskCompleted, as
        // null when the request fails.
        new Controller(getActivity(), info, "", this);
    }

    @Override
    public void onRefresh() {
        fetchAllReviews();
    }

    @Override
    public void onTaskCompleted(String response) {
        // The reply is a JSON array: an empty array changes no views, a first element holding
        // review_details_data is treated as a message, and otherwise every element becomes one
        // review row.
        if (response != null) {
            try {
                JSONArray data = new JSONArray(response);
                if (data.length() > 0) {
                    JSONObject responseObject = data.getJSONObject(0);
                    if(responseObject.has("review_details_data")){
                        // Only the first element is checked, so its text replaces the list even
                        // when more elements follow it.
                        updateUI(responseObject.getString("review_details_data"));
                    } else {
                        reviewList = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject reviewItem= data.getJSONObject(i);

                            // Each element needs all five keys; a missing one throws
                            // JSONException, and the catch below shows the error text instead of a
                            // partly built list.
                            reviewList.add(new UserReviewBean(reviewItem.getString("user_name"),
                                                                reviewItem.getString("photo"),
                                                                reviewItem.getString("rating"),
                                                                reviewItem.getString("review"),
                                                                reviewItem.getString("review_date_time")));
                        }

                        adapter = new ReviewListAdapter(getActivity(), reviewList);
                        reviewListView.setAdapter(adapter);
                        // A load after a message shows the list again.
                        reviewListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
                updateUI("Opps! Something went wrong.");
            }
            // Reached on every non-null path, including the empty array, so the spinner stops once
            // any reply arrives.
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // The request failed.
            swipeRefreshLayout.setRefreshing(false);
            updateUI("Opps! Something went wrong.");
        }
    }

    /**
     * Hides the list and shows the message in its place; a later successful load reverses both.
     */
    private void updateUI(String message){
        reviewListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(message);
    }
}
