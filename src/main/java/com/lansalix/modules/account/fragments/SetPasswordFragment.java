/*
 * Final step of registration. It shows a two-field password form and requires both fields to hold
 * the same non-empty text. It then posts the phone, verification code and password as one JSON
 * string under "data" to the register endpoint. The response goes to LoginFragment.SignInCallback
 * with this fragment and the phone. ResetPasswordFragment also uses buildPasswordForm and
 * checkedPassword, so a change to the tags or the check reaches both screens.
 */
package com.lansalix.modules.account.fragments;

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

import com.lansalix.support.http.HttpClient;
import com.lansalix.support.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Last step of registration: the password, twice. The new account is signed in.
 */
public class SetPasswordFragment extends Fragment implements View.OnClickListener {

    private EditText pwdEdit;
    private EditText confirmEdit;

    /**
     * The password form of registration and of the reset.
     */
    static View buildPasswordForm(Fragment fragment, View.OnClickListener listener) {
        // The fields are found again by the tags "password" and "confirm"; in this form only the
        // "submit" button gets the listener.
        LinearLayout root = new LinearLayout(fragment.getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * fragment.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        EditText pwd = new EditText(fragment.getActivity());
        pwd.setTag("password");
        pwd.setHint("密码");
        // The password variation hides the typed characters in both fields.
        pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(pwd);
        EditText confirm = new EditText(fragment.getActivity());
        confirm.setTag("confirm");
        confirm.setHint("确认密码");
        confirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(confirm);
        Button submit = new Button(fragment.getActivity());
        submit.setTag("submit");
        submit.setText("完成");
        submit.setOnClickListener(listener);
        root.addView(submit);
        return root;
    }

    /**
     * The password when both fields hold the same non-empty text, else null (and a hint shown).
     */
    static String checkedPassword(EditText pwdEdit, EditText confirmEdit) {
        // The text is not trimmed, so spaces count: "ab " and "ab" fail as a mismatch, and a
        // password of only spaces passes.
        String pwd = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            FileUtils.showTextToast("请输入密码");
            return null;
        }
        if (!pwd.equals(confirmEdit.getText().toString())) {
            FileUtils.showTextToast("两次输入的密码不一致");
            return null;
        }
        return pwd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("设置密码");
        View root = buildPasswordForm(this, this);
        pwdEdit = (EditText) root.findViewWithTag("password");
        confirmEdit = (EditText) root.findViewWithTag("confirm");
        return root;
    }

    @Override
    public void onClick(View v) {
        String pwd = checkedPassword(pwdEdit, confirmEdit);
        Bundle args = getArguments();
        // Returns quietly when the check failed (its toast already shown) or the fragment has no
        // arguments.
        if (pwd == null || args == null) {
            return;
        }
        String phone = args.getString("ARGS_PHONE");
        JSONObject data = new JSONObject();
        try {
            data.put("account", phone);
            // Unlike the reset, the code travels inside the JSON body rather than as its own
            // parameter.
            data.put("code", args.getString("ARGS_CODE"));
            data.put("pwd", pwd);
        } catch (JSONException e) {
            // On a JSONException nothing is sent and no message is shown.
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", data.toString());
        HttpClient.post("http://testapi.example/user/register.do", params,
                new LoginFragment.SignInCallback(this, phone));
    }
}
