/*
 * Screen that lets the user send a written question to an expert. onCreateView inflates the layout
 * and wires the submit button, and a click validates the text. A valid query goes out as a request
 * map holding the endpoint under "url", the API key, the user id and the text. The fragment itself
 * is passed as the completion listener, so onTaskCompleted is where the server's answer is shown.
 */
package com.synetor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.synetor.R;
import com.synetor.utils.API;
import com.synetor.utils.ApplicationContextHolder;
import com.synetor.utils.AsyncTaskCompleteListener;
import com.synetor.utils.Controller;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskExpertFragment extends Fragment implements  View.OnClickListener, AsyncTaskCompleteListener {

    private EditText queryBox;
    private Button submitButton;
    private ApplicationContextHolder App;

    public AskExpertFragment() {
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_ask_expert, container, false);
        // App must be set before any click, because callAPIAndAskExpert reads the user id from it.
        App = ApplicationContextHolder.getAppInstance();
        initView(view);
        return view;
    }



    private void initView(View view){
        queryBox = (EditText) view.findViewById(R.id.ask_expert_edt_query_box);
        submitButton = (Button) view.findViewById(R.id.ask_expert_btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ask_expert_btn_submit:
                callAPIAndAskExpert();
                break;
        }
    }


    private void callAPIAndAskExpert(){
        // The text is trimmed before both checks, so spaces alone count as empty and leading or
        // trailing spaces don't count toward the 50; for example 49 characters after trimming are
        // rejected and 50 are sent.
        String query = queryBox.getText().toString().trim();
        if (TextUtils.isEmpty(query)){
            queryBox.setError("Please write your query");
        }else if (query.length() < 50){
            queryBox.setError("Please write atleast 50 characters to describe your query");
        }else {
            HashMap<String,String> params = new HashMap<>();
            params.put("url", API.ASK_AN_EXPERT);
            params.put("key", API.API_KEY);
            params.put("user_id",App.getUserID());
            params.put("text",query);
            new Controller(getActivity(),params,"Submitting your query...",this);
        }

    }

    @Override
    public void onTaskCompleted(String result) {
        // A null result shows nothing; otherwise the first object of the reply array carries the
        // message shown, and a reply that doesn't parse is only logged, so the user sees no
        // feedback.
        if (result!=null){
            /*parse data*/
            try {
                JSONArray jsonArray = new JSONArray(result);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
