package com.lansalix.support.init;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lansalix.events.account.AccountEvent;
import com.lansalix.support.event.EventBus;
import com.lansalix.support.util.NetUtils;

/**
 * Sets up the app-wide parts of the course modules: network changes are posted as AccountEvent
 * "type_network_change" (data "1" connected, "0" not).
 */
public class ModuleInitializer {

    private static final ModuleInitializer INSTANCE = new ModuleInitializer();

    private Context registeredWith;

    public static ModuleInitializer getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (registeredWith == app) {
            return;
        }
        registeredWith = app;
        NetUtils.registerNetworkReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                EventBus.getInstance().post(new AccountEvent("type_network_change",
                        NetUtils.isNetworkAvailable() ? "1" : "0"));
            }
        });
    }
}
