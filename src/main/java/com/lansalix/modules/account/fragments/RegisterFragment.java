/*
 * Builds the phone-and-code form of the first registration step and drives it. The buttons are
 * told apart by their view tags. "send_code" posts the phone to the send-code endpoint with type
 * "register". "next" reopens LoginActivity on step "FRAGMENT_SET_PASSWORD" with the phone and code
 * as extras. The static helpers are package-visible and take the fragment and listener as
 * arguments, so they never touch this class's fields.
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

import com.lansalix.model.SResponse;
import com.lansalix.modules.account.activities.LoginActivity;
import com.lansalix.support.http.HttpCallback;
import com.lansalix.support.http.HttpClient;
import com.lansalix.support.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * First step of registration: the phone number and the verification code sent to it; the next
 * step (SetPasswordFragment) gets both.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView from the form's tagged views; onClick reads them, so it relies on the
     * view having been created first.
     */
    private EditText phoneEdit;
    private EditText codeEdit;

    /**
     * The phone/code form of registration and of the forgotten password.
     */
    static View buildCodeForm(Fragment fragment, View.OnClickListener listener) {
        // Views are built in code, not inflated; callers find the fields again with
        // findViewWithTag, so the tags "phone", "code", "send_code" and "next" must stay in step
        // with onClick.
        LinearLayout root = new LinearLayout(fragment.getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: at density 2.0 this gives 32 px of padding on each side.
        int pad = (int) (16 * fragment.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        EditText phone = new EditText(fragment.getActivity());
        phone.setTag("phone");
        phone.setHint("手机号");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        root.addView(phone);
        EditText code = new EditText(fragment.getActivity());
        code.setTag("code");
        code.setHint("验证码");
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(code);
        Button send = new Button(fragment.getActivity());
        send.setTag("send_code");
        send.setText("获取验证码");
        // Both buttons share one listener, which branches on the tag.
        send.setOnClickListener(listener);
        root.addView(send);
        Button next = new Button(fragment.getActivity());
        next.setTag("next");
        next.setText("下一步");
        next.setOnClickListener(listener);
        root.addView(next);
        return root;
    }

    /**
     * Asks the server to send a verification code ("register" or "reset") to the phone.
     */
    static void sendCode(String phone, String type) {
        // Callers pass trimmed text, so a phone of only spaces is also stopped here; no request is
        // sent and a toast asks for the number.
        if (TextUtils.isEmpty(phone)) {
            FileUtils.showTextToast("请输入手机号");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("type", type);
        // The answer arrives later through the callback; success only shows a toast, and a failure
        // shows its message as given.
        HttpClient.post("http://testapi.example/user/sendCode.do", params, new HttpCallback() {
            @Override
            public void onSuccess(SResponse response) {
                FileUtils.showTextToast("验证码已发送");
            }

            @Override
            public void onFailure(String message) {
                FileUtils.showTextToast(message);
            }
        });
    }

    /**
     * Shows the next step of the login screen with the phone and code.
     */
    static void next(Fragment fragment, String step, String phone, String code) {
        // Only emptiness is checked here; the code itself goes to the server in the next step.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            FileUtils.showTextToast("请输入手机号和验证码");
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
        // With FLAG_ACTIVITY_SINGLE_TOP, a LoginActivity already on top of the task receives this
        // intent itself instead of a new one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The step name chooses which fragment LoginActivity shows; the phone and code ride along
        // for that step to send.
        intent.putExtra("ARGS_FRAGMENT", step);
        intent.putExtra("ARGS_PHONE", phone);
        intent.putExtra("ARGS_CODE", code);
        fragment.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("注册");
        View root = buildCodeForm(this, this);
        phoneEdit = (EditText) root.findViewWithTag("phone");
        codeEdit = (EditText) root.findViewWithTag("code");
        return root;
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so " 12345 " is used as "12345".
        String phone = phoneEdit.getText().toString().trim();
        if ("send_code".equals(v.getTag())) {
            sendCode(phone, "register");
        } else if ("next".equals(v.getTag())) {
            next(this, "FRAGMENT_SET_PASSWORD", phone, codeEdit.getText().toString().trim());
        }
    }
}
