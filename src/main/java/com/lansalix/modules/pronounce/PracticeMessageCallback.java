/*
 * Runs the practice activity's handler messages on its thread. A record message finds the
 * subsection at position arg1, remembers its WAV path by position, starts evaluation with its text
 * and schedules the stop. Each of the three reset messages flips a button's alpha and schedules
 * the next reset, so the button keeps blinking.
 */
package com.lansalix.modules.pronounce;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lansalix.model.Subsection;

/**
 * The practice's timed steps: recording a subsection (arg1: its position) for as long as it lasts,
 * stopping, and the blinking of a busy button (it fades in and out each second until it is reset).
 */
class PracticeMessageCallback implements Handler.Callback {

    private final PracticeActivity activity;

    PracticeMessageCallback(PracticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case PracticeActivity.MSG_RECORD:
                // Missing or out-of-range positions are consumed without effect, so a stale
                // message after the list changed does nothing.
                if (msg.arg1 >= 0 && activity.subsections != null && msg.arg1 < activity.subsections.size()) {
                    Subsection subsection = activity.subsections.get(msg.arg1);
                    // The file is named by the subsection's index field, while the map is keyed by
                    // pager position.
                    String path = PracticeActivity.getWavPath(subsection.index);
                    activity.pathsByPosition.put(msg.arg1, path);
                    activity.startEvaluating(activity.subsectionCaptionData.getEvaluateText(subsection.index), path);
                    // The length is rounded up to whole seconds, then turned into milliseconds:
                    // 2.3 s becomes 3000 ms.
                    activity.scheduleStopRecord((long) Math.ceil(subsection.time) * 1000);
                }
                return true;
            case PracticeActivity.MSG_STOP_RECORD:
                activity.stopEvaluating();
                return true;
            case PracticeActivity.MSG_RESET_VIDEO_BUTTON:
                blink(activity.videoStateButton, 0);
                return true;
            case PracticeActivity.MSG_RESET_RECORD_BUTTON:
                blink(activity.recordStateButton, 1);
                return true;
            case PracticeActivity.MSG_RESET_PLAYBACK_BUTTON:
                blink(activity.playbackStateButton, 2);
                return true;
        }
        return false;
    }

    private void blink(View button, int which) {
        if (button != null) {
            // Alpha flips between 1 and 0.4, and any value below 1 goes to full, so from 0.4 one
            // call gives 1 and the next 0.4.
            button.setAlpha(button.getAlpha() < 1f ? 1f : 0.4f);
            // The same number that chose the case (0 video, 1 record, 2 playback) is passed on; a
            // null button schedules nothing, which ends its blink.
            activity.scheduleButtonReset(which);
        }
    }
}
