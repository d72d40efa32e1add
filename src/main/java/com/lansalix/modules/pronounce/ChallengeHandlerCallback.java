package com.lansalix.modules.pronounce;

import android.os.Handler;
import android.os.Message;

import com.lansalix.model.Subsection;

/**
 * The challenge's timed steps: the countdown (one second a number, then the lyrics), recording a
 * subsection (arg1: its position) for as long as it lasts, stopping, and going on after a pause.
 */
class ChallengeHandlerCallback implements Handler.Callback {

    private final ChallengeActivity activity;

    ChallengeHandlerCallback(ChallengeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case ChallengeActivity.MESSAGE_START_COUNT_DOWN:
                if (activity.countDownSeconds > 0) {
                    activity.countDownText.setText(String.valueOf(activity.countDownSeconds));
                    activity.countDownSeconds--;
                    activity.showCountDown(1);
                } else {
                    activity.showContent();
                }
                return true;
            case ChallengeActivity.MESSAGE_START_RECORDING:
                record(msg.arg1);
                return true;
            case ChallengeActivity.MESSAGE_CONTINUE:
                record(activity.currentIndex);
                return true;
            case ChallengeActivity.MESSAGE_STOP_RECORDING:
                activity.stopRecording();
                return true;
        }
        return false;
    }

    private void record(int position) {
        if (activity.subsections == null || position >= activity.subsections.size()) {
            return;
        }
        activity.currentIndex = position;
        activity.evaluateSubsection(position);
        Subsection subsection = activity.subsections.get(position);
        activity.scheduleStopRecording((long) Math.ceil(subsection.time));
    }

    /**
     * Records the subsection at this position next.
     */
    static void startRecording(ChallengeActivity activity, int position) {
        activity.handler.obtainMessage(ChallengeActivity.MESSAGE_START_RECORDING, position, 0).sendToTarget();
    }
}
