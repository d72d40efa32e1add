package com.lansalix.components.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.lansalix.R;

/**
 * SwipeRefreshLayout whose pull-to-refresh only starts when the content cannot scroll further up.
 * A forced flag always blocks refresh. A target set through setViewGroup that is an AbsListView is
 * checked by its visible rows. Any other target falls back to the default check.
 */
public class SimpleSwipeRefreshLayout extends SwipeRefreshLayout {

    private View targetView;

    private boolean canChildScrollUpForced = false;

    public SimpleSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SimpleSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        // The spinner scales in as it appears and comes to rest 300 px from the top.
        setProgressViewEndTarget(true, 300);
        this.setProgressBackgroundColorSchemeResource(R.color.white);
        this.setColorSchemeResources(R.color.red);
    }

    public void setViewGroup(View targetView) {
        this.targetView = targetView;
    }

    /* 为 true 时 canChildScrollUp 始终返回 true */
    public void setCanChildScrollUpForceFlag(boolean flag) {
        canChildScrollUpForced = flag;
    }

    @Override
    public boolean canChildScrollUp() {
        // Returning true blocks the refresh gesture.
        return canChildScrollUpForced ? true :
                (targetView != null && targetView instanceof AbsListView ? canAbsListViewScrollUpInner((AbsListView) targetView) :
                        super.canChildScrollUp());
    }

    /**
     * True when the list is not at its top. For example, first visible position 0 with child top
     * -10 and padding 0 returns true. An empty list returns false, so refresh is allowed.
     */
    private boolean canAbsListViewScrollUpInner(AbsListView absListView) {
        return absListView.getChildCount() > 0
                && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
    }

}
