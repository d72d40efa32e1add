// Stand-in for com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager (library not served; the copy the
// code used names addOnPageChangedListener / addOnScrollListener a(..)). A small working replacement
// on RecyclerView: pages snap one at a time (PagerSnapHelper), and the listeners hear
// OnPageChanged(old, new) when a new page settles or is scrolled to.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewPager extends RecyclerView {

    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnPageChangedListener> pageListeners = new ArrayList<OnPageChangedListener>();
    private int currentPosition = 0;

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        snapHelper.attachToRecyclerView(this);
    }

    /**
     * addOnPageChangedListener
     */
    public void a(OnPageChangedListener listener) {
        pageListeners.add(listener);
    }

    /**
     * addOnScrollListener
     */
    public void a(OnScrollListener listener) {
        addOnScrollListener(listener);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && getLayoutManager() != null) {
            View snapView = snapHelper.findSnapView(getLayoutManager());
            if (snapView != null) {
                changePage(getChildAdapterPosition(snapView));
            }
        }
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        // Listeners hear the change at once, before any layout, and for any position other than
        // NO_POSITION and the current one, even past the adapter's item count; the library waits
        // for the next layout and checks the position against getItemCount() first.
        changePage(position);
    }

    private void changePage(int position) {
        if (position == NO_POSITION || position == currentPosition) {
            return;
        }
        int old = currentPosition;
        currentPosition = position;
        for (OnPageChangedListener listener : new ArrayList<OnPageChangedListener>(pageListeners)) {
            listener.OnPageChanged(old, position);
        }
    }
}
