package com.lansalix.modules.pronounce;

/**
 * Plays the intro video once the network is up.
 */
class PendingPlayCallback implements Runnable {

    private final PronounceDetailActivity activity;
    private final String url;

    PendingPlayCallback(PronounceDetailActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.playVideo(url);
        }
    }
}
