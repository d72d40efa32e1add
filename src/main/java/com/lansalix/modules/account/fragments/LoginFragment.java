/*
 * Builds its form in code and tags each view, so onClick tells the buttons apart by tag. Register
 * and forget open LoginActivity again with a fragment name as an extra. Login checks both fields
 * and posts them as one JSON string under "data". The nested SignInCallback turns the answer into
 * a UserManager.login call and takes any Fragment, so other sign-in flows can use it too.
 */
package com.lansalix.modules.account.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansalix.model.SResponse;
import com.lansalix.model.UserInfoModel;
import com.lansalix.modules.account.activities.LoginActivity;
import com.lansalix.modules.account.manager.UserManager;
import com.lansalix.support.http.HttpCallback;
import com.lansalix.support.http.HttpClient;
import com.lansalix.support.util.FileUtils;
import com.lansalix.support.util.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in with account (phone) and password; links to registration and to the forgotten password.
 * A signed-in user is kept by UserManager and the screen closes.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

    private EditText accountEdit;
    private EditText pwdEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("登录");
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; e.g. density 2.0 gives 32 px, used for the outer padding and the gap
        // above each link.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        accountEdit = new EditText(getActivity());
        accountEdit.setTag("account");
        accountEdit.setHint("手机号");
        accountEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        root.addView(accountEdit);
        pwdEdit = new EditText(getActivity());
        pwdEdit.setTag("password");
        pwdEdit.setHint("密码");
        // The password variation of the text class hides the typed characters.
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(pwdEdit);
        Button login = new Button(getActivity());
        login.setTag("login");
        login.setText("登录");
        login.setOnClickListener(this);
        root.addView(login);
        TextView register = new TextView(getActivity());
        register.setTag("register");
        register.setText("注册新账号");
        register.setPadding(0, pad, 0, 0);
        register.setOnClickListener(this);
        root.addView(register);
        TextView forget = new TextView(getActivity());
        forget.setTag("forget");
        forget.setText("忘记密码");
        forget.setPadding(0, pad, 0, 0);
        forget.setOnClickListener(this);
        root.addView(forget);
        return root;
    }

    @Override
    public void onClick(View v) {
        if ("register".equals(v.getTag())) {
            open("FRAGMENT_REGISTER");
        } else if ("forget".equals(v.getTag())) {
            open("FRAGMENT_FORGET_PASSWORD");
        } else if ("login".equals(v.getTag())) {
            // The account is trimmed but the password is sent as typed, so leading or trailing
            // spaces in it count.
            login(accountEdit.getText().toString().trim(), pwdEdit.getText().toString());
        }
    }

    private void open(String fragment) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // With SINGLE_TOP, a LoginActivity already on top receives this intent itself instead of a
        // new copy being stacked over it; the wanted screen travels in ARGS_FRAGMENT.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("ARGS_FRAGMENT", fragment);
        startActivity(intent);
    }

    private void login(final String account, String pwd) {
        // Either field empty shows one prompt and nothing is sent.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            FileUtils.showTextToast("请输入手机号和密码");
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("account", account);
            data.put("pwd", pwd);
        } catch (JSONException e) {
            // put with a non-null name and a string value does not throw, so this return only
            // satisfies the checked exception and sends nothing.
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // The server gets a single form field whose value is the JSON text, with keys account and
        // pwd.
        params.put("data", data.toString());
        // The callback keeps the trimmed account, so the value passed to UserManager.login matches
        // what was sent.
        HttpClient.post("http://testapi.example/user/login.do", params, new SignInCallback(this, account));
    }

    /**
     * A sign-in answer (result {token, userInfo}) of login or registration: the user is kept and
     * the screen closes.
     */
    static class SignInCallback implements HttpCallback {
        /**
         * Held as a plain Fragment so any sign-in screen can use this callback; the activity
         * closed is whichever hosts the fragment when the answer arrives.
         */
        private final Fragment fragment;
        private final String account;

        SignInCallback(Fragment fragment, String account) {
            this.fragment = fragment;
            this.account = account;
        }

        @Override
        public void onSuccess(SResponse response) {
            // Any part may be missing: a null result gives a null token and a null user, and a
            // missing userInfo gives a null user, and all of them are still passed to
            // UserManager.login.
            JSONObject user = response.result == null ? null : response.result.optJSONObject("userInfo");
            UserManager.login(account, response.result == null ? null : response.result.optString("token", null),
                    user == null ? null : JsonHelper.getInstance().fromJson(user.toString(), UserInfoModel.class));
            // The fragment may have been detached before the answer came; then there is no
            // activity to finish and only the login is kept.
            if (fragment.getActivity() != null) {
                fragment.getActivity().finish();
            }
        }

        @Override
        public void onFailure(String message) {
            // The server's message is shown, and the form keeps its input for another try.
            FileUtils.showTextToast(message);
        }
    }
}
