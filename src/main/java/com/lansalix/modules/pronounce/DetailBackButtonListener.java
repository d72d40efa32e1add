package com.lansalix.modules.pronounce;

import android.view.View;

/**
 * The video controller's back button leaves the detail screen.
 */
class DetailBackButtonListener implements View.OnClickListener {

    private final PronounceDetailActivity activity;

    DetailBackButtonListener(PronounceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
