package com.lansalix.modules.main;

import com.iflytek.cloud.SpeechUtility;
import com.lansalix.SpeechApp;

/**
 * Start-up of the course screens, run by the splash: the speech evaluation service must be set up
 * before any evaluator is made.
 */
class AppInitializer {

    private static final AppInitializer INSTANCE = new AppInitializer();

    static AppInitializer getInstance() {
        return INSTANCE;
    }

    void initialize() {
        if (SpeechUtility.getUtility() == null) {
            SpeechApp.getInstance().initSpeechUtility();
        }
    }
}
