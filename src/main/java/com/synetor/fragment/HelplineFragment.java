package com.synetor.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synetor.R;
import com.synetor.utils.API;
import com.synetor.utils.AsyncTaskCompleteListener;
import com.synetor.utils.Controller;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelplineFragment extends Fragment {

    private TextView helplineMessage;
    private TextView helplineNumber;
    private FloatingActionButton callButton;

    // Required empty public constructor
    public HelplineFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_helpline, container, false);
        initView(rootView);
        return rootView;
    }

    //Method for initialize the layout
    private void initView(View rootView) {
        helplineMessage = rootView.findViewById(R.id.helpline_txt_message);
        helplineNumber = rootView.findViewById(R.id.helpline_txt_number);
        // The request starts before the click listener is set. The views are filled later in the
        // callback.
        callButton = rootView.findViewById(R.id.helpline_fab_call);
        //Hitting API
        getHelplineData();
        //Setting click listener on call button
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //adding intent to dial the number
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + helplineNumber.getText().toString()));
                // ACTION_DIAL only opens the dialer with the number filled in. It places no call.
                // If no number was loaded, the URI is just "tel:".
                startActivity(callIntent);
            }
        });
    }

    //Method for hit the api and fetch the helpline details
    private void getHelplineData() {
        HashMap<String, String> requestDataHashMap = new HashMap<>();
        requestDataHashMap.put("url", API.GET_HELPLINE_NUMBER);
        requestDataHashMap.put("key", API.API_KEY);
        new Controller(getActivity(), requestDataHashMap, "Getting Details...", new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String response) {
                // On a null response no updateUI runs, so the views keep their inflated content.
                if (response != null) {
                    try {
                        //Response is Json Array, trying to convert it into  Json Object
                        JSONArray jsonArray = new JSONArray(response);
                        // Only the first element is read. An empty array throws JSONException and
                        // falls to the fallback below.
                        JSONObject dataObject = jsonArray.getJSONObject(0);
                        //Sending the data to UI method.
                        updateUI(dataObject.getString("status"),
                                dataObject.getString("text"),
                                dataObject.getString("number"));
                    } catch (JSONException e) {
                        // The fallback status "false" hides the call button. The number view keeps
                        // its text.
                        e.printStackTrace();
                        //Response could not be parsed
                        updateUI("false", "Opps! Something went wrong", "");
                    }

                }
            }
        });
    }

    //Method for update the details in UI
    private void updateUI(final String status, final String message, final String number) {
        // Only the exact string "true" counts as success. Any other value, such as "True", takes
        // the else branch.
        if (status.equals("true")) {
            //Updating message and number in UI
            helplineMessage.setText(message);
            helplineNumber.setText(number);
        } else {
            //Updating message in UI
            helplineMessage.setText(message);
            // Only the button is hidden. The number view is not cleared.
            callButton.setVisibility(View.GONE);
        }
    }
}
