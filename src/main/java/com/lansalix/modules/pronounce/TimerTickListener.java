/*
 * On each timer tick while the practice video plays, moves the activity's caption index to the
 * last caption whose start the playhead has passed and shows it. It then pauses the video once the
 * position reaches the current subsection's pause time.
 */
package com.lansalix.modules.pronounce;

import com.lansalix.model.Caption;

import java.util.List;

/**
 * Follows the playing video: highlights the caption it is at, and pauses it where the current
 * subsection ends.
 */
class TimerTickListener implements ProgressTimer.OnTickListener {

    private final PracticeActivity activity;

    TimerTickListener(PracticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTick() {
        if (activity.videoView == null || !activity.videoView.isPlaying()
                || activity.subsections == null || activity.subsections.isEmpty()) {
            return;
        }
        float position = activity.currentPositionSeconds();
        List<Caption> captions = activity.captions;
        if (captions != null && !captions.isEmpty()) {
            // Starts from the last index, clamped to the list, and walks forward, then back: with
            // starts 0, 2 and 5 and position 5.5 from index 0, i ends at 2.
            int i = Math.min(activity.captionIndex, captions.size() - 1);
            while (i + 1 < captions.size() && position >= captions.get(i + 1).start) {
                i++;
            }
            while (i > 0 && position < captions.get(i).start) {
                i--;
            }
            // A caption is shown only when the index changes, not on every tick.
            if (i != activity.captionIndex) {
                activity.captionIndex = i;
                activity.showCaption(activity.currentCaption());
            }
        }
        if (position >= activity.currentSubsection().pause) {
            activity.pauseVideo();
        }
    }
}
