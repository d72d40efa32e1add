/*
 * Keeps the practice screen in step with the video view. Pause resets the video button, and start
 * marks the video prepared and resets the playback controls. Buffering clears the prepared flag
 * until buffering ends.
 */
package com.lansalix.modules.pronounce;

import android.media.MediaPlayer;

import com.lansalix.support.log.Logger;
import com.universalvideoview.UniversalVideoView;

/**
 * The practice video's state on the buttons: playing locks the video button (and ends recording
 * and playback), pausing frees it.
 */
class VideoViewCallbackImpl implements UniversalVideoView.VideoViewCallback {

    private final PracticeActivity activity;

    VideoViewCallbackImpl(PracticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        Logger.log("practice video fullscreen: " + isFullscreen);
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {
        activity.resetVideoButton();
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        activity.videoPrepared = true;
        activity.resetPlaybackUi();
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
        // Buffering marks the video not ready; either onBufferingEnd or a later onStart marks it
        // ready again.
        activity.videoPrepared = false;
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
        activity.videoPrepared = true;
    }
}
