/*
 * Both outcomes first dismiss the progress dialog shown for the upload. The image then displayed
 * comes from the local cropped file, not from the returned URL.
 */
package com.lansalix.modules.account.activities;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lansalix.model.SResponse;
import com.lansalix.model.UserInfoModel;
import com.lansalix.modules.account.manager.UserManager;
import com.lansalix.support.http.HttpCallback;

/**
 * An uploaded avatar: the server's URL goes into the stored profile ("headImg" of the result) and
 * the cropped file is shown.
 */
class UploadHeadCallback implements HttpCallback {

    private final UserInfoActivity activity;
    private final String path;

    UploadHeadCallback(UserInfoActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onSuccess(SResponse response) {
        activity.hideProgress();
        UserInfoModel user = UserManager.getUserInfo();
        if (user != null && response.result != null) {
            // optString falls back to the current value, so a result without headImg keeps the old
            // URL while the profile is still saved.
            user.headImg = response.result.optString("headImg", user.headImg);
            UserManager.saveUserInfo();
        }
        // Shown even when no profile is stored or the result is empty.
        ImageLoader.getInstance().displayImage("file://" + path, activity.profileImage);
    }

    @Override
    public void onFailure(String message) {
        activity.hideProgress();
        activity.showToast(message);
    }
}
