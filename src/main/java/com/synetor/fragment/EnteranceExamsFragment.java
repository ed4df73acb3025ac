package com.synetor.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synetor.R;
import com.synetor.adapter.EnteranceExamListAdapter;
import com.synetor.bean.EnteranceExamBean;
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
 * 1.Entrance exams fragment will display list of entrance exams.
 * 2.It will fetch list of entrance exams and display it using list view.
 * 3.On clicking on any exam item, it will take the user to the related link.
 * 4.Here we have used onRefresh and also pull to refresh is implemented.
 * */

public class EnteranceExamsFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AsyncTaskCompleteListener {
    private ListView examsListView;
    private TextView emptyView;
    private FragmentChangeListener listener;
    private EnteranceExamListAdapter adapter;

    private ArrayList<EnteranceExamBean> examList;

    private SwipeRefreshLayout swipeRefreshLayout;

    // Required empty public constructor
    public EnteranceExamsFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_entrance_exams, container, false);
        // The hosting activity must implement FragmentChangeListener, or this cast throws
        // ClassCastException.
        listener = (FragmentChangeListener) getActivity();
        initView(rootView);
        return rootView;
    }

    //Method for initialize the layout
    private void initView(View rootView) {
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(this);
        examsListView = rootView.findViewById(R.id.enterance_exams_listview_exam_list);
        emptyView = rootView.findViewById(R.id.empty_view);
        examsListView.setOnItemClickListener(this);
        // Posting to the layout runs the first load after view setup on the UI thread, so the
        // spinner is shown for that fetch.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

                swipeRefreshLayout.setRefreshing(true);
                fetchAllExams();
            }
        });
    }

    //Method for hit the api and fetch the list of exams
    private void fetchAllExams() {
        HashMap<String, String> requestDataHashMap = new HashMap<>();
        requestDataHashMap.put("url", API.GET_ENTERANCE_EXAM_DETAILS);
        requestDataHashMap.put("key", API.API_KEY);
        new Controller(getActivity(), requestDataHashMap, "", EnteranceExamsFragment.this);

    }

    //Method for listen click event for each exam.
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //Checking whether we get the link, use that link to redirect the user.
        if (examList.get(i).getExternalLink() != null && !TextUtils.isEmpty(examList.get(i).getExternalLink())) {
            //Checking external links
            if (examList.get(i).getExternalLink().toLowerCase().contains("www") ||
                    examList.get(i).getExternalLink().startsWith("http") ||
                    examList.get(i).getExternalLink().startsWith("https")) {

                if (examList.get(i).getExternalLink().startsWith("www") ||
                        examList.get(i).getExternalLink().startsWith("Www")) {

                    // The prefixed link is written back into the bean, so a later tap on the same
                    // item finds it starting with "http" and does not prefix it again.
                    examList.get(i).setExternalLink("http://" + examList.get(i).getExternalLink());
                }
                //Opening the external link with a view intent
                try {
                   // If no app can handle the view intent, the exception below is only logged and
                   // the user sees nothing.
                   startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(examList.get(i).getExternalLink())));
                    examsListView.clearChoices();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            //Showing toast for no data
            Toast.makeText(getActivity(), "No Information available for this exam", Toast.LENGTH_SHORT).show();
        }
        // Choices are cleared after every click, including the toast case and links that fail the
        // scheme check.
        examsListView.clearChoices();
        adapter.notifyDataSetChanged();
    }

    //Implementing listener method
    @Override
    public void onRefresh() {
        // initiate data on refresh
        fetchAllExams();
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
                    //We are getting the message from server using 0th position
                    JSONObject msgObject = jsonArray.getJSONObject(0);
                    //If array has the entrance exam list key, it will update the UI with the exam content.
                    if (msgObject.has("entrance_exam_list")) {
                        // When the first element has "entrance_exam_list", its "exam_content"
                        // string is shown in place of a list. If that key is missing, the catch
                        // shows the default message.
                        String msg = msgObject.getString("exam_content");
                        swipeRefreshLayout.setRefreshing(false);
                        updateUI(msg);
                    } else {//Else we will separate the data from response and fill in the list
                        // examList is replaced on each successful load. Every element needs
                        // "exam_name" and "external_link", or the whole load falls to the catch.
                        examList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject examObject = jsonArray.getJSONObject(i);
                            examList.add(new EnteranceExamBean(examObject.getString("exam_name"),
                                    examObject.getString("external_link")));
                        }
                        //Binding exam list adapter
                        adapter = new EnteranceExamListAdapter(getActivity(), examList);
                        examsListView.setAdapter(adapter);
                        // A load after an error shows the list again.
                        examsListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        //Setting swipe refresh false and disabled
                        swipeRefreshLayout.setRefreshing(false);
                        // After a successful load pull-to-refresh is disabled, so onRefresh can
                        // only fire before that.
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
        examsListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(message);
    }
}
