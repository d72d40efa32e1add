package com.lansalix.modules.pronounce;

import com.lansalix.support.util.VideoCacheUtils;

/**
 * The practice video's download: progress on the bar; once kept, the content shows and the video
 * plays.
 */
class DownloadCallback implements VideoCacheUtils.DownloadListener {

    private final PracticeActivity activity;
    private final String path;

    DownloadCallback(PracticeActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onProgress(int percent) {
        activity.downloadProgress.setProgress(percent);
    }

    @Override
    public void onSuccess() {
        if (activity.isFinishing()) {
            return;
        }
        activity.videoPath = path;
        activity.updateContentVisibility();
        activity.loadVideo(path);
    }

    @Override
    public void onFailure(String message) {
        activity.showToast(message);
    }
}
