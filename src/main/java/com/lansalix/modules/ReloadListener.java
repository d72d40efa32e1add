package com.lansalix.modules;

import android.text.TextUtils;
import android.view.View;

import com.lansalix.components.view.SpStateView;

/**
 * Retry of a web page: loading state, then the page's URL again.
 */
class ReloadListener implements View.OnClickListener {

    private final BaseWebviewActivity activity;

    ReloadListener(BaseWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(activity.url)) {
            activity.setViewState(SpStateView.ViewState.LOADING);
            activity.loadUrl(activity.url);
        }
    }
}
