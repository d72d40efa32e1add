package com.lansalix.modules.pronounce;

import android.media.MediaPlayer;

/**
 * Once the video is at the start of a subsection, it plays.
 */
class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

    private final PracticeActivity activity;

    SeekCompleteListener(PracticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        activity.resumeVideo();
    }
}
