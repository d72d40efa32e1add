package com.lansalix.modules.pronounce;

import android.view.View;

/**
 * The video controller's back button leaves the practice.
 */
class BackButtonListener implements View.OnClickListener {

    private final PracticeActivity activity;

    BackButtonListener(PracticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
