/*
 * Profile screen showing the avatar, nickname and a masked phone number read from UserManager.
 * Tapping the avatar starts CropDialogActivity for a result with request code 1001; the returned
 * "crop_image" path is uploaded with FileUploader while a progress indicator shows, and
 * UploadHeadCallback gets the path. Tapping the nickname opens NickNameActivity. The activity
 * stays registered on EventBus from onCreate to onDestroy and copies the name from any
 * "type_account_update_name" event with non-empty data into its label.
 */
package com.lansalix.modules.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lansalix.R;
import com.lansalix.events.account.AccountEvent;
import com.lansalix.model.UserInfoModel;
import com.lansalix.modules.BaseActivity;
import com.lansalix.modules.account.manager.UserManager;
import com.lansalix.support.crop.CropDialogActivity;
import com.lansalix.support.http.FileUploader;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    ImageView profileImage;
    private View headView;
    private TextView nickNameView;
    private TextView phoneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_userinfo);
        super.onCreate(savedInstanceState);

        headView = findViewById(R.id.head_portrait);
        headView.setOnClickListener(this);
        nickNameView = (TextView) findViewById(R.id.tv_nick_name);
        nickNameView.setOnClickListener(this);
        phoneView = (TextView) findViewById(R.id.tv_phone_num);

        profileImage = (ImageView) findViewById(R.id.user_profile);
        // An empty or null avatar address falls back to the bundled default picture instead of
        // calling ImageLoader.
        if (TextUtils.isEmpty(UserManager.getUserInfo().headImg)) {
            profileImage.setImageResource(R.mipmap.ic_def_profile);
        } else {
            ImageLoader.getInstance().displayImage(UserManager.getUserInfo().headImg, profileImage);
        }

        // Mask the middle digits of the phone number
        String phone = UserManager.getUserInfo().phone;
        // Keeps the first three and last four of eleven characters, e.g. "12345678901" becomes
        // "123****8901"; substring throws if the string is shorter than 11.
        phone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
        phoneView.setText(phone);

        getTitleBar().setTitle(R.string.profile);

        UserInfoModel user = UserManager.getUserInfo();
        if (user != null) {
            nickNameView.setText(user.nickname);
        }

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_portrait:
                pickHeadImage();
                break;
            case R.id.tv_nick_name:
                startActivity(new Intent(this, NickNameActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the crop request that returns data is handled; a cancelled crop with null data does
        // nothing.
        if (1001 == requestCode && data != null) {
            String path = data.getStringExtra("crop_image");
            // The result must carry the path, since new File throws on a null argument.
            File file = new File(path);
            showProgress(R.string.upload_file);
            FileUploader.upload("http://testapi.example/user/updateHeadImg.do", file, new UploadHeadCallback(this, path));
        }
    }

    @Subscribe
    public void onEvent(AccountEvent event) {
        // An empty name is ignored, so the label never goes blank.
        if ("type_account_update_name".equals(event.type) && !TextUtils.isEmpty(event.data)) {
            nickNameView.setText(event.data);
        }
    }

    private void pickHeadImage() {
        Intent intent = new Intent(this, CropDialogActivity.class);
        // 1001 ties this request to the check in onActivityResult.
        startActivityForResult(intent, 1001);
    }
}
