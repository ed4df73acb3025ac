package com.synetor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synetor.R;
import com.synetor.adapter.CourseListAdapter;
import com.synetor.bean.CourseBean;
import com.synetor.utils.API;
import com.synetor.utils.AsyncTaskCompleteListener;
import com.synetor.utils.Controller;
import com.synetor.utils.FragmentChangeListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 1.Courses fragment will display list of course.
* 2.It will fetch list of course and display it using list view.
* 3.It will implement onItemClickListener, to get the clicked course id.
* 4.On clicking it will use listener to change the fragment to college list.
* 5.Here we have used onRefresh and also pull to refresh is implemented.
* */

public class CoursesFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AsyncTaskCompleteListener {
    private ListView courseListView;
    private TextView emptyView;
    private FragmentChangeListener listener;
    private CourseListAdapter adapter;

    private ArrayList<CourseBean> courseList;
    private SwipeRefreshLayout swipeRefreshLayout;

    // Required empty public constructor
    public CoursesFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_courses, container, false);
        // The hosting activity must implement FragmentChangeListener, or this cast throws
        // ClassCastException when the view is created.
        listener = (FragmentChangeListener) getActivity();
        initView(rootView);
        return rootView;
    }

    //Method for initialize the layout
    private void initView(View rootView) {
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(this);
        courseListView = rootView.findViewById(R.id.courses_listview_course_list);
        emptyView = rootView.findViewById(R.id.empty_view);
        courseListView.setOnItemClickListener(this);
        // Posting to the layout runs the first load after view setup on the UI thread, so the
        // spinner is switched on just before that fetch starts.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

                swipeRefreshLayout.setRefreshing(true);
                fetchAllCourses();
            }
        });
    }

    //Method for hit the api and fetch the list of courses
    private void fetchAllCourses() {
        HashMap<String, String> requestDataHashMap = new HashMap<>();
        requestDataHashMap.put("url", API.BROWSE_COURSES);
        requestDataHashMap.put("key", API.API_KEY);
        // A new Controller is built for every fetch, and the result comes back through
        // onTaskCompleted on this fragment.
        new Controller(getActivity(), requestDataHashMap, "", CoursesFragment.this);

    }

    //Method for listen click event for each course.
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //Using fragment change listener interface calling on item click listener
        listener.onFragmentChanged("College List", "courses_id",
                courseList.get(i).getId());
        //Unchecking course list item
        courseListView.clearChoices();
        //Notifying Adapter
        adapter.notifyDataSetChanged();
    }

    //Implementing listener method
    @Override
    public void onRefresh() {
        // initiate data on refresh
        fetchAllCourses();
    }

    //Implementing listener method, which will update the UI on result from API hit.
    @Override
    public void onTaskCompleted(String response) {
        // A null response means the request failed; it stops the indicator and shows the error.
        if (response != null) {
            try {
                //Response is Json Array, trying to convert it into  Json Object
                JSONArray jsonArray = new JSONArray(response);
                //If array length is greater than zero
                if (jsonArray.length() > 0) {
                    //We are getting the error message from server using 0th position
                    JSONObject msgObject = jsonArray.getJSONObject(0);
                    //If array has key as message, it will update the UI to show error.
                    if (msgObject.has("message")) {
                        // If the first element has "message", the whole response is treated as an
                        // error and the other elements are ignored. An empty array changes
                        // nothing.
                        updateUI(msgObject.getString("message"));
                    } else {//Else we will separate the data from response and fill in the list
                        // courseList is replaced on each successful load. Every element must have
                        // "id" and "course_name", or a JSONException sends it to the error message
                        // and nothing is bound.
                        courseList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject courseObject = jsonArray.getJSONObject(i);
                            courseList.add(new CourseBean(courseObject.getString("id"),
                                    courseObject.getString("course_name")));
                        }
                        //Binding course list adapter
                        adapter = new CourseListAdapter(getActivity(), courseList);
                        // onItemClick reads courseList by position, so the adapter must be built
                        // from this same list.
                        courseListView.setAdapter(adapter);
                        // A load after an error shows the list again.
                        courseListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        //Setting swipe refresh false and disabled
                        swipeRefreshLayout.setRefreshing(false);
                        // Once a list is shown, pull-to-refresh is disabled, so onRefresh can only
                        // fire before the first successful load.
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            } catch (JSONException e) { //If anything goes wrong in this process, UI will update with default message.
                e.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
                updateUI("Opps! Something went wrong.");
            }
            //Stopping the refresh indicator
            swipeRefreshLayout.setRefreshing(false);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            updateUI("Opps! Something went wrong.");
        }
    }

    //Method for updating the UI, if anything goes wrong
    private void updateUI(String message) {
        // A later successful load makes the list visible again.
        courseListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(message);
    }
}
