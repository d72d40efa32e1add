package com.lansalix.modules.account.activities;

/**
 * Shows the current cache size on the settings screen.
 */
class CacheSizeRunnable implements Runnable {

    private final SettingActivity activity;

    CacheSizeRunnable(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.cacheSizeView.setText(activity.getCacheSize());
    }
}
