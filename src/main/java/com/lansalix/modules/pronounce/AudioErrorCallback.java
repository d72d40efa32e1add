package com.lansalix.modules.pronounce;

/**
 * A recording's playback is over, stopped or failed (player thread): the playback button is ready
 * again.
 */
class AudioErrorCallback implements Runnable {

    private final PracticeActivity activity;

    AudioErrorCallback(PracticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    activity.updatePlaybackButton(PracticeActivity.BUTTON_CONFIRM);
                }
            }
        });
    }
}
