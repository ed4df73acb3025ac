/*
 * Shows one notice fetched from the server. After the view is inflated the request is sent at
 * once, and this fragment receives the reply itself through onTaskCompleted.
 */
package com.synetor.fragment;

import android.os.Bundle;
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

public class NoticesFragment extends Fragment implements AsyncTaskCompleteListener {

    private TextView noticeTextView;

    public NoticesFragment(){
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_notices, container, false);

        initView(mView);
        return mView;
    }

    private void initView(View mView) {

        noticeTextView = (TextView) mView.findViewById(R.id.notice_txt_notice);
        callAPIAndGetAllNotices();
    }

    private void callAPIAndGetAllNotices() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", API.GET_NOTICE_DETAILS);
        params.put("key", API.API_KEY);

        // Only url and key are sent, so the request carries no user identity.
        new Controller(getActivity(), params, "", this);
    }

    @Override
    public void onTaskCompleted(String s) {
        if (s != null){
            try {
                JSONArray jsonArray = new JSONArray(s);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                if (jsonObject.has("message")){
                    noticeTextView.setText(jsonObject.getString("message"));
                }else {
                    noticeTextView.setText(jsonObject.getString("notice_text"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
