/*
 * Both outcomes use the screen's own toast; only success finishes it, and the response body is not
 * examined, so any success counts as changed.
 */
package com.lansalix.modules.account.activities;

import com.lansalix.model.SResponse;
import com.lansalix.support.http.HttpCallback;

/**
 * A changed password closes the screen; a refusal is shown.
 */
class UpdatePwdCallback implements HttpCallback {

    private final ModifyPwdActivity activity;

    UpdatePwdCallback(ModifyPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(SResponse response) {
        activity.showToast("密码修改成功");
        activity.finish();
    }

    @Override
    public void onFailure(String message) {
        activity.showToast(message);
    }
}
