package com.lansalix.support.http;

import com.lansalix.model.SResponse;

/**
 * Answer of a request to the course server, on the main thread: onSuccess for an envelope with
 * code 0, onFailure with its msg (or error) for any other code or when the server cannot be
 * reached.
 */
public interface HttpCallback {
    void onSuccess(SResponse response);

    void onFailure(String message);
}
