/*
 * When the lyrics' fade-in animation ends, starts the challenge's recording chain by posting a
 * record message to the handler; the start and repeat events do nothing.
 */
package com.lansalix.modules.pronounce;

import android.view.animation.Animation;

/**
 * When the lyrics have faded in, the challenge starts with the first subsection.
 */
class ChallengeAnimationListener implements Animation.AnimationListener {

    private final ChallengeActivity activity;

    ChallengeAnimationListener(ChallengeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // currentIndex is read after resetIndex, so the record message carries whatever position
        // resetIndex leaves.
        activity.resetIndex();
        ChallengeHandlerCallback.startRecording(activity, activity.currentIndex);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
