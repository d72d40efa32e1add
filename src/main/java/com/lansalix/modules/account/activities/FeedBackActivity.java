/*
 * Collects free-text feedback plus an optional contact and posts them to the server. Both input
 * fields are watched, but afterTextChanged reads only the content field: it updates a
 * remaining-characters tip counting down from 200 and cuts longer text back to 200 characters. The
 * submit button checks connectivity, non-empty content and the same 200 limit before
 * submitFeedback sends the two values as form parameters. SubmitFeedbackCallback handles the
 * reply.
 */
package com.lansalix.modules.account.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lansalix.R;
import com.lansalix.modules.BaseActivity;
import com.lansalix.support.http.HttpClient;
import com.lansalix.support.util.FileUtils;
import com.lansalix.support.util.NetUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private Button submitButton;
    private EditText contentEdit;
    private EditText emailEdit;
    private TextView tipText;

    private String content;
    private String contact;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        super.onCreate(savedInstanceState);

        submitButton = (Button) findViewById(R.id.btnFeedBackSubmit);
        submitButton.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.et_feedback_content);
        contentEdit.addTextChangedListener(this);
        emailEdit = (EditText) findViewById(R.id.et_feedback_email);
        tipText = (TextView) findViewById(R.id.tv_feedback_tip);
        emailEdit.addTextChangedListener(this);

        contentEdit.requestFocus();
        // Clearing the field runs afterTextChanged once, which already shows the full count of
        // 200.
        contentEdit.setText("");

        getTitleBar().setTitle(R.string.feedback);

        tipText.setText(Html.fromHtml(String
                .format("还可以输入<font color=\"#ff0000\">%d</font>字", 200)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard using the content field's window token after the base teardown
        // has run.
        FileUtils.hideKeyboard(contentEdit.getWindowToken());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFeedBackSubmit:
                // Connectivity is checked first, so an offline user sees the network error even
                // when the content is empty.
                if (!NetUtils.isNetworkConnected()) {
                    FileUtils.showToast(R.string.err_net_disconnect);
                    return;
                }

                content = contentEdit.getText().toString();
                contact = emailEdit.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    FileUtils.showTextToast("请输入宝贵意见");
                    return;
                }
                // Second guard on the same 200-character limit that afterTextChanged enforces
                // while typing.
                if (content.length() > 200) {
                    FileUtils.showTextToast("最多可以输入200字");
                    return;
                }

                submitFeedback(content, contact);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        // Reads the content field rather than s, so edits to the contact field also recompute the
        // tip from the content length.
        String txt = contentEdit.getText().toString();
        if (txt == null) {
            return;
        }
        int count = txt.length();
        // Example: 185 characters gives a tip of 15; exactly 200 gives 0.
        if (count <= 200) {
            tipText.setText(Html.fromHtml(String
                    .format("还可以输入<font color=\"#ff0000\">%d</font>字", 200 - count)));
        } else {
            // Cut the content back to the limit and keep the cursor at its end
            String newStr = txt.substring(0, 200);
            // setText re-enters afterTextChanged with exactly 200 characters, which takes the
            // first branch and shows 0 remaining.
            contentEdit.setText(newStr);
            contentEdit.setSelection(newStr.length());
        }
    }

    /**
     * contact is sent exactly as typed, and is an empty string when left blank; the request goes
     * through HttpClient, and the callback receives this activity.
     */
    public void submitFeedback(String content, String contact) {
        Map<String, String> params = new HashMap<>();
        params.put("contact", contact);
        params.put("content", content);
        HttpClient.request("http://testapi.example/user/feedback.do", params, new SubmitFeedbackCallback(this));
    }
}
