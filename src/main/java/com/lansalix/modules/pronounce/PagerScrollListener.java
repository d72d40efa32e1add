/*
 * Pauses the practice video as soon as the user starts dragging the subsection pager.
 */
package com.lansalix.modules.pronounce;

import android.support.v7.widget.RecyclerView;

/**
 * The video holds still while the user drags the pages.
 */
class PagerScrollListener extends RecyclerView.OnScrollListener {

    private final PracticeActivity activity;

    PagerScrollListener(PracticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only the start of a drag pauses; settling and idle states leave playback alone, so a
        // scroll made by code does not pause.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            activity.pauseVideo();
        }
    }
}
