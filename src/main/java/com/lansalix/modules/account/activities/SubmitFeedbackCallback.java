package com.lansalix.modules.account.activities;

import com.lansalix.model.SResponse;
import com.lansalix.support.http.HttpCallback;
import com.lansalix.support.util.FileUtils;

/**
 * Sent feedback closes the screen; a failure is shown and the text stays.
 */
class SubmitFeedbackCallback implements HttpCallback {

    private final FeedBackActivity activity;

    SubmitFeedbackCallback(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(SResponse response) {
        FileUtils.showTextToast("感谢您的反馈");
        activity.finish();
    }

    @Override
    public void onFailure(String message) {
        FileUtils.showTextToast(message);
    }
}
