/*
 * Final step of a password reset. It shows the shared password form, checks that both entries
 * match, and posts the new password with the phone and code taken from the fragment's arguments. A
 * PwdRequest with type 1 goes as JSON under "data", and the code goes as a separate "code"
 * parameter. On success the back stack unwinds to its first entry, or the activity closes when
 * there is at most one entry.
 */
package com.lansalix.modules.account.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lansalix.model.SResponse;
import com.lansalix.modules.account.request.PwdRequest;
import com.lansalix.support.http.HttpCallback;
import com.lansalix.support.http.HttpClient;
import com.lansalix.support.util.FileUtils;
import com.lansalix.support.util.JsonHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Last step of a forgotten password: the new password, twice, sent with the verification code.
 * Then back to the first fragment shown (the sign-in), or out.
 */
public class ResetPasswordFragment extends Fragment implements View.OnClickListener {

    private EditText pwdEdit;
    private EditText confirmEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("重置密码");
        View root = SetPasswordFragment.buildPasswordForm(this, this);
        pwdEdit = (EditText) root.findViewWithTag("password");
        confirmEdit = (EditText) root.findViewWithTag("confirm");
        return root;
    }

    @Override
    public void onClick(View v) {
        String pwd = SetPasswordFragment.checkedPassword(pwdEdit, confirmEdit);
        Bundle args = getArguments();
        // Nothing happens when the passwords fail the check (its toast already shown) or when the
        // fragment has no arguments.
        if (pwd == null || args == null) {
            return;
        }
        PwdRequest request = new PwdRequest();
        request.account = args.getString("ARGS_PHONE");
        request.newPwd = pwd;
        request.type = 1;
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", JsonHelper.getInstance().toJson(request));
        params.put("code", args.getString("ARGS_CODE"));
        HttpClient.post("http://testapi.example/user/resetPwd.do", params, new HttpCallback() {
            @Override
            public void onSuccess(SResponse response) {
                FileUtils.showTextToast("密码已重置");
                // The response can arrive after the fragment has left its activity, so the back
                // stack is only touched while it is attached.
                if (getActivity() == null) {
                    return;
                }
                FragmentManager fm = getActivity().getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 1) {
                    // Flags 0 keep entry 0 and pop everything above it: with entries [A, B, C] the
                    // screen returns to the state after A.
                    fm.popBackStack(fm.getBackStackEntryAt(0).getId(), 0);
                } else {
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(String message) {
                FileUtils.showTextToast(message);
            }
        });
    }
}
