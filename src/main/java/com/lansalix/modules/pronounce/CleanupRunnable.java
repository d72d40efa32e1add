package com.lansalix.modules.pronounce;

import java.io.File;

/**
 * Deletes the practice recordings when the practice screen goes (they are named by subsection
 * index only, so they belong to this practice alone).
 */
class CleanupRunnable implements Runnable {

    private final PracticeActivity activity;

    CleanupRunnable(PracticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!PracticeActivity.hasPracticeFiles()) {
            return;
        }
        File[] files = new File(PracticeActivity.getPracticeDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        activity.pathsByPosition.clear();
    }
}
