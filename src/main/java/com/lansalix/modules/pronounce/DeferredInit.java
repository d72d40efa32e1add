package com.lansalix.modules.pronounce;

import android.text.TextUtils;

/**
 * After the practice screen is up: play the kept video, or download it first.
 */
class DeferredInit implements Runnable {

    private final PracticeActivity activity;

    DeferredInit(PracticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(activity.videoPath)) {
            activity.downloadVideo(activity.practice.videoUrl);
        } else {
            activity.loadVideo(activity.videoPath);
        }
    }
}
