/*
 * Posted work that pushes the activity's current caption into the pager adapter, which then
 * redraws its pages with that caption highlighted.
 */
package com.lansalix.modules.pronounce;

/**
 * Highlights the caption the video is at.
 */
class CaptionRunnable implements Runnable {

    private final PracticeActivity activity;

    CaptionRunnable(PracticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.pagerAdapter.setCurrentCaption(activity.currentCaption());
    }
}
