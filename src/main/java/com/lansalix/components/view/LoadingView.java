/*
 * ImageView that plays the loading animation whenever it is visible and attached. The animation
 * starts in every constructor, restarts on attach if visible, and stops on detach. setVisibility
 * starts or stops it together with the visibility change.
 */
package com.lansalix.components.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lansalix.R;

public class LoadingView extends ImageView {

    /**
     * Kept only so the animation resource can be loaded later.
     */
    private Context context;

    public LoadingView(Context context) {
        super(context);
        this.context = context;
        startLoadingAnimation();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        startLoadingAnimation();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        startLoadingAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The animation is cleared on detach, so it must be restarted here when the view returns
        // to a window.
        if (getVisibility() == VISIBLE) {
            startLoadingAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }

    private void startLoadingAnimation() {
        startAnimation(AnimationUtils.loadAnimation(context, R.anim.animation_loading));
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            startLoadingAnimation();
        } else {
            clearAnimation();
        }
        super.setVisibility(visibility);
    }


}
