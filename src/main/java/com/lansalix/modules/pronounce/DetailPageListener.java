package com.lansalix.modules.pronounce;

import com.lansalix.modules.BaseActivity;
import com.lansalix.support.event.EventBus;

/**
 * The detail screen hears app events (network changes) while it is in front.
 */
class DetailPageListener implements BaseActivity.PageListener {

    private final PronounceDetailActivity activity;

    DetailPageListener(PronounceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStart() {
        EventBus.getInstance().register(activity);
    }

    @Override
    public void onPageStop() {
        EventBus.getInstance().unregister(activity);
    }
}
