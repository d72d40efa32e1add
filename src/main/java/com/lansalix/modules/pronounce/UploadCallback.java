/*
 * Adapts an HTTP callback to an upload listener, forwarding the response on success and the
 * message on failure.
 */
package com.lansalix.modules.pronounce;

import com.lansalix.model.SResponse;
import com.lansalix.support.http.HttpCallback;
import com.lansalix.support.net.callback.UploadListener;

/**
 * Hands the answer of a challenge upload on to its listener.
 */
class UploadCallback implements HttpCallback {

    private final UploadListener listener;

    UploadCallback(UploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(SResponse response) {
        // A null listener is allowed; the answer is then dropped.
        if (listener != null) {
            listener.onUploaded(response);
        }
    }

    @Override
    public void onFailure(String message) {
        if (listener != null) {
            listener.onUploadFailed(message);
        }
    }
}
