package com.lansalix.activities.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.lansalix.R;
import com.lansalix.data.EmailSendCheck;

/**
 * Other sending options: a list with the switch for sending dictations by e-mail. CustomAdapter
 * builds the row and hands its toggle to EmailState.
 */
public class OtherSendOption extends Activity {

	public static ToggleButton EmailState;
	public static OtherSendOption instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		ListView list = new ListView(this);
		ListViewItem[] items = new ListViewItem[] {
				new ListViewItem(getString(R.string.send_email_chooser), 1, !EmailSendCheck.isEmailSendingLocked()) };
		list.setAdapter(new CustomAdapter(this, R.layout.customswitchlist, items));
		setContentView(list);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
			EmailState = null;
		}
	}

	/**
	 * Stores the switch; while e-mail sending is locked remotely the stored value stays and the
	 * switch shows it again.
	 */
	public static void updateEmailState(boolean enabled) {
		EmailSendCheck.setEmailSendingEnabled(instance, enabled);
		if (EmailState != null)
			EmailState.setChecked(EmailSendCheck.isEmailSendingEnabled(instance));
	}
}
