package com.lansalix.modules.pronounce;

/**
 * The record button back to its default after the "recorded" icon has shown.
 */
class ResetRecordRunnable implements Runnable {

    private final PracticeActivity activity;

    ResetRecordRunnable(PracticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateRecordButton(PracticeActivity.BUTTON_RESET);
    }
}
