/*
 * Changes the signed-in user's password. The old password arrives in the ARGS_PWD extra, which
 * SettingActivity fills after its password check. The user types the new password twice, and
 * submit checks that it is non-empty and that both entries match before building a PwdRequest with
 * the account, the old and new passwords and type 0. updatePassword serialises the request to JSON
 * under a single "data" form parameter and leaves the reply to UpdatePwdCallback.
 */
package com.lansalix.modules.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lansalix.R;
import com.lansalix.modules.BaseActivity;
import com.lansalix.modules.account.manager.UserManager;
import com.lansalix.modules.account.request.PwdRequest;
import com.lansalix.support.http.HttpClient;
import com.lansalix.support.util.JsonHelper;

import java.util.HashMap;
import java.util.Map;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

	private String oldPwd;
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;
	Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modify_password);
		super.onCreate(savedInstanceState);
		newPwdEdit = (EditText) findViewById(R.id.et_new_pw);
		confirmPwdEdit = (EditText) findViewById(R.id.et_confirm_pw);

		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);

		getTitleBar().setTitle(R.string.profile);

		Intent intent = getIntent();
		if (intent != null) {
			// oldPwd stays null when the extra is missing and is sent that way.
			oldPwd = intent.getStringExtra("ARGS_PWD");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_ok:
				submit();
				break;
		}
	}

	private void submit() {
		String newPwd = newPwdEdit.getText().toString();
		String confirmPwd = confirmPwdEdit.getText().toString();
		// An empty new password is reported first; a mismatch is reported only after that, e.g.
		// "abc" against "abd" shows the not-same message.
		if (TextUtils.isEmpty(newPwd)) {
			showToast(getString(R.string.pwd_input));
			return;
		} else if (!newPwd.equals(confirmPwd)) {
			showToast(getString(R.string.pwd_not_same));
			return;
		}

		PwdRequest request = new PwdRequest();
		request.account = UserManager.getAccount();
		request.oldPwd = oldPwd;
		request.newPwd = newPwd;
		request.type = 0;
		updatePassword(request);
	}

	private void updatePassword(PwdRequest request) {
		Map<String, String> params = new HashMap<>();
		// The whole request object travels as one JSON string, not as separate form fields.
		params.put("data", JsonHelper.getInstance().toJson(request));
		HttpClient.request("http://testapi.example/user/updatePwd.do", params, new UpdatePwdCallback(this));
	}
}
