/*
 * Forwards the click to the nickname screen's save, holding that activity for as long as the
 * listener is attached.
 */
package com.lansalix.modules.account.activities;

import android.view.View;

/**
 * Title-bar "save" of the nickname screen.
 */
class SaveClickListener implements View.OnClickListener {

    private final NickNameActivity activity;

    SaveClickListener(NickNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.save();
    }
}
