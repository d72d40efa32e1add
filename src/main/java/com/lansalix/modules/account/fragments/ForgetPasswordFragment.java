/*
 * Reuses RegisterFragment's form builder and its send-code and next helpers, with this fragment as
 * both owner and click listener; the fields are found by tag after building. The code is requested
 * with purpose "reset", and next opens the "FRAGMENT_RESET_PASSWORD" step with the phone and code.
 */
package com.lansalix.modules.account.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * First step of a forgotten password: the phone number and the verification code sent to it; the
 * next step (ResetPasswordFragment) gets both.
 */
public class ForgetPasswordFragment extends Fragment implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText codeEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("忘记密码");
        View root = RegisterFragment.buildCodeForm(this, this);
        phoneEdit = (EditText) root.findViewWithTag("phone");
        codeEdit = (EditText) root.findViewWithTag("code");
        return root;
    }

    @Override
    public void onClick(View v) {
        // Read and trimmed for either button, so both actions use the same phone value.
        String phone = phoneEdit.getText().toString().trim();
        if ("send_code".equals(v.getTag())) {
            RegisterFragment.sendCode(phone, "reset");
        } else if ("next".equals(v.getTag())) {
            RegisterFragment.next(this, "FRAGMENT_RESET_PASSWORD", phone, codeEdit.getText().toString().trim());
        }
    }
}
