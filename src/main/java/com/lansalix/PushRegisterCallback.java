/*
 * Logs the result of the umeng push registration: on success the package name and the device
 * token, on failure the code and the message.
 */
package com.lansalix;

import com.lansalix.support.log.Logger;
import com.umeng.message.IUmengRegisterCallback;

/**
 * Logs the outcome of the push registration.
 */
class PushRegisterCallback implements IUmengRegisterCallback {

    /**
     * Used only to name the package in the success log.
     */
    private final SpeechApp app;

    PushRegisterCallback(SpeechApp app) {
        this.app = app;
    }

    @Override
    public void onSuccess(String deviceToken) {
        Logger.log("push registered for " + app.getPackageName() + ": " + deviceToken);
    }

    @Override
    public void onFailure(String code, String message) {
        Logger.log("push registration failed: " + code + " " + message);
    }
}
