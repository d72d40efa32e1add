package com.lansalix.modules.pronounce;

/**
 * A recording starts playing (player thread): the video keeps still meanwhile.
 */
class AudioPlayCallback implements Runnable {

    private final PracticeActivity activity;

    AudioPlayCallback(PracticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                activity.pauseVideo();
            }
        });
    }
}
