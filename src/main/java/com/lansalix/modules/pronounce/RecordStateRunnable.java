package com.lansalix.modules.pronounce;

/**
 * After the "recorded" icon has shown, the record button goes back to its default, unless the next
 * recording has begun.
 */
class RecordStateRunnable implements Runnable {

    private final ChallengeActivity activity;

    RecordStateRunnable(ChallengeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.evaluating) {
            activity.setRecordState(ChallengeActivity.RECORD_STATE_DEFAULT);
        }
    }
}
