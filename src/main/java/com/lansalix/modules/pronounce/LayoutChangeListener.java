package com.lansalix.modules.pronounce;

import android.view.View;

/**
 * When the pager's width changes, the pages are made again at the new width and the current one
 * is kept in view.
 */
class LayoutChangeListener implements View.OnLayoutChangeListener {

    private final PracticeActivity activity;

    LayoutChangeListener(PracticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft) {
            final int position = activity.viewPager.getCurrentPosition();
            v.post(new Runnable() {
                @Override
                public void run() {
                    activity.viewPager.setAdapter(activity.pagerAdapter);
                    activity.viewPager.scrollToPosition(position);
                }
            });
        }
    }
}
