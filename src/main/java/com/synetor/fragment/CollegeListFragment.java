/*
 * Lists the colleges the server returns for one filter pair given as arguments, and opens a
 * college's details when a row is tapped. initView posts the first load onto the swipe layout,
 * onRefresh repeats it, and onTaskCompleted either fills the list through CollegeListAdapter or
 * swaps it for a message through updateUI. Once a list loads, swipe-to-refresh is switched off, so
 * a refresh is possible only while no list has been shown. On a tap the filter value is joined
 * with the college id into the two-pair form that the details screen splits apart.
 */
package com.synetor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synetor.R;
import com.synetor.adapter.CollegeListAdapter;
import com.synetor.bean.CollegeBean;
import com.synetor.utils.API;
import com.synetor.utils.AsyncTaskCompleteListener;
import com.synetor.utils.Controller;
import com.synetor.utils.FragmentChangeListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollegeListFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AsyncTaskCompleteListener {

    private ListView collegeListView;
    private TextView emptyView;
    private ImageView headerImageView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<CollegeBean> collegeList;
    private CollegeListAdapter adapter;
    private FragmentChangeListener listener;
    private String paramName, paramValue;

    public CollegeListFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_college_list, container, false);
        // The host activity must implement FragmentChangeListener, or this cast throws
        // ClassCastException.
        listener = (FragmentChangeListener) getActivity();

        if (getArguments()!=null){
            paramName = getArguments().getString("param_name");
            paramValue = getArguments().getString("param_value");
        }

        initView(view);
        return view;
    }


    private void initView(View view){
        headerImageView = (ImageView) view.findViewById(R.id.college_list_txt_title);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(this);

        collegeListView = (ListView) view.findViewById(R.id.college_list_listview_colleges);
        emptyView = (TextView) view.findViewById(R.id.empty_view);

        collegeListView.setOnItemClickListener(this);

        /*fetch all college list*/
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);

                fetchAllColleges();
            }
        });
    }

    private void fetchAllColleges(){
        HashMap<String,String> params = new HashMap<>();
        params.put("url", API.BROWSE_COLLEGES_BASED_ON_COURSES);
        params.put("key", API.API_KEY);

        // Exactly one filter pair is sent, taken as-is from the arguments.
        params.put(paramName,paramValue);

        // The progress text is empty; the swipe spinner turned on above marks the load.
        new Controller(getActivity(), params, "", this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Builds the pairs that CollegeDetailsFragment splits on commas: college "42" with
        // paramValue "7" gives "college_id,course_id" and "42,7". The second name is always
        // course_id whatever paramName was, and paramValue must contain no comma.
        listener.onFragmentChanged("College Details","college_id,course_id",collegeList.get(position).getCollegeId()+","+paramValue);
        // Clearing the choice and refreshing the adapter drops the row's selected state for when
        // the user comes back.
        collegeListView.clearChoices();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Fetching data from server
        fetchAllColleges();
    }

    @Override
    public void onTaskCompleted(String result) {
        // Only the first object is inspected: a "message" key replaces the list with that text,
        // and otherwise its college_list_details array fills the list. An empty college array
        // leaves the screen as it was, apart from stopping the spinner.
        if (result!=null){
            /*parse data*/
            try {
                JSONArray jsonArray = new JSONArray(result);
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject jo = jsonArray.getJSONObject(0);         // for error
                    if (jo.has("message")) {
                        updateUI(jo.getString("message"));
                    }else {

                        // for success
                        JSONArray collegeArray = jo.getJSONArray("college_list_details");
                        if (collegeArray != null && collegeArray.length() > 0) {
                            collegeList = new ArrayList<>();
                            for (int i=0; i<collegeArray.length(); i++){
                                JSONObject jsonObject = collegeArray.getJSONObject(i);
                                // Each row needs college_id, college_name, location and logo; a
                                // missing key throws JSONException and leads to the generic
                                // message. The second constructor argument is left empty.
                                collegeList.add(new CollegeBean(jsonObject.getString("college_id"),"",jsonObject.getString("college_name"),jsonObject.getString("location"),jsonObject.getString("logo")));
                            }

                            // Every successful load replaces the old adapter with a new one.
                            adapter = new CollegeListAdapter(getActivity(), collegeList);
                            collegeListView.setAdapter(adapter);
                            // A load after an error shows the list and header again.
                            collegeListView.setVisibility(View.VISIBLE);
                            headerImageView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            swipeRefreshLayout.setEnabled(false);           // disable swipe to refresh once the list is loaded
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
                updateUI("Opps! Something went wrong.");
            }
            // Stops the spinner on every non-null result, whichever branch ran.
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // The request failed.
            swipeRefreshLayout.setRefreshing(false);
            updateUI("Opps! Something went wrong.");
        }
    }

    /**
     * The header is hidden along with the list, so only the message remains.
     */
    private void updateUI(String message){
        collegeListView.setVisibility(View.GONE);
        headerImageView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(message);
    }
}
