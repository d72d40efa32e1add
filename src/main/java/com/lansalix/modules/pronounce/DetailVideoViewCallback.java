/*
 * Writes each state change of the detail screen's intro video to the log, tagged with the
 * activity's point id; it never touches playback.
 */
package com.lansalix.modules.pronounce;

import android.media.MediaPlayer;

import com.lansalix.support.log.Logger;
import com.universalvideoview.UniversalVideoView;

/**
 * Logs the state of the detail screen's intro video.
 */
class DetailVideoViewCallback implements UniversalVideoView.VideoViewCallback {

    private final PronounceDetailActivity activity;

    DetailVideoViewCallback(PronounceDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * The point id is read when the event fires, so each log line shows which detail's video
     * changed.
     */
    private void log(String state) {
        Logger.log("detail video of point " + activity.pointId + ": " + state);
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        log(isFullscreen ? "fullscreen" : "inline");
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {
        log("paused");
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        log("playing");
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
        log("buffering");
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
        log("buffered");
    }
}
