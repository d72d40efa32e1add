// Stand-in for the Umeng push SDK class com.umeng.message.PushAgent (not served; the real one needs
// native parts): plain, it keeps the handler and callback it is given; no push service is reached,
// so the register callback is not called.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    private UmengNotificationClickHandler notificationClickHandler;
    private IUmengRegisterCallback registerCallback;
    private boolean debugMode;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public void register(IUmengRegisterCallback callback) {
        registerCallback = callback;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
