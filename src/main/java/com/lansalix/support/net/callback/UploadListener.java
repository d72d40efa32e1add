package com.lansalix.support.net.callback;

import com.lansalix.model.SResponse;

/**
 * Result of an upload, on the main thread.
 */
public interface UploadListener {
    void onUploaded(SResponse response);

    void onUploadFailed(String message);
}
