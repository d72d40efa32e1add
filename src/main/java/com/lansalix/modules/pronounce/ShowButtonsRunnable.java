package com.lansalix.modules.pronounce;

/**
 * Once the video has started, the playback button shows whether the current subsection has a
 * recording.
 */
class ShowButtonsRunnable implements Runnable {

    private final PracticeActivity activity;

    ShowButtonsRunnable(PracticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updatePlaybackButton(PracticeActivity.BUTTON_CONFIRM);
    }
}
