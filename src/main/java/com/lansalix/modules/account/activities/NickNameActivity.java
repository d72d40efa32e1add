/*
 * Edits the user's nickname. The field starts with the nickname from UserManager, and the clear
 * icon empties it. The title bar's right save button goes through SaveClickListener to save, which
 * sends a non-empty name to the server; UpdateNameCallback receives this activity and the name.
 */
package com.lansalix.modules.account.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lansalix.R;
import com.lansalix.modules.BaseActivity;
import com.lansalix.modules.account.manager.UserManager;
import com.lansalix.support.http.HttpClient;

import java.util.HashMap;
import java.util.Map;

public class NickNameActivity extends BaseActivity implements View.OnClickListener {

	private EditText nameEdit;
	private ImageView clearButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_nick_name);
		super.onCreate(savedInstanceState);
		nameEdit = (EditText) findViewById(R.id.et_name);
		nameEdit.setText(UserManager.getUserInfo().nickname);
		clearButton = (ImageView) findViewById(R.id.tv_cancel);
		clearButton.setOnClickListener(this);

		getTitleBar().setTitle(R.string.profile);

		getTitleBar().setRightTitle(getString(R.string.save));
		getTitleBar().setOnRightClickListener(new SaveClickListener(this));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_cancel:
				nameEdit.setText("");
				break;
			default:
				break;
		}
	}

	final void save() {
		String name = nameEdit.getText().toString();
		// An empty name is ignored silently: no request and no message.
		if (!TextUtils.isEmpty(name)) {
			updateNickname(name);
		}
	}

	private void updateNickname(String name) {
		Map<String, String> params = new HashMap<>();
		params.put("nickname", name);
		String url = "http://testapi.example/user/updateUser.do";
		HttpClient.request(url, params, new UpdateNameCallback(this, name));
	}


}
