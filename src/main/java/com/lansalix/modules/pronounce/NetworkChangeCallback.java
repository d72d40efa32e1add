package com.lansalix.modules.pronounce;

/**
 * Back on the network, a detail that has not loaded yet is asked for again.
 */
class NetworkChangeCallback implements Runnable {

    private final PronounceDetailActivity activity;

    NetworkChangeCallback(PronounceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing() && activity.pointId > 0 && activity.levelLayout.getChildCount() == 0) {
            activity.loadPointDetail(activity.pointId);
        }
    }
}
