/*
 * Passes the point detail request's answer to the detail screen: the envelope's result as a string
 * on success, or the failure message as a toast.
 */
package com.lansalix.modules.pronounce;

import com.lansalix.model.SResponse;
import com.lansalix.support.http.HttpCallback;

/**
 * The point detail (the envelope's result) onto the detail screen.
 */
class PointDetailCallback implements HttpCallback {

    private final PronounceDetailActivity activity;

    PointDetailCallback(PronounceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(SResponse response) {
        // Answers that arrive after the screen began finishing are dropped, as is a success whose
        // result is null.
        if (!activity.isFinishing() && response.result != null) {
            activity.showPointDetail(response.result.toString());
        }
    }

    @Override
    public void onFailure(String message) {
        if (!activity.isFinishing()) {
            activity.showToast(message);
        }
    }
}
