/*
 * Shows a web page in a WebView, taking the address from the launching intent's ARGS_URL extra.
 * onCreate builds the views, puts the state view into LOADING and loads the address when it is
 * non-empty. The inner WebClient keeps link clicks inside the same WebView and switches the state
 * view to CONTENT once a page finishes. Back presses walk the WebView history first and fall
 * through to the default key handling only when there is nothing to go back to.
 */
package com.lansalix.modules;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lansalix.R;
import com.lansalix.components.view.SimpleSwipeRefreshLayout;
import com.lansalix.components.view.SpStateView;

public class BaseWebviewActivity extends BaseActivity implements View.OnClickListener {

    protected String url;

    protected WebView webView;
    protected SimpleSwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        url = intent.getStringExtra("ARGS_URL");
        initViews();

        setReloadListener(new ReloadListener(this));
        // LOADING is shown before the load starts, so the state view stays up until
        // WebClient.onPageFinished flips it to CONTENT.
        setViewState(SpStateView.ViewState.LOADING);
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebClient());

        swipeRefreshLayout = (SimpleSwipeRefreshLayout) findViewById(R.id.ly_swipe);
        // Pull-to-refresh is disabled, so the swipe gesture never starts a reload.
        swipeRefreshLayout.setEnabled(false);
    }

    public void loadUrl(String url) {
        if (!(url.startsWith("http") || url.startsWith("https"))) {
            url = "http://" + url;
        }
        // webView is null until initViews runs, so a call made before then does nothing.
        if (!TextUtils.isEmpty(url) && webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Back navigates inside the web history before leaving the activity
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the address in the same view and returning true keeps navigation inside this
            // WebView instead of handing the link to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished fires for every page, so this check skips setting CONTENT again when
            // it is already shown.
            if (stateView.getState() != SpStateView.ViewState.CONTENT) {
                setViewState(SpStateView.ViewState.CONTENT);
            }
        }
    }

}
