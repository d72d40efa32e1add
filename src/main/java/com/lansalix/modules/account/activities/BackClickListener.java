package com.lansalix.modules.account.activities;

import android.view.View;

/**
 * Title-bar back of the login screen: one fragment back, or out.
 */
class BackClickListener implements View.OnClickListener {

    private final LoginActivity activity;

    BackClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.goBack();
    }
}
