/*
 * On success the cached profile takes the new name before it is saved again, then the event is
 * posted and the screen finishes; the response body is not read. On failure the screen stays open
 * so the name can be sent again.
 */
package com.lansalix.modules.account.activities;

import com.lansalix.events.account.AccountEvent;
import com.lansalix.model.SResponse;
import com.lansalix.model.UserInfoModel;
import com.lansalix.modules.account.manager.UserManager;
import com.lansalix.support.event.EventBus;
import com.lansalix.support.http.HttpCallback;

/**
 * A saved nickname goes into the stored profile and out as "type_account_update_name", and the
 * screen closes; a refusal is shown.
 */
class UpdateNameCallback implements HttpCallback {

    private final NickNameActivity activity;
    private final String name;

    UpdateNameCallback(NickNameActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onSuccess(SResponse response) {
        UserInfoModel user = UserManager.getUserInfo();
        // With no stored profile, only the event and the close happen.
        if (user != null) {
            user.nickname = name;
            UserManager.saveUserInfo();
        }
        EventBus.getInstance().post(new AccountEvent("type_account_update_name", name));
        activity.finish();
    }

    @Override
    public void onFailure(String message) {
        activity.showToast(message);
    }
}
