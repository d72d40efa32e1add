package com.lansalix.modules.pronounce;

/**
 * Redraws the subsection pages with their captions.
 */
class RefreshRunnable implements Runnable {

    private final PracticeActivity activity;

    RefreshRunnable(PracticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.pagerAdapter.notifyDataSetChanged();
    }
}
