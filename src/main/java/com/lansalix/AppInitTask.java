package com.lansalix;

/**
 * Start-up work that may run in the background: the analytics set-up.
 */
class AppInitTask implements Runnable {

    private final SpeechApp app;

    AppInitTask(SpeechApp app) {
        this.app = app;
    }

    @Override
    public void run() {
        app.initUmengAnalytics(app);
    }
}
