/*
 * Lists the user's shortlisted colleges and opens a college's details when a row is tapped.
 * Loading starts from a Runnable posted to the SwipeRefreshLayout, which turns on the spinner and
 * sends the request. Pull-to-refresh sends the same request, and this fragment receives every
 * reply in onTaskCompleted. A reply either replaces collegeList and the adapter, or goes through
 * updateUI to hide the list and show a message in the empty view.
 */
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
import com.synetor.adapter.CollegeListAdapter;
import com.synetor.bean.CollegeBean;
import com.synetor.utils.API;
import com.synetor.utils.ApplicationContextHolder;
import com.synetor.utils.AsyncTaskCompleteListener;
import com.synetor.utils.Controller;
import com.synetor.utils.FragmentChangeListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortListFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AsyncTaskCompleteListener {

    private ListView shortListListview;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ApplicationContextHolder App;
    private ArrayList<CollegeBean> collegeList;
    private CollegeListAdapter adapter;
    private TextView emptyView;
    private FragmentChangeListener listener;

    public ShortListFragment(){
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_user_short_listed_college_list, container, false);

        App = ApplicationContextHolder.getAppInstance();
        listener = (FragmentChangeListener) getActivity();
        initView(mView);
        return mView;
    }

    private void initView(View mView) {
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(this);
        shortListListview = (ListView) mView.findViewById(R.id.user_short_list_college_list);
        emptyView = (TextView) mView.findViewById(R.id.empty_view);

        shortListListview.setOnItemClickListener(this);

        // Posting runs the first load from the view's message queue after onCreateView has
        // returned the view, and turns the spinner on before the request goes out.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchAllColleges();
            }
        });
    }

    private void fetchAllColleges() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", API.GET_USER_SHORTLISTED_COLLEGES);
        params.put("key", API.API_KEY);
        params.put("uid", App.getUserID());
        new Controller(getActivity(), params, "", this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The keys and values are passed as two matching comma-joined strings. For example, keys
        // "college_id,course_id" with values "12,3" open college 12 for course 3.
        listener.onFragmentChanged("College Details", "college_id,course_id", collegeList.get(position).getCollegeId() + "," + collegeList.get(position).getCourse_id());

        // clearChoices drops the tapped row's checked state, and notifyDataSetChanged redraws the
        // rows.
        shortListListview.clearChoices();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        fetchAllColleges();
    }

    @Override
    public void onTaskCompleted(String s) {
        if (s != null) {
            try {
                JSONArray jsonArray = new JSONArray(s);
                if (jsonArray.length() > 0) {
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject.has("message")) {
                        updateUI(jsonObject.getString("message"));
                    } else {
                        collegeList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            collegeList.add(new CollegeBean(object.getString("college_id"),object.getString("course_id"), object.getString("college_name"),
                                                            object.getString("location"), object.getString("logo")));
                        }
                        adapter = new CollegeListAdapter(getActivity(), collegeList);
                        shortListListview.setAdapter(adapter);
                        // A load after a message shows the list again.
                        shortListListview.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);

                        swipeRefreshLayout.setRefreshing(false);
                        // Once a list has loaded, pull-to-refresh stays off for the life of this
                        // view. Refreshing remains possible only while a message or error is
                        // shown.
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
                updateUI("Opps! Something went wrong.");
            }
            // Stops the spinner on every non-null path, including the message and empty-array
            // cases above that do not stop it.
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // The request failed.
            swipeRefreshLayout.setRefreshing(false);
            updateUI("Opps! Something went wrong.");
        }
    }

    /**
     * Replaces the list with the empty view showing the given text. A later successful load brings
     * the list back.
     */
    private void updateUI(String s) {
        shortListListview.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(s);
    }
}
