/*
 * Sends one form-encoded POST per instance and hands the body back to a listener on the UI thread.
 * The constructor starts everything: if NetUtils reports a network it runs AsyncHttpRequest with
 * the map's "url", otherwise it shows a toast and the listener is never called. onPreExecute may
 * show a progress dialog, doInBackground removes "url" from the shared map and posts the rest as
 * fields, and onPostExecute closes the dialog and delivers the body, or null after an I/O failure.
 */
package com.synetor.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Controller {
    /**
     * The caller's map itself, not a copy; doInBackground removes its "url" entry.
     */
    private Map<String, String> map;
    private Activity activity;
    private AsyncTaskCompleteListener listener;

    /**
     * Non-empty text turns on the progress dialog and becomes its title; UserReviewsFragment
     * passes "" so no dialog appears for it.
     */
    String message = "";

    public Controller(Activity activity, Map<String, String> map, String message, AsyncTaskCompleteListener listener) {
        this.map = map;
        this.activity = activity;
        this.message = message;
        if (NetUtils.isNetworkAvailable(this.activity)) {
            // Set only on this branch, so without a network the listener stays null and no
            // callback follows.
            this.listener = listener;
            new AsyncHttpRequest().execute(map.get("url"));
        } else {
            Toast.makeText(this.activity,
                    "Network Error ! the application cannot connect to the internet. Please check your network connection.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    class AsyncHttpRequest extends AsyncTask<String, Void, String> {
        SweetAlertDialog pDialog;
        private WeakReference<Activity> mainActivityWeakRef;

        @Override
        protected void onPreExecute() {
            // Show a progress dialog only when a message is given and the activity is still alive
            if (!TextUtils.isEmpty(message)) {
                mainActivityWeakRef = new WeakReference<>(activity);
                if (mainActivityWeakRef.get() != null && !mainActivityWeakRef.get().isFinishing()) {
                    pDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    pDialog.setTitleText(message);
                    pDialog.setCancelable(false);
                    pDialog.show();
                }
            }
        }

        @Override
        protected String doInBackground(String... url) {
            // Removed so the endpoint is not posted as a field: a map {url, key=k, uid=7, a=5}
            // posts key=k&uid=7&a=5, in the map's iteration order.
            map.remove("url");
            String responseAsString = null;
            HttpPost request = new HttpPost(url[0]);
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");
            try {
                HttpParams httpParameters = new BasicHttpParams();
                // 100000 ms, that is 100 seconds, for both connecting and waiting on each read.
                int timeoutConnection = 100000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 100000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                List<NameValuePair> nameValuePairs = new ArrayList<>();

                for (String key : map.keySet()) {
                    // Only the parameter name is logged; values may hold keys or passwords
                    System.out.println(key + "  < === >  ");
                    nameValuePairs.add(new BasicNameValuePair(key, map.get(key)));
                }
                request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(request);
                // The status code is not read, so any body the server sends, whatever its status,
                // goes to the listener.
                responseAsString = EntityUtils.toString(response.getEntity());
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return responseAsString;
        }

        /**
         * Runs on the UI thread, so the listener may update views directly, as UserReviewsFragment
         * does.
         */
        @Override
        protected void onPostExecute(String result) {
            // Dismiss the progress dialog, unless its activity is already destroyed
            if (pDialog != null && pDialog.isShowing() && !activity.isDestroyed()) {
                pDialog.dismiss();
            }
            // A failed request gives the listener null.
            if (result != null) {
                System.out.println("Response ---> " + result);
            }
            // send the response back to the listener
            listener.onTaskCompleted(result);

            super.onPostExecute(result);
        }
    }
}
