package com.lansalix.modules.pronounce;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

/**
 * A new subsection page moves the practice to that subsection.
 */
class PagerPageListener implements RecyclerViewPager.OnPageChangedListener {

    private final PracticeActivity activity;

    PagerPageListener(PracticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnPageChanged(int oldPosition, int newPosition) {
        activity.onSubsectionChanged(newPosition);
    }
}
