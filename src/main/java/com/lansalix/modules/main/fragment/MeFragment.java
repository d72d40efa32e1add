/*
 * Builds the "me" page in code as a column of tagged text rows: user, profile, settings, feedback
 * and about. showUser fills the user row from UserManager on creation, on every resume and when
 * called from outside, so a sign-in or profile change shows on return. Clicks branch on the row's
 * tag. Feedback and about always open. The other rows need a signed-in user with a profile, and
 * otherwise open LoginActivity on its sign-in step.
 */
package com.lansalix.modules.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansalix.model.UserInfoModel;
import com.lansalix.modules.account.activities.AboutActivity;
import com.lansalix.modules.account.activities.FeedBackActivity;
import com.lansalix.modules.account.activities.LoginActivity;
import com.lansalix.modules.account.activities.SettingActivity;
import com.lansalix.modules.account.activities.UserInfoActivity;
import com.lansalix.modules.account.manager.UserManager;

/**
 * The "me" page: who is signed in, and the way to the profile, settings, feedback and about
 * screens. The profile and settings need a signed-in user, so they lead to the sign-in until then.
 */
public class MeFragment extends Fragment implements View.OnClickListener {

    private TextView userView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        // Only the user row is kept, since its text changes; the other rows have fixed labels.
        userView = row(root, "user", "", pad);
        row(root, "profile", "个人资料", pad);
        row(root, "settings", "设置", pad);
        row(root, "feedback", "意见反馈", pad);
        row(root, "about", "关于我们", pad);
        showUser();
        return root;
    }

    private TextView row(LinearLayout root, String tag, String text, int pad) {
        TextView view = new TextView(getActivity());
        view.setTag(tag);
        view.setText(text);
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(this);
        root.addView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    public void showUser() {
        // showUser is public and can run before onCreateView has built the row; then it does
        // nothing.
        if (userView == null) {
            return;
        }
        UserInfoModel user = UserManager.getUserInfo();
        if (UserManager.isLogin() && user != null) {
            // Each part present is shown: nickname "Li" with a phone gives two lines, a missing
            // nickname leaves only the phone, and a missing phone leaves "Li" plus a newline.
            userView.setText((user.nickname == null ? "" : user.nickname + "\n") + (user.phone == null ? "" : user.phone));
        } else {
            userView.setText("登录 / 注册");
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        Class<?> screen;
        if ("feedback".equals(tag)) {
            screen = FeedBackActivity.class;
        } else if ("about".equals(tag)) {
            screen = AboutActivity.class;
        } else if (!UserManager.isLogin() || UserManager.getUserInfo() == null) {
            screen = LoginActivity.class;
        } else if ("settings".equals(tag)) {
            screen = SettingActivity.class;
        } else {
            // Both the user row and the profile row end here.
            screen = UserInfoActivity.class;
        }
        Intent intent = new Intent(getActivity(), screen);
        if (screen == LoginActivity.class) {
            intent.putExtra("ARGS_FRAGMENT", "FRAGMENT_LOGIN");
        }
        startActivity(intent);
    }
}
