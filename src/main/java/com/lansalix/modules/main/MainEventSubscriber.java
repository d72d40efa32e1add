package com.lansalix.modules.main;

import android.support.v4.app.Fragment;

import com.lansalix.events.account.AccountEvent;
import com.lansalix.modules.main.fragment.MeFragment;

import org.greenrobot.eventbus.Subscribe;

/**
 * Brings a changed nickname onto the main screen's "me" page (public: the event bus calls it
 * by reflection).
 */
public class MainEventSubscriber {

    private final MainActivity activity;

    MainEventSubscriber(MainActivity activity) {
        this.activity = activity;
    }

    @Subscribe
    public void onEvent(AccountEvent event) {
        if ("type_account_update_name".equals(event.type) && !activity.isFinishing()) {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MeFragment && fragment.getView() != null) {
                    ((MeFragment) fragment).showUser();
                }
            }
        }
    }
}
