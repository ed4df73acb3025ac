package com.synetor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synetor.R;

/**
 * The start screen: the tutorial videos page in a web view.
 */
public class WatchAndLearnFragment extends Fragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watch_and_learn, container, false);
        webView = (WebView) view.findViewById(R.id.watch_and_learn_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.tutorial_url));
        return view;
    }

    /**
     * Back goes back inside the web view while it can and returns false; at its first page it
     * returns true, and the host then asks to quit.
     */
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }
}
